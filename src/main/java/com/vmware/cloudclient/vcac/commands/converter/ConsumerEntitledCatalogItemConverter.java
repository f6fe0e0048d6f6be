/*
 * Resolves user input into a ConsumerEntitledCatalogItem. Its candidates come from the entitled
 * catalog items that CatalogService returns, not from the admin catalog list. Each entitled item
 * wraps a CatalogItem, and matching uses the wrapped item's name and id. Completion defers to the
 * base class filtering and logs the count. A single item is fetched by id from CatalogService.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.vcac.service.cafe.CatalogService;
import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

/**
 * ConsumerEntitledCatalogItem converter for getting the actual
 * ConsumerEntitledCatalogItem object from user's input
 *
 */
@Component
public class ConsumerEntitledCatalogItemConverter extends
        BaseCliConverter<ConsumerEntitledCatalogItem> {
    private static final Logger logger = LoggerFactory
            .getLogger(ConsumerEntitledCatalogItemConverter.class);

    @Autowired
    private CatalogService catalogService;

    @Override
    public Class<ConsumerEntitledCatalogItem> getMyType() {
        return ConsumerEntitledCatalogItem.class;
    }

    @Override
    public String getObjectName(ConsumerEntitledCatalogItem catalogItem) {
        // The name is read through the wrapped CatalogItem, which must be present.
        return catalogItem.getCatalogItem().getName();
    }

    @Override
    public String getObjectId(ConsumerEntitledCatalogItem catalogItem) {
        // The id is likewise the wrapped catalog item's id, so that is the id users type and the
        // one getVraObjectById receives.
        return catalogItem.getCatalogItem().getId();
    }

    /**
     * Fetches all catalog items based on user's entitlement.
     */
    @Override
    public Collection<ConsumerEntitledCatalogItem> getConverterObjects() {
        // The debug line requires the service to return non-null.
        Collection<ConsumerEntitledCatalogItem> catalogItems = catalogService.getConsumerEntitledCatalogItems();
        logger.debug("Returning {} CatalogItems", catalogItems.size());
        return catalogItems;
    }

    /**
     * The column paths start with catalogItem because the item's fields sit in that nested object.
     */
    protected static final String OPT_COLUMNS_CATALOG_DEFAULT_LIST = "catalogItem.id,catalogItem.name";

    @Override
    public String getColumns() {
        return OPT_COLUMNS_CATALOG_DEFAULT_LIST;
    }

    @Override
    protected Collection<ConsumerEntitledCatalogItem> getValuesForCompletionList(
            List<Completion> completions, Class<?> targetType,
            String existingData, String optionContext, MethodTarget target) {

        // The base class computes the completion candidates; this override only adds count
        // logging.
        Collection<ConsumerEntitledCatalogItem> relevantCatalogItems = super
                .getValuesForCompletionList(completions, targetType,
                        existingData, optionContext, target);
        logger.debug("Returning {} Catalogitems", relevantCatalogItems.size());
        return relevantCatalogItems;
    }

    @Override
    public ConsumerEntitledCatalogItem getVraObjectById(String id) {
    	// Fetches the entitled item by id from the service instead of scanning
    	// getConverterObjects.
    	return catalogService.getEntitledCatalogItem(id);
    }
}

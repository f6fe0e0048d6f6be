/*
 * Resolves user input into a CatalogItem through the admin catalog service. The candidates for
 * matching and completion are all catalog items for the tenant, fetched in one maximum-size page.
 * Lookup by id instead builds an OData filter on the id field and requires exactly one match. When
 * no item or several items come back, it raises CloudClientException with a message key and the id
 * as argument. Completion reuses the base class filtering and only adds debug logging of the
 * result count.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.AdminCatalogService;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * CatalogItem converter for getting the actual CatalogItem object from user's
 * input
 *
 */
@Component
public class CatalogItemConverter extends BaseCliConverter<CatalogItem> {
    private static final Logger logger = LoggerFactory.getLogger(CatalogItemConverter.class);

    @Autowired
    private AdminCatalogService adminCatalogService;

    @Override
    public Class<CatalogItem> getMyType() {
        return CatalogItem.class;
    }

    @Override
    public String getObjectName(CatalogItem catalogItem) {
        return catalogItem.getName();
    }

    @Override
    public String getObjectId(CatalogItem catalogItem) {
        return catalogItem.getId();
    }

    /**
     * Fetches ALL catalog items for tenant
     */
    @Override
    public Collection<CatalogItem> getConverterObjects() {
        Collection<CatalogItem> catalogItems = adminCatalogService.list(PaginationHelper.getMaxPageable());
        // The size call assumes the service returns a collection, even if it is empty.
        logger.debug("Returning {} CatalogItems",catalogItems.size());
        return catalogItems;
    }

    /**
     * Default output columns. Dotted entries such as organization.subtenantLabel follow nested
     * properties of the item.
     */
    protected static final String OPT_COLUMNS_CATALOG_DEFAULT_LIST = "id,name,organization.subtenantLabel,organization.subtenantRef,catalogItemTypeRef.label,status";
    @Override
    public String getColumns() {
        return OPT_COLUMNS_CATALOG_DEFAULT_LIST;
    }

    @Override
    protected Collection<CatalogItem> getValuesForCompletionList(List<Completion> completions,
            Class<?> targetType, String existingData, String optionContext,
            MethodTarget target) {
        // The base class picks the completion candidates; this override only logs how many there
        // are.
        Collection<CatalogItem> relevantCatalogItems = super.getValuesForCompletionList(
                completions, targetType, existingData, optionContext, target);
        logger.debug("Returning {} Catalogitems", relevantCatalogItems.size());
        return relevantCatalogItems;
    }

    @Override
    public CatalogItem getVraObjectById(String id) {
        OdataQuery query = new OdataQuery();

        // With a null or empty id no filter is added, so the unfiltered list decides the outcome:
        // exactly one catalog item is returned as is, and several raise the multiple-match error.
        if (! StringUtils.isEmpty(id)) {
            query.addFilter(FilterParam.equal("id",FilterParam.string(id)));
            logger.debug("Id {} added to OData query to get unassigned catalog item by id",id);
        }

        // Wraps the query as a paged OData request for the same list call that getConverterObjects
        // uses.
        PageOdataRequest filterQuery = PageOdataRequest.page(query);
        Collection<CatalogItem> catalogItems = adminCatalogService.list(filterQuery);

        // A null or empty result means nothing carries this id.
        if(catalogItems !=null && catalogItems.size()!= 0){
            if(catalogItems.size() == 1) {
                return catalogItems.iterator().next();
            } else {
                // Several items for one id are reported as an error rather than resolved by
                // picking one.
                throw new CloudClientException("vra.catalog.item.multiple.by.id", new String[] {id});
            }
        } else {
            throw new CloudClientException("vra.catalog.item.not.found", new String[] {id});
        }
    }
}

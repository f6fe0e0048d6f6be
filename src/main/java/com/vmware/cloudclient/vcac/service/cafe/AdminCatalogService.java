package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.domain.CatalogItemType;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.domain.UniversalCatalogItem;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.platform.rest.data.LabelledReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class AdminCatalogService extends AbstractCafeService {

	private static final Logger logger = LoggerFactory.getLogger(AdminCatalogService.class);

	@Autowired
	private CatalogService catalogService;

	/**
	 * Lists catalog items that are not assigned
	 * @param pageable - used to set limits on pagination
	 */
	public Collection<CatalogItem> list(Pageable pageable) {
		// Returns only unassigned items. Entitled items come from CatalogService.
		return getCafeInterface().getUnassignedCatalogs(pageable);
	}

	/**
	 * Assigns a catalog item to a service if service is specified. Else removes 
	 * catalog item from a service
	 * @param catalogItem - The catalog item to be assigned to the service
	 * @param service     - The service to which the @param catalogItem is to be assigned to
	 */
	public String assignServiceToCatalog(CatalogItem catalogItem, com.vmware.vcac.catalog.rest.stubs.Service service) {

		if(service != null) {
			logger.debug("Service {} is to be assigned to Catalog item {}", service.getName(), catalogItem.getName());
			// Only the service id goes into the reference.
			catalogItem.setServiceRef(new LabelledReference(service.getId()));
		} else {
			logger.debug("Service to be removed for Catalog item {}",catalogItem.getName());
			// A null service clears the reference instead of leaving the old one in place.
			catalogItem.setServiceRef(null);
		}

		// catalogItem is modified in place before it is sent, so the caller's object shows the new
		// serviceRef.
		getCafeInterface().UpdateCatalogItem(catalogItem);
		return Message.Instance.get("success");
	}

	/**
	 * Assigns an icon from full file path to the catalog item
	 * @param catalogItem - CatalogItem for which the icon is to be assigned
	 * @param image       - Image file to be assigned to the catalog item
	 */
	public String assignIconToCatalog(CatalogItem catalogItem, File image, MediaType media) {
		logger.debug("Request to assign icon {} to CatalogItem {} of Media type {}",
				new Object[] {image.getPath(), catalogItem.getName(), media.toString()});
		// The content type comes from the enum name, e.g. png gives "image/png". Tenant and
		// subtenant are read from the item's organization, which must be set.
		getCafeInterface().UploadIcon(catalogItem, image.getAbsolutePath(), 
				String.format("image/%s",media), 
				catalogItem.getOrganization().getTenantRef().toString(), 
				catalogItem.getOrganization().getSubtenantRef());
		return Message.Instance.get("success");
	}

	/**
	 * Collects the unassigned catalog items and the consumer entitled catalog items.
	 * Each consumer entitled catalog item is fetched again by its ID before it is added
	 * to the collection to be returned.
	 * @return all catalog items wrapped as UniversalCatalogItem
	 */
	public Collection<UniversalCatalogItem> getAllCatalogItems() {
		logger.debug("Request for all catalog items");
		// Uses the maximum page size, so the unassigned items arrive in one call.
		Collection<CatalogItem> catalogItems = list(PaginationHelper.getMaxPageable());
		logger.debug("Received {} CatalogItems", catalogItems.size());
		Collection<UniversalCatalogItem> catalogItemsModifiable = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		for(CatalogItem catalogItem : catalogItems) {
			ids.add(catalogItem.getId());
			UniversalCatalogItem universalCatalogItem = new UniversalCatalogItem();
			universalCatalogItem.setCatalogItem(catalogItem);
			logger.debug("Adding {} catalog item to the list of items to be returned", catalogItem.getName());
			catalogItemsModifiable.add(universalCatalogItem);
		}
		
		// A null second argument and the maximum page size are passed as given. Results are
		// appended after the unassigned items.
		Collection<CatalogItem> consumerEntitledCatalogItems = catalogService.list(CatalogItemType.ALL, null, PaginationHelper.getMaxPageable());
		logger.debug("Received {} ConsumerEntitledCatalogItems", consumerEntitledCatalogItems.size());
		for(CatalogItem catalogItem : consumerEntitledCatalogItems) {
			// An item entitled in several business groups, or also unassigned, is listed once.
			if (!ids.add(catalogItem.getId())) {
				continue;
			}
			UniversalCatalogItem universalCatalogItem = new UniversalCatalogItem();
			// Each entitled item is read again by id, one request per item. The re-read object,
			// not the listed one, is stored.
			CatalogItem cItem = super.getCafeInterface().getCatalogItemById(catalogItem.getId());
			universalCatalogItem.setCatalogItem(cItem);
			logger.debug("Adding {} consumer entitled catalog item to the list of items to be returned", catalogItem.getName());
			catalogItemsModifiable.add(universalCatalogItem);
		}
		logger.debug("Final size of CatalogItems {}", catalogItemsModifiable.size());
		return catalogItemsModifiable;
	}
	
	/**
	 * Get a single UniversalCatalogItem given the ID
	 * @param id
	 * @return - UniversalCatalogItem wrapping the catalog item with the given id
	 */
	public UniversalCatalogItem getUniversalCatalogItemById(String id) {
		CatalogItem catalogItem = getCafeInterface().getCatalogItemById(id);
		logger.debug("Catalog item with {} obtained to be set as Universal Catalog item", catalogItem.getId());
		UniversalCatalogItem universalCatalogItem = new UniversalCatalogItem();
		universalCatalogItem.setCatalogItem(catalogItem);
		
		return universalCatalogItem;
	}

}

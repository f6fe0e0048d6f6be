/*
 * Turns shell option text into UniversalCatalogItem objects for BaseCliConverter, reading the name
 * and id from each item's wrapped catalogItem. Candidates are every item returned by
 * AdminCatalogService.getAllCatalogItems, with their count written to a debug log. An id resolves
 * through getUniversalCatalogItemById.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.vcac.domain.UniversalCatalogItem;
import com.vmware.cloudclient.vcac.service.cafe.AdminCatalogService;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UniversalCatalogItemConverter extends BaseCliConverter<UniversalCatalogItem> {

   private static final Logger logger = LoggerFactory.getLogger(CatalogItemConverter.class);

   @Autowired
   private AdminCatalogService adminCatalogService;

   /**
    * Column names are dotted paths into the wrapped catalogItem, mirroring how the name and id are
    * read.
    */
   protected static final String OPT_COLUMNS_CATALOG_DEFAULT_LIST = "catalogItem.id,catalogItem.name";

   @Override
public Class<UniversalCatalogItem> getMyType() {
      return UniversalCatalogItem.class;
   }

   @Override
public String getObjectName(UniversalCatalogItem value) {
      // Each item must carry a catalog item, because both the name and the id dereference it.
      return value.getCatalogItem().getName();
   }

   @Override
public String getObjectId(UniversalCatalogItem value) {
      return value.getCatalogItem().getId();
   }

   @Override
public Collection<UniversalCatalogItem> getConverterObjects() {
      // Unlike the paged converters, no pageable is passed here, and the result must be non-null
      // for the size log.
      Collection<UniversalCatalogItem> catalogItems = adminCatalogService.getAllCatalogItems();
      logger.debug("Returning {} CatalogItems", catalogItems.size());
      return catalogItems;
   }

   @Override
public String getColumns() {
      return OPT_COLUMNS_CATALOG_DEFAULT_LIST;
   }

   @Override
   public UniversalCatalogItem getVraObjectById(String value) {
      return adminCatalogService.getUniversalCatalogItemById(value);
   }
}

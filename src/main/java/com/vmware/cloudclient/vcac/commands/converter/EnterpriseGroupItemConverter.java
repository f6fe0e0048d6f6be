/*
 * Maps shell option text to EnterpriseGroupItem values. Candidates are the fabric groups from one
 * maximum-size page of FabricGroupService, flattened by wapiPageToCollection. Each item is named
 * by its name and identified by its id, listings show the Name and Id columns, and a single item
 * is fetched by id from the same service.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.EnterpriseGroupItem;
import com.vmware.cloudclient.vcac.service.iaas.FabricGroupService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for EnterpriseGroupItem objects.
 */
@Component
public class EnterpriseGroupItemConverter extends BaseCliConverter<EnterpriseGroupItem> {

   @Autowired
   private FabricGroupService fabricGroupService;

   protected static final String OPT_COLUMNS_DEFAULT = "Name,Id";

   @Override
   public Class<EnterpriseGroupItem> getMyType() {
      return EnterpriseGroupItem.class;
   }

   @Override
   public String getObjectName(EnterpriseGroupItem obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(EnterpriseGroupItem obj) {
      return obj.getId();
   }

   @Override
   public Collection<EnterpriseGroupItem> getConverterObjects() {
      // The candidates are what getFabricGroups returns, so only enterprise groups exposed as
      // fabric groups can be completed or matched.
      return wapiPageToCollection(fabricGroupService
            .getFabricGroups(PaginationHelper.getMaxPageable()));
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT;
   }

   @Override
   public EnterpriseGroupItem getVraObjectById(String id) {
      // Asks the service for one item by id; the converter does no parsing or validation of the id
      // itself.
      return fabricGroupService.getEnterpriseGroupItem(id);
   }
}

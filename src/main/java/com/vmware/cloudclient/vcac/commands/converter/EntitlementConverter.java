/*
 * Converts shell option text to catalog Entitlement objects. CatalogEntitlementService supplies
 * both the candidate list, taken from one maximum-size page, and the lookup of a single
 * entitlement by id. Entitlements are shown by name and identified by id, with id, name,
 * description and status as listing columns.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.CatalogEntitlementService;
import com.vmware.vcac.catalog.rest.stubs.Entitlement;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for Entitlement
 */
@Component
public class EntitlementConverter extends BaseCliConverter<Entitlement> {

   @Autowired
   private CatalogEntitlementService catalogEntitlementService;

   protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,description,status";

   @Override
   public Class<Entitlement> getMyType() {
      return Entitlement.class;
   }

   @Override
   public String getObjectName(Entitlement obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(Entitlement obj) {
      return obj.getId();
   }

   @Override
   public Collection<Entitlement> getConverterObjects() {
      // The service already returns a collection here, so no wapiPageToCollection step is needed
      // as in the IaaS converters.
      return catalogEntitlementService.list(PaginationHelper.getMaxPageable());
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
   public Entitlement getVraObjectById(String id) {
      // One service call per lookup; any exception it raises is passed on unchanged.
      return catalogEntitlementService.get(id);
   }

}

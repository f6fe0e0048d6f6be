/*
 * Resolves identity stores for shell options, tracking which tenant they belong to. Completion
 * reads the tenantname option from the rest of the command line, stores it in tenantNameIS, checks
 * it against the tenant list, and only then lists that tenant's stores. Converting typed text
 * reads the same field: with a tenant it takes the inherited resolution, without one it keeps only
 * the name. The field is reset afterwards. Lookups by id never call the server and just wrap the
 * text as a store name, and client errors fall back to the same placeholder.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.admin.IdentityStoreService;
import com.vmware.cloudclient.vcac.service.cafe.admin.TenantService;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

@Component
public class IdentityStoreConverter extends ExceptionTolerantBaseCliConverter<IdentityStore> {

   private static final Logger logger = LoggerFactory.getLogger(IdentityStoreConverter.class);

   @Autowired
   private IdentityStoreService identityStoreService;

   @Autowired
   private TenantService tenantService;

   protected static final String OPT_COLUMNS_DEFAULT_IDENTITY_STORE_LIST = "name,type,domain,alias,url,userNameDn,groupBaseSearchDn";

   /**
    * The tenant shared between completion and conversion; an empty string means no tenant is
    * known. As a Spring singleton component, every command uses this one value.
    */
   private String tenantNameIS = "";

   @Override
   protected String getObjectName(IdentityStore obj) {
      return obj.getName();
   }

   @Override
   public String getObjectId(IdentityStore obj) {
      // Stores are identified by name, so the id column and the name column hold the same value.
      return obj.getName();
   }

   @Override
   protected String getColumns() {
      return OPT_COLUMNS_DEFAULT_IDENTITY_STORE_LIST;
   }

   @Override
   protected Collection<IdentityStore> getConverterObjects() {
      // Lists the stores of the tenant currently held in tenantNameIS. Called with an empty tenant
      // name, it relies on whatever the service does with that value.
      return identityStoreService.list(getTenantNameIS(), PaginationHelper.getMaxPageable());
   }

   @Override
   protected Class<IdentityStore> getMyType() {
      return IdentityStore.class;
   }

   /**
    * Without a tenant name, the identity store is represented by an object whose name is the
    * given value.
    */
   @Override
   protected IdentityStore getConverterObjectFromInput(String value, Class<?> targetType,
         String optionContext) {
      IdentityStore obj = new IdentityStore();
      // A tenant name is present only if a completion step stored one since the last conversion.
      // Otherwise the typed text becomes the store name directly.
      if (!StringUtils.isEmpty(getTenantNameIS())) {
         obj = super.getConverterObjectFromInput(value, targetType, optionContext);
      } else {
         logger.debug("Identity Store not Found, setting value as identity store name and return.");
         obj.setName(value);
      }
      // Because the field is cleared after each conversion, a later conversion without a new
      // completion takes the name-only branch even for the same tenant.
      setTenantNameIS(""); // reseting tenantNameIS for future use
      logger.debug("Identity store {} found for tenant {}", obj.getName(), getTenantNameIS());
      return obj;
   }

   /**
    * If the tenant is not found, return empty collection. Otherwise call the BaseConverter method
    * and get the list of Identity stores.
    */
   @Override
   protected Collection<IdentityStore> getValuesForCompletionList(List<Completion> completions,
         Class<?> targetType, String existingData, String optionContext, MethodTarget target) {
      // The tenant is captured before it is validated, so it stays in the field even when the
      // checks below end with an empty list.
      setTenantNameIS(fetchParentParameter(target.getRemainingBuffer(), "tenantname"));
      Collection<IdentityStore> relevantIdentityStores = new ArrayList<IdentityStore>();
      // For example, with tenantname "acme" and no tenant of that name, an empty list is returned
      // and the identity store service is never called.
      if (StringUtils.isEmpty(getTenantNameIS()) || !(validTenant(getTenantNameIS()))) {
         logger.debug("Tenant {} not found, returning empty list of identity stores",
               getTenantNameIS());
         return relevantIdentityStores;
      }
      relevantIdentityStores = super.getValuesForCompletionList(completions, targetType,
            existingData, optionContext, target);
      return relevantIdentityStores;
   }

   /**
    * Check whether the tenant is valid or not
    * @param name String
    * @return boolean : true if valid tenant, otherwise false
    */
   public boolean validTenant(String name) {
      boolean match = false;
      // Only the first maximum-size page of tenants is searched. Names are compared ignoring case,
      // so "ACME" matches a tenant named "acme".
      for (Tenant tenant : tenantService.list(PaginationHelper.getMaxPageable())) {
         if (StringUtils.equalsIgnoreCase(tenant.getName(), name)) {
            logger.debug("Tenant {} found.", name);
            match = true;
            break;
         }
      }
      return match;
   }

   public String getTenantNameIS() {
      return tenantNameIS;
   }

   public void setTenantNameIS(String tenantNameIS) {
      this.tenantNameIS = tenantNameIS;
   }

   @Override
   public IdentityStore createVraObjectById(String id) {
      return getVraObjectById(id);
   }

   @Override
   public IdentityStore getVraObjectById(String id) {
      // No server call happens here: any id, known or not, becomes a store whose name is that id.
      return createDummyObject(id);
   }

   @Override
   public IdentityStore createDummyObject(String name) {
      IdentityStore identityStore = new IdentityStore();
      identityStore.setName(name);
      return identityStore;
   }
}

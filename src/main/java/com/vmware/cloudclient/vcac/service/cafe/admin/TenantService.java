/*
 * Lists, creates, deletes and fetches tenants through the cafe interface. Create builds a Tenant
 * from the given fields and hands it to createOrUpdateTenant. Delete first resolves the tenant by
 * case-insensitive name.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.util.Collection;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class TenantService extends AbstractCafeService {

   public Collection<Tenant> list(Pageable pageRequest) {
      Collection<Tenant> value = getCafeInterface().GetTenants(pageRequest);
      return value;
   }

   public void create(String name, String description, String urlname, String email) {
      Tenant tenant = new Tenant();
      tenant.setName(name);
      tenant.setDescription(description);
      tenant.setContactEmail(email);
      tenant.setUrlName(urlname);
      getCafeInterface().createOrUpdateTenant(tenant);
   }

   /**
    * Unlike the identity store lookups, this scans every tenant and counts case-insensitive
    * matches instead of stopping at the first. If both "Dev" and "dev" exist, it throws before
    * deleting anything. With zero matches it throws not-found. With exactly one, it deletes with
    * true and no identity store.
    */
   public void delete(String tenantname) {
      Tenant tenantToDelete = null;
      int actualCount = 0;

      for (Tenant tenant : getCafeInterface().GetTenants()) {
         if (tenant.getName().equalsIgnoreCase(tenantname)) {
            tenantToDelete = tenant;
            actualCount++;
         }
      }
      if (actualCount > 1)
         throw new CloudClientException("vra.multiple.tenant.error");
      if (tenantToDelete == null)
         throw new CloudClientException(Message.Instance.get("vra.tenant.not.found",
               tenantname));
      getCafeInterface().DeleteTenantAndIdentityStore(true, tenantToDelete, null);
   }

   public Tenant getTenantById(String id) {
      return getCafeInterface().getTenant(id);
   }
}

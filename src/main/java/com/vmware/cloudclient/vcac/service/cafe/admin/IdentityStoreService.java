/*
 * Creates, lists and deletes identity stores inside a tenant chosen by name. Each method first
 * scans all tenants from the cafe interface for a case-insensitive name match and takes the first
 * one. If no tenant matches, it throws CloudClientException. It then calls the cafe interface with
 * that tenant.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.IdentityStoreType;
import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.util.Collection;
import java.util.Iterator;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class IdentityStoreService extends AbstractCafeService {



  /**
   * The tenant is found before any store is built, so an unknown tenant name fails without
   * contacting the identity store API.
   */
  public void create(String tenantname, String name, String url, String groupDN,
                     String userDN, String userName, String domain, String password, IdentityStoreType type){

     Tenant targetTenant = null;
     for ( Tenant tenant : getCafeInterface().GetTenants()){
   	  if(tenant.getName().equalsIgnoreCase(tenantname)){
   		  targetTenant = tenant;
   		  break;
   	  }
     }

     if(targetTenant == null)
   	  throw new CloudClientException(Message.Instance.get("vra.tenant.not.found", tenantname));

     // When userDN is null, the group DN doubles as the user search base. For example, groupDN
     // "ou=groups,dc=example" with no userDN sets both bases to that value.
     String userDNHack = userDN == null ? groupDN : userDN;
     IdentityStore idStore = new IdentityStore();
     idStore.setName(name);
     idStore.setGroupBaseSearchDn(groupDN);
     idStore.setUserBaseSearchDn(userDNHack);
     idStore.setDomain(domain);
     idStore.setPassword(password);
     idStore.setType(type);
     idStore.setUrl(url);
     idStore.setUserNameDn(userName);

     getCafeInterface().createOrUpdateIdentityStore(targetTenant, idStore);
   }

   public Collection<IdentityStore> list(String tenantname, Pageable pageRequest){
	   Tenant targetTenant = null;
	   for ( Tenant tenant : getCafeInterface().GetTenants()){
		   if(tenant.getName().equalsIgnoreCase(tenantname)){
			  targetTenant = tenant;
			  break;
		   }
	   }

	   if(targetTenant == null)
		   throw new CloudClientException(Message.Instance.get("vra.tenant.not.found", tenantname));

	   // The page request is forwarded unchanged, and no filtering is done here.
	   Collection<IdentityStore> idStores = getCafeInterface().GetTenantIdentityStores(targetTenant.getId(), pageRequest);
	   return idStores;
   }

	public void delete(String tenantName, String identityStoreName){
		Tenant targetTenant = null;
		for (Tenant tenant : getCafeInterface().GetTenants()) {
			if (tenant.getName().equalsIgnoreCase(tenantName)) {
				targetTenant = tenant;
				break;
			}
		}
		if (targetTenant == null) {
			// Here the message key and tenant name go straight to the exception constructor,
			// whereas create and list resolve the text through Message.Instance.
			throw new CloudClientException("vra.tenant.not.found", tenantName);
		}

		IdentityStore targetIS = null;
		// The store lookup walks an iterator of the tenant's stores, fetched without a page
		// request, and takes the first case-insensitive name match.
		Iterator<IdentityStore> idStores = getCafeInterface().GetTenantIdentityStores(targetTenant.getId());
		while (idStores.hasNext()) {
			IdentityStore idStore = idStores.next();
			if (idStore.getName().equalsIgnoreCase(identityStoreName)) {
				targetIS = idStore;
				break;
			}
		}
		if (targetIS == null) {
			throw new CloudClientException("vra.identitystore.not.found", identityStoreName, tenantName);
		}
		// Passes false together with the found store, whereas TenantService.delete passes true and
		// no store.
		getCafeInterface().DeleteTenantAndIdentityStore(false, targetTenant, targetIS);
	}
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.client.service;

import java.util.Collection;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The tenants, at api/tenants[/{id}] of the identity service. A tenant's id is its URL name. */
public class TenantService extends AbstractService {
    public TenantService(RestClient restClient) {
        super(restClient);
    }

    /** One page of the tenants. */
    public Collection<Tenant> getTenants(Pageable pageable) {
        return get("api/tenants", pageable, new ParameterizedTypeReference<PagedResources<Tenant>>() {
        }).getContent();
    }

    public Tenant getTenant(String tenantId) {
        return get("api/tenants/{id}", Tenant.class, tenantId);
    }

    /** Stores the tenant under its id, or for a new tenant its URL name. */
    public void updateOrCreateTenant(Tenant tenant) {
        put("api/tenants/{id}", tenant, tenant.getId() != null ? tenant.getId() : tenant.getUrlName());
    }

    public void deleteTenant(String tenantId) {
        delete("api/tenants/{id}", tenantId);
    }
}

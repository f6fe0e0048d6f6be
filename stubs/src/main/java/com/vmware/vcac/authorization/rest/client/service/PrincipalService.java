/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authorization.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/**
 * The principals of a tenant with their roles, at api/tenants/{tenant}/principals of the
 * authorization service; one role's holders at api/tenants/{tenant}/roles/{role}/principals; a
 * role given or taken at api/tenants/{tenant}/principals/{principal}/roles/{role}.
 */
public class PrincipalService extends AbstractService {
    public PrincipalService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<PrincipalExtension> getPrincipalExtensionsWithRole(String tenantId, String roleId, Pageable pageable) {
        return get("api/tenants/{tenant}/roles/{role}/principals", pageable,
                new ParameterizedTypeReference<PagedResources<PrincipalExtension>>() {
                }, tenantId, roleId);
    }

    public PagedResources<PrincipalExtension> getPrincipalExtensionsWithRoles(String tenantId, Pageable pageable) {
        return get("api/tenants/{tenant}/principals", pageable,
                new ParameterizedTypeReference<PagedResources<PrincipalExtension>>() {
                }, tenantId);
    }

    public void addRole(String tenantId, String principalId, String roleId) {
        put("api/tenants/{tenant}/principals/{principal}/roles/{role}", null, tenantId, principalId, roleId);
    }

    public void removeRole(String tenantId, String principalId, String roleId) {
        delete("api/tenants/{tenant}/principals/{principal}/roles/{role}", tenantId, principalId, roleId);
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.client.service;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.SubtenantRole;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A tenant's business groups at api/tenants/{tenant}/subtenants[/{id}] of the identity service,
 * their roles at …/{id}/roles[/{scopeRoleRef}] and the principals of a role at
 * …/roles/{scopeRoleRef}/principals[/{name@domain}].
 */
public class SubtenantService extends AbstractService {
    private static final String SUBTENANTS = "api/tenants/{tenant}/subtenants";
    private static final String SUBTENANT = SUBTENANTS + "/{id}";

    public SubtenantService(RestClient restClient) {
        super(restClient);
    }

    /** One page of the tenant's business groups, in the server's order. */
    public Set<Subtenant> getSubtenants(String tenantId, Pageable pageable) {
        return new LinkedHashSet<Subtenant>(get(SUBTENANTS, pageable,
                new ParameterizedTypeReference<PagedResources<Subtenant>>() {
                }, tenantId).getContent());
    }

    public Subtenant getSubtenant(String tenantId, String subtenantId) {
        return get(SUBTENANT, Subtenant.class, tenantId, subtenantId);
    }

    public Subtenant createSubtenant(String tenantId, Subtenant subtenant) {
        return post(SUBTENANTS, subtenant, Subtenant.class, tenantId);
    }

    public void updateSubtenant(String tenantId, Subtenant subtenant) {
        put(SUBTENANT, subtenant, tenantId, subtenant.getId());
    }

    public void deleteSubtenant(String tenantId, String subtenantId) {
        delete(SUBTENANT, tenantId, subtenantId);
    }

    public void addRoles(String tenantId, String subtenantId, List<SubtenantRole> roles) {
        post(SUBTENANT + "/roles", roles, tenantId, subtenantId);
    }

    public void deleteSubtenantRole(String tenantId, String subtenantId, String scopeRoleRef) {
        delete(SUBTENANT + "/roles/{role}", tenantId, subtenantId, scopeRoleRef);
    }

    public void addPrincipals(String tenantId, String subtenantId, String scopeRoleRef, List<PrincipalId> principals) {
        post(SUBTENANT + "/roles/{role}/principals", principals, tenantId, subtenantId, scopeRoleRef);
    }

    /** Takes the principal as name@domain. */
    public void deleteSubtenantRolePrincipal(String tenantId, String subtenantId, String scopeRoleRef, String principalId) {
        delete(SUBTENANT + "/roles/{role}/principals/{principal}", tenantId, subtenantId, scopeRoleRef, principalId);
    }
}

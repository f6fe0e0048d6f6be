/*
 * Lists the roles the client can read and change for a tenant, each bound to the role name sent to
 * the principal service. Every constant carries its own getUsers and updateUsers bodies. The four
 * named roles look up the principals that hold their role name through
 * cafeHelper.getPrincipalService() and pass role changes on to the given Action. ALL lists
 * principals across roles and refuses updates. toString returns the role name, and the constant
 * bodies call it, so that string is what reaches the service.
 */
package com.vmware.cloudclient.domain;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.authorization.rest.stubs.PrincipalExtension;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.util.Collection;

public enum Roles {

    TENANT_ADMIN("CSP_TENANT_ADMIN") {

                // Makes one call with the tenant's id, this role's name and RestClient.MAX_PAGE,
                // then returns only the content of that single PagedResources; no further pages
                // are requested.
                @Override
                public Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant) {
                    PagedResources<PrincipalExtension> result = 
                            cafeHelper.getPrincipalService().getPrincipalExtensionsWithRole(
                                    tenant.getId(),
                                    this.toString(),
                                    RestClient.MAX_PAGE);
                    return result.getContent();
                }

                // Hands the principal service, the tenant, the user list and this role's name to
                // action.execute; whether users are added or removed depends entirely on the
                // Action passed in.
                @Override
                public void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins) {
                    action.execute(cafeHelper.getPrincipalService(), tenant, admins, this.toString());
                }
    },

    /**
     * Same lookup and update path as TENANT_ADMIN; only the role name passed to the service
     * differs.
     */
    IAAS_ADMIN("COM_VMWARE_IAAS_IAAS_ADMINISTRATOR") {

                @Override
                public Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant) {
                    PagedResources<PrincipalExtension> result = 
                            cafeHelper.getPrincipalService().getPrincipalExtensionsWithRole(
                                    tenant.getId(),
                                    this.toString(),
                                    RestClient.MAX_PAGE);
                    return result.getContent();
                }

                @Override
                public void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins) {
                    action.execute(cafeHelper.getPrincipalService(), tenant, admins, this.toString());
                }
    },

    /**
     * Identical bodies to the other named roles; only the role name differs.
     */
    APPROVAL_ADMIN("CSP_APPROVAL_ADMIN") {

                @Override
                public Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant) {
                    PagedResources<PrincipalExtension> result = 
                            cafeHelper.getPrincipalService().getPrincipalExtensionsWithRole(
                                    tenant.getId(),
                                    this.toString(),
                                    RestClient.MAX_PAGE);
                    return result.getContent();
                }

                @Override
                public void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins) {
                    action.execute(cafeHelper.getPrincipalService(), tenant, admins, this.toString());
                }
    },

    /**
     * Identical bodies to the other named roles; only the role name differs.
     */
    SERVICE_ARCHITECT("DESIGNER_SERVICE_ARCHITECT") {

                @Override
                public Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant) {
                    PagedResources<PrincipalExtension> result = 
                            cafeHelper.getPrincipalService().getPrincipalExtensionsWithRole(
                                    tenant.getId(),
                                    this.toString(),
                                    RestClient.MAX_PAGE);
                    return result.getContent();
                }

                @Override
                public void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins) {
                    action.execute(cafeHelper.getPrincipalService(), tenant, admins, this.toString());
                }
    },     

    
    /**
     * The value "All" is used here only in the exception message and is never sent to the
     * principal service as a role name.
     */
    ALL("All") {
                @Override
                public Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant) {
                    // Calls the all-roles query with just the tenant id and MAX_PAGE, passing no
                    // role name; as with the other roles, only the one returned page is used.
                    PagedResources<PrincipalExtension> result = 
                            cafeHelper.getPrincipalService().getPrincipalExtensionsWithRoles(
                                    tenant.getId(),
                                    RestClient.MAX_PAGE);
                    return result.getContent();
                }

                @Override
                public void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins) {
                    // Updating every role at once is refused: this always throws
                    // CloudClientException keyed vra.action.unsupported, with the action's name
                    // and "All" as message arguments, before the service is touched.
                    throw new CloudClientException("vra.action.unsupported", action.name(), this.toString());
                }
    };
    
    /**
     * The role name as the principal service knows it; toString returns it, so renaming a constant
     * leaves the calls unchanged, but changing this string changes which role is queried.
     */
    private final String vraRoleName;

    private Roles(String role) { 
        this.vraRoleName = role; 
    }
    
    @Override
    public String toString() {
         return vraRoleName;
    }

    /**
     * Each constant supplies both methods, so adding a role means writing both bodies for it.
     */
    public abstract Collection<PrincipalExtension> getUsers(CafeEndpointHelper cafeHelper, Tenant tenant);
    public abstract void updateUsers(CafeEndpointHelper cafeHelper, Tenant tenant, Action action, Collection<String> admins);
}

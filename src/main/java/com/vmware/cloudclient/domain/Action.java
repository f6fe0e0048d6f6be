package com.vmware.cloudclient.domain;

import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.authorization.rest.client.service.PrincipalService;

import java.util.Collection;

/**
 * Adds or removes a role for each of the given principals of a tenant. Upper-case constants, as
 * typed in the --action option.
 */
public enum Action {
    ADD {
        @Override
        public void execute(PrincipalService principalService, Tenant tenant, Collection<String> principals, String role) {
            for (String principal : principals) {
                principalService.addRole(tenant.getId(), principal, role);
            }
        }
    },
    REMOVE {
        @Override
        public void execute(PrincipalService principalService, Tenant tenant, Collection<String> principals, String role) {
            for (String principal : principals) {
                principalService.removeRole(tenant.getId(), principal, role);
            }
        }
    };

    public abstract void execute(PrincipalService principalService, Tenant tenant, Collection<String> principals, String role);
}

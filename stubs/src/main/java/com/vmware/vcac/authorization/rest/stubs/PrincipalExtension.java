/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authorization.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A principal (name@domain) of a tenant with the system-wide and the tenant roles it holds. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrincipalExtension {
    private String id;
    private List<SystemRole> systemRoles = new ArrayList<SystemRole>();
    private List<TenantRole> tenantRoles = new ArrayList<TenantRole>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SystemRole> getSystemRoles() {
        return systemRoles;
    }

    public void setSystemRoles(List<SystemRole> systemRoles) {
        this.systemRoles = systemRoles;
    }

    public List<TenantRole> getTenantRoles() {
        return tenantRoles;
    }

    public void setTenantRoles(List<TenantRole> tenantRoles) {
        this.tenantRoles = tenantRoles;
    }
}

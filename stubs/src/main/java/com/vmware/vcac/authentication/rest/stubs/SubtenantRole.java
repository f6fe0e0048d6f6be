/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.PrincipalId;

/** One role of a business group (by its scope role ref) and the principals that hold it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubtenantRole {
    private String name;
    private String scopeRoleRef;
    private List<PrincipalId> principalId = new ArrayList<PrincipalId>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScopeRoleRef() {
        return scopeRoleRef;
    }

    public void setScopeRoleRef(String scopeRoleRef) {
        this.scopeRoleRef = scopeRoleRef;
    }

    public List<PrincipalId> getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(List<PrincipalId> principalId) {
        this.principalId = principalId;
    }
}

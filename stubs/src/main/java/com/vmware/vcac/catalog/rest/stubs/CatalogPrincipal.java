/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.PrincipalType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogPrincipal {
    private String tenantName;
    private String ref;
    private PrincipalType type;

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public PrincipalType getType() {
        return type;
    }

    public void setType(PrincipalType type) {
        this.type = type;
    }
}

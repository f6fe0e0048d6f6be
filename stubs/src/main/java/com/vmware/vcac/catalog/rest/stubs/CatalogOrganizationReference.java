/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The tenant and business group (subtenant) an object belongs to. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogOrganizationReference {
    private String tenantRef;
    private String tenantLabel;
    private String subtenantRef;
    private String subtenantLabel;

    public String getTenantRef() {
        return tenantRef;
    }

    public void setTenantRef(String tenantRef) {
        this.tenantRef = tenantRef;
    }

    public String getTenantLabel() {
        return tenantLabel;
    }

    public void setTenantLabel(String tenantLabel) {
        this.tenantLabel = tenantLabel;
    }

    public String getSubtenantRef() {
        return subtenantRef;
    }

    public void setSubtenantRef(String subtenantRef) {
        this.subtenantRef = subtenantRef;
    }

    public String getSubtenantLabel() {
        return subtenantLabel;
    }

    public void setSubtenantLabel(String subtenantLabel) {
        this.subtenantLabel = subtenantLabel;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntitledCatalogItem {
    private LabelledReference catalogItemRef;
    private String approvalPolicyId;
    private boolean active;

    public LabelledReference getCatalogItemRef() {
        return catalogItemRef;
    }

    public void setCatalogItemRef(LabelledReference catalogItemRef) {
        this.catalogItemRef = catalogItemRef;
    }

    public String getApprovalPolicyId() {
        return approvalPolicyId;
    }

    public void setApprovalPolicyId(String approvalPolicyId) {
        this.approvalPolicyId = approvalPolicyId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntitledService {
    private LabelledReference serviceRef;
    private String approvalPolicyId;
    private boolean active;

    public LabelledReference getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(LabelledReference serviceRef) {
        this.serviceRef = serviceRef;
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

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntitledResourceOperation {
    private LabelledReference resourceOperationRef;
    private String approvalPolicyId;
    private boolean active;

    public LabelledReference getResourceOperationRef() {
        return resourceOperationRef;
    }

    public void setResourceOperationRef(LabelledReference resourceOperationRef) {
        this.resourceOperationRef = resourceOperationRef;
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

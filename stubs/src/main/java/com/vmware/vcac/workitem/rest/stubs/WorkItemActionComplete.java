/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.workitem.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/** Completes a work item with one of its actions. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkItemActionComplete {
    private String workItemId;
    private String workItemActionId;
    private LiteralMap formData;

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

    public String getWorkItemActionId() {
        return workItemActionId;
    }

    public void setWorkItemActionId(String workItemActionId) {
        this.workItemActionId = workItemActionId;
    }

    public LiteralMap getFormData() {
        return formData;
    }

    public void setFormData(LiteralMap formData) {
        this.formData = formData;
    }
}

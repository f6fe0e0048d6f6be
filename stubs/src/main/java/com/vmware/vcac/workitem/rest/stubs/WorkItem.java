/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.workitem.rest.stubs;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A task for a user, such as an approval. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkItem {
    private String id;
    private String itemId;
    private String status;
    private String assignedOrGroup;
    private WorkItemType workItemType;
    private WorkItemRequest workItemRequest;
    private Date dateCreated;
    private Date dateCompleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAssignedOrGroup() {
        return assignedOrGroup;
    }

    public void setAssignedOrGroup(String assignedOrGroup) {
        this.assignedOrGroup = assignedOrGroup;
    }

    public WorkItemType getWorkItemType() {
        return workItemType;
    }

    public void setWorkItemType(WorkItemType workItemType) {
        this.workItemType = workItemType;
    }

    public WorkItemRequest getWorkItemRequest() {
        return workItemRequest;
    }

    public void setWorkItemRequest(WorkItemRequest workItemRequest) {
        this.workItemRequest = workItemRequest;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(Date dateCompleted) {
        this.dateCompleted = dateCompleted;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an operation for one content item. */
public class OperationResult {
    private String contentId;
    private String contentName;
    private String contentTypeId;
    private OperationStatus operationStatus;
    private List<String> messages = new ArrayList<String>();
    private List<String> operationErrors = new ArrayList<String>();

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public List<String> getOperationErrors() {
        return operationErrors;
    }

    public void setOperationErrors(List<String> operationErrors) {
        this.operationErrors = operationErrors;
    }
}

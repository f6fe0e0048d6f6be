/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.workitem.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/** What the work item is about; itemData holds e.g. "requestRef", the request number. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkItemRequest {
    private String id;
    private LiteralMap itemData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LiteralMap getItemData() {
        return itemData;
    }

    public void setItemData(LiteralMap itemData) {
        this.itemData = itemData;
    }
}

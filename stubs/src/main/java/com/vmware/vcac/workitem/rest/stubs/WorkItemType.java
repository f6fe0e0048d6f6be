/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.workitem.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkItemType {
    private String id;
    private String name;
    private List<WorkItemAction> actions = new ArrayList<WorkItemAction>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkItemAction> getActions() {
        return actions;
    }

    public void setActions(List<WorkItemAction> actions) {
        this.actions = actions;
    }
}

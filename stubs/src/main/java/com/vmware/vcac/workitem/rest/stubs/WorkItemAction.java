/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.workitem.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One way to complete a work item, e.g. Approve or Reject. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkItemAction {
    private String id;
    private String name;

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
}

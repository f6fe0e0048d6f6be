/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.approvals.rest.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/** A phase of an approval policy; other fields are kept as read. */
public class Phase {
    private String id;
    private List<ApprovalLevel> levels = new ArrayList<ApprovalLevel>();

    public List<ApprovalLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<ApprovalLevel> levels) {
        this.levels = levels;
    }
    private final Map<String, Object> other = new LinkedHashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonAnyGetter
    public Map<String, Object> getOther() {
        return other;
    }

    @JsonAnySetter
    public void setOther(String name, Object value) {
        other.put(name, value);
    }
}

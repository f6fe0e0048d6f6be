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

/** An approval policy: its phases hold levels of approvers; other fields are kept as read. */
public class ApprovalPolicy {
    private String id;
    private String name;
    private ApprovalPolicyState state;
    private List<Phase> phases = new ArrayList<Phase>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApprovalPolicyState getState() {
        return state;
    }

    public void setState(ApprovalPolicyState state) {
        this.state = state;
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public void setPhases(List<Phase> phases) {
        this.phases = phases;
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

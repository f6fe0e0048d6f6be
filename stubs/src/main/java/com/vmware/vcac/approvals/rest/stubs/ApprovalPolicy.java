/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.approvals.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** An approval policy: its phases hold levels of approvers; other fields are kept as read. */
public class ApprovalPolicy extends OtherFields {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

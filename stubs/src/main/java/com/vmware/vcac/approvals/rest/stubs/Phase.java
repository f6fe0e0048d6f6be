/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.approvals.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** A phase of an approval policy; other fields are kept as read. */
public class Phase extends OtherFields {
    private String id;
    private List<ApprovalLevel> levels = new ArrayList<ApprovalLevel>();

    public List<ApprovalLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<ApprovalLevel> levels) {
        this.levels = levels;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

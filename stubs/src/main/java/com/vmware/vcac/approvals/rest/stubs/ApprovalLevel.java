/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.approvals.rest.stubs;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** A level of approvers in a phase; its fields are kept as read. */
public class ApprovalLevel extends OtherFields {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.approvals.rest.stubs;

public enum ApprovalPolicyState {
    DRAFT, PUBLISHED, RETIRED, DELETED
}

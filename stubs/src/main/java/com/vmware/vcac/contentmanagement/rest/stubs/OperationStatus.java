/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

/** The outcome of a content operation, overall or for one item. */
public enum OperationStatus {
    SUCCESS, WARNING, FAILED
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

/** What a content operation did. */
public enum OperationType {
    IMPORT, EXPORT, IMPORT_DRY_RUN, EXPORT_DRY_RUN
}

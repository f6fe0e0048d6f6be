/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

public enum EntitlementStatus {
    ACTIVE, DRAFT, INACTIVE
}

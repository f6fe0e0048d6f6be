/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

/** State of a catalog service. */
public enum Status {
    ACTIVE, DELETED, RETIRED
}

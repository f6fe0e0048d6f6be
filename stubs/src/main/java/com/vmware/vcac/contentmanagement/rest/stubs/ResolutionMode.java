/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

/** What an import does with an item that the server already holds. */
public enum ResolutionMode {
    OVERWRITE, SKIP
}

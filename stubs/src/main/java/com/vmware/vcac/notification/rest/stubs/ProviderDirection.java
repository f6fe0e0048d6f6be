/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.stubs;

public enum ProviderDirection {
    INBOUND, OUTBOUND
}

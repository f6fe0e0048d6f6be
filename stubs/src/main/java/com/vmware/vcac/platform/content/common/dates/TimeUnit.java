/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.common.dates;

public enum TimeUnit {
    DAYS
}

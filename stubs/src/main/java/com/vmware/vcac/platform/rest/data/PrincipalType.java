/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.data;

public enum PrincipalType {
    USER, GROUP
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.authentication;

/** How requests prove who sends them. */
public interface Authentication {
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.stubs;

public enum IdentityStoreType {
    AD, LDAP
}

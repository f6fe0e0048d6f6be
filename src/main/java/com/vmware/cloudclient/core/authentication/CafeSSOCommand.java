/*
 * Adds nothing; inherits all SSO login behavior from CafeSSOAuthentication unchanged.
 */
package com.vmware.cloudclient.core.authentication;

public class CafeSSOCommand extends CafeSSOAuthentication {
}

/*
 * Empty subclass; it inherits everything from ODataNtlmAuthentication unchanged.
 */
package com.vmware.cloudclient.core.authentication;

public class ODataNtlmAuthCommand extends ODataNtlmAuthentication {

}

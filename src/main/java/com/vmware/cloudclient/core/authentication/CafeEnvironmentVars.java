/*
 * Holds property key names for vRA login settings. Server, User and Tenant match the literal
 * session keys read elsewhere, and two SSO-related names are included as well.
 */
package com.vmware.cloudclient.core.authentication;

public class CafeEnvironmentVars {
    public static final String Server = "Cafe.Server";
    public static final String User = "Cafe.User";
    public static final String Pass = "Cafe.Pass";
    public static final String Keyfile = "Cafe.Keyfile";
    public static final String Tenant = "Cafe.Tenant";
    
    public static final String SSOServer = "vcac_sso_server";
    public static final String SSOClientId = "clientid";
}

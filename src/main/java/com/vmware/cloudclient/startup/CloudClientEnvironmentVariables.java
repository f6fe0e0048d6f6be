/*
 * Holds only string constants: one upper-case session key name, and lower-case names for server,
 * username, password and keyfile entries in three groups prefixed vra, vra_iaas and vco. The class
 * has no methods or state, so these public fields are its whole content.
 */
package com.vmware.cloudclient.startup;

public class CloudClientEnvironmentVariables {
    public static final String CLOUDCLIENT_SESSION_KEY = "CLOUDCLIENT_SESSION_KEY";
    public static final String VRA_SERVER = "vra_server";
    public static final String VRA_USERNAME = "vra_username";
    public static final String VRA_PASSWORD = "vra_password";
    public static final String VRA_KEYFILE = "vra_keyfile";
    public static final String VRA_TENANT = "vra_tenant";
    public static final String VRA_IAAS_SERVER = "vra_iaas_server";
    public static final String VRA_IAAS_USERNAME = "vra_iaas_username";
    public static final String VRA_IAAS_PASSWORD = "vra_iaas_password";
    public static final String VRA_IAAS_KEYFILE = "vra_iaas_keyfile";
    public static final String VCO_SERVER = "vco_server";
    public static final String VCO_USERNAME = "vco_username";
    public static final String VCO_PASSWORD = "vco_password";
    public static final String VCO_KEYFILE = "vco_keyfile";

}

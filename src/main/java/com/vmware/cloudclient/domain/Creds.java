/*
 * Login details: user name, password, tenant and server URL, as public fields.
 */
package com.vmware.cloudclient.domain;

public class Creds {
	public String Username;
	public String Password;
	public String Tenant;
	public String CafeUrl;
}

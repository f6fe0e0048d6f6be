package com.vmware.cloudclient.core.authentication;

import java.io.Serializable;

/**
 * Written encrypted to a session file after a successful vCO login and read back for auto-login.
 */
public class PersistedVcoCloudClientSession implements Serializable {
	private static final long serialVersionUID = 1L;

	String server;
	String username;
	String password;

	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}

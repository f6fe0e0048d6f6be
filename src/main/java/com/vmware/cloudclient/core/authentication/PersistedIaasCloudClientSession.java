/*
 * Serializable record of the IaaS server, user, password and domain. Login fills it after a
 * successful authentication, and ReadSessionOrPropertiesAndLogin reads it back from a session file
 * to log in again.
 */
package com.vmware.cloudclient.core.authentication;

import java.io.Serializable;

public class PersistedIaasCloudClientSession implements Serializable {
	/**
	 * Fixed so that session files written earlier stay deserializable; changing it makes existing
	 * files unreadable.
	 */
	private static final long serialVersionUID = 2728640170692254804L;

	String iaasServer;
	String iaasUser;
	String iaasPassword;
	String iaasDomain;

	public String getIaasServer() {
		return iaasServer;
	}
	public void setIaasServer(String iaasServer) {
		this.iaasServer = iaasServer;
	}
	public String getIaasUser() {
		return iaasUser;
	}
	public void setIaasUser(String iaasUser) {
		this.iaasUser = iaasUser;
	}
	public String getIaasPassword() {
		return iaasPassword;
	}
	public void setIaasPassword(String iaasPassword) {
		this.iaasPassword = iaasPassword;
	}
	public String getIaasDomain() {
		return iaasDomain;
	}
	public void setIaasDomain(String iaasDomain) {
		this.iaasDomain = iaasDomain;
	}
}

/*
 * Serializable record of a vRA login: server, tenant, Cafe user and access token, plus a WAPI URL
 * and an IaaS repository URL. The fields have no validation and may be null.
 */
package com.vmware.cloudclient.core.authentication;

import java.io.Serializable;

public class PersistedVraCloudClientSession implements Serializable {

	/**
	 * Fixed so that previously serialized sessions still deserialize; changing it breaks reading
	 * them.
	 */
	private static final long serialVersionUID = -1072159551501532872L;

	/**
	 * The fields are package-private, so classes in this package can read them without the
	 * accessors.
	 */
	String vraServer;
	String tenant;
	String cafeUser;
	String cafeAccessToken;
	String wapiUrl;
	String iaasRepoUrl;
	
	public String getCafeAccessToken() {
		return cafeAccessToken;
	}
	public void setCafeAccessToken(String cafeAccessToken) {
		this.cafeAccessToken = cafeAccessToken;
	}
	public String getCafeUser() {
		return cafeUser;
	}
	public void setCafeUser(String cafeUser) {
		this.cafeUser = cafeUser;
	}
	public String getTenant() {
		return tenant;
	}
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}
	public String getVraServer() {
		return vraServer;
	}
	public void setVraServer(String vraServer) {
		this.vraServer = vraServer;
	}

	public String getWapiUrl() {
		return wapiUrl;
	}
	public void setWapiUrl(String wapiUrl) {
		this.wapiUrl = wapiUrl;
	}
	
	public String getIaasRepoUrl() {
		return iaasRepoUrl;
	}
	public void setIaasRepoUrl(String iaasRepoUrl) {
		this.iaasRepoUrl = iaasRepoUrl;
	}

}

/*
 * Maps one IaaS WAPI credential entry from JSON: Jackson fills each field from its capitalized key
 * and skips undeclared keys instead of failing the read.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

/**
 * A set of credentials as the IaaS WAPI lists it (the password is not listed).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CredentialItem extends WapiErrorHandlingSupport {

	@JsonProperty("Id")
	private String id;

	@JsonProperty("Name")
	private String name;

	@JsonProperty("UserName")
	private String userName;

	@JsonProperty("Description")
	private String description;

	public String getId() {
		return id;
	}

	/**
	 * Only Id and Name can be changed after reading; UserName and Description are filled only
	 * through their field annotations.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public String getDescription() {
		return description;
	}
}

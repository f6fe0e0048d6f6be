package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One custom property (name and value) of an IaaS WAPI item's "Properties" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertiesItem {

	@JsonProperty("Name")
	private String name;

	@JsonProperty("Value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

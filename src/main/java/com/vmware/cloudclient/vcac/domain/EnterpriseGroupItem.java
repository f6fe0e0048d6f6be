/*
 * Maps one fabric group from IaaS WAPI JSON: Jackson fills each field from its capitalized key,
 * reads ComputeResources as nested ComputeResourceItem objects and skips undeclared keys.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

import java.util.List;

/**
 * A fabric group (enterprise group) as the IaaS WAPI describes it: its administrators and the
 * compute resources it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterpriseGroupItem extends WapiErrorHandlingSupport {

	@JsonProperty("Id")
	private String id;

	@JsonProperty("Name")
	private String name;

	@JsonProperty("Description")
	private String description;

	@JsonProperty("Administrators")
	private List<String> administrators;

	@JsonProperty("ComputeResources")
	private List<ComputeResourceItem> computeResources;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getAdministrators() {
		return administrators;
	}

	/**
	 * Returns the list Jackson built, not a copy, so a caller's changes affect this item; it is
	 * null when the JSON has no ComputeResources key.
	 */
	public List<ComputeResourceItem> getComputeResources() {
		return computeResources;
	}
}

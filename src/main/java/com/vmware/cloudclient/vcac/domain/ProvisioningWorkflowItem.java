/*
 * Maps one provisioning workflow from IaaS WAPI JSON, keeping only the Id and Name keys and
 * skipping the rest; there are no setters, so callers can only read them.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

/**
 * A blueprint provisioning workflow as the IaaS WAPI lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvisioningWorkflowItem extends WapiErrorHandlingSupport {

	@JsonProperty("Id")
	private String id;

	@JsonProperty("Name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

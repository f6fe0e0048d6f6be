package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

/**
 * A compute resource (host or cluster) as the IaaS WAPI describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComputeResourceItem extends WapiErrorHandlingSupport {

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

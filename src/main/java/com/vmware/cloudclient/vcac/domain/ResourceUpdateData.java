package com.vmware.cloudclient.vcac.domain;

import com.vmware.vcac.platform.content.literals.LiteralMap;

//Wrapper class to hold a vCO id and the resource data for a resource update
public class ResourceUpdateData {
	public String vcoId;
	public LiteralMap resourceData;
	

	/**
	 * Leaves both public fields null until they are assigned directly.
	 */
	public ResourceUpdateData() {}
	public ResourceUpdateData (String vcoId, LiteralMap resourceData) {
		this.vcoId = vcoId;
		this.resourceData = resourceData;
	}
}

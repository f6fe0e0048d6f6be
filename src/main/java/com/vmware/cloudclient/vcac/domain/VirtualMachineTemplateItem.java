package com.vmware.cloudclient.vcac.domain;

/**
 * A virtual machine template of the IaaS server (an entity of its OData service): id and name.
 */
public class VirtualMachineTemplateItem {

	private final String id;

	private final String name;

	public VirtualMachineTemplateItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

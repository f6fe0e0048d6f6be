package com.vmware.cloudclient.vcac.domain;

/**
 * A component of a composite blueprint, known by its name.
 */
public class BlueprintComponentItem {

	private final String name;

	public BlueprintComponentItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package com.vmware.cloudclient.vcac.domain;

public enum PrecheckType {

	ON("On"), OFF("Off"), WARN("Warn");
	// prechecks can be ON, OFF, WARN

	private final String id;

	private PrecheckType(String precheckType) {
		this.id = precheckType;
	}

	/**
	 * Prints the mixed-case form, e.g. ON gives "On", not the constant name.
	 */
	@Override
	public String toString() {
		return this.id;
	}

}

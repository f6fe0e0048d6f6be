/*
 * Describes one network adapter by its network name, MAC address and custom properties.
 */
package com.vmware.cloudclient.domain;

import java.util.ArrayList;
import java.util.Collection;

public class NetworkAdapter {

	private String NetworkName;
	private String MacAddress;
	private Collection<RequestCustomProperty> CustomProperties;

	/**
	 * Default constructor
	 */
	public NetworkAdapter() {
		// Starts with an empty list, so getCustomProperties returns null only if the setter was
		// given null.
		this.CustomProperties = new ArrayList<RequestCustomProperty>();
	}

	public String getNetworkName() {
		return NetworkName;
	}

	public void setNetworkName(final String network) {
		this.NetworkName = network;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(final String macAddress) {
		this.MacAddress = macAddress;
	}

	/**
	 * Returns the stored collection itself, so adding to it changes this adapter.
	 */
	public Collection<RequestCustomProperty> getCustomProperties() {
		return CustomProperties;
	}

	public void setCustomProperties(final Collection<RequestCustomProperty> customProperties) {
		this.CustomProperties = customProperties;
	}
}

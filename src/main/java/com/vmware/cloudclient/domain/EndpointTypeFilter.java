/*
 * Three endpoint type choices: vSphere, vCloud, or ALL.
 */
package com.vmware.cloudclient.domain;

public enum EndpointTypeFilter {
	vSphere, vCloud, ALL;
}

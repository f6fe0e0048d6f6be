/*
 * Public fields bound to capitalized JSON keys; ExpireDays is an Integer, so it stays null when
 * absent.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VSphereBlueprintItem {

	@JsonProperty("Name")
	public String Name;
	
	@JsonProperty("Id")
	public String Id;

	@JsonProperty("ExpireDays")
	public Integer ExpireDays;

	@JsonProperty("Description")
	public String Description;
	
}

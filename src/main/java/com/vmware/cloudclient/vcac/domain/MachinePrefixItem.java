/*
 * Holds one machine name prefix entry, the entry type of the NamingPolicy page; here @JsonProperty
 * sits on each getter and setter rather than on the private fields, binding them to the
 * capitalized keys.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MachinePrefixItem {

	private String Prefix;

	private String Id;

	/**
	 * Held as a String, so a numeric next number must be parsed by callers.
	 */
	private String NextNumber;

	private String NumberOfDigits;

	@JsonProperty("Prefix")
	public String getPrefix() {
		return this.Prefix;
	}

	@JsonProperty("Prefix")
	public void setPrefix(String prefix) {
		this.Prefix = prefix;
	}

	@JsonProperty("Id")
	public String getId() {
		return this.Id;
	}

	@JsonProperty("Id")
	public void setId(String id) {
		this.Id = id;
	}

	@JsonProperty("NextNumber")
	public String getNextNumber() {
		return this.NextNumber;
	}

	@JsonProperty("NextNumber")
	public void setNextNumber(String nextNumber) {
		this.NextNumber = nextNumber;
	}

	@JsonProperty("NumberOfDigits")
	public String getNumberOfDigits() {
		return this.NumberOfDigits;
	}

	@JsonProperty("NumberOfDigits")
	public void setNumberOfDigits(String numberOfDigits) {
		this.NumberOfDigits = numberOfDigits;
	}

}

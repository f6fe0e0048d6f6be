/*
 * Jackson-bound description of one disk in a JSON response: size, label, drive letter, reservation
 * policy and its mode, plus nested property items. Unknown keys are ignored on read, and null
 * fields are still written on output.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * By this class parsing the Disk details which are present in REST response
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
public class DiskItem {

	/**
	 * 
	 * Disk capacity
	 */

	@JsonProperty("Size")
	private Integer size;

	@JsonProperty("Label")
	private String label;

	@JsonProperty("DriveLetter")
	private String driveLetter;

	@JsonProperty("ReservationPolicy")
	private String reservationPolicy;

	@JsonProperty("ReservationPolicyMode")
	private String reservationPolicyMode;

	/**
	 * This field is public and also has a getter and setter, so callers can reach it either way.
	 * It stays null when the Properties key is absent.
	 */
	@JsonProperty("Properties")
	public List<PropertiesItem> properties;

	/**
	 * Size is an Integer, so a missing Size key leaves it null rather than zero.
	 */
	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDriveLetter() {
		return driveLetter;
	}

	public void setDriveLetter(String driveLetter) {
		this.driveLetter = driveLetter;
	}

	public String getReservationPolicy() {
		return reservationPolicy;
	}

	public void setReservationPolicy(String reservationPolicy) {
		this.reservationPolicy = reservationPolicy;
	}

	public String getReservationPolicyMode() {
		return reservationPolicyMode;
	}

	public void setReservationPolicyMode(String reservationPolicyMode) {
		this.reservationPolicyMode = reservationPolicyMode;
	}

	public List<PropertiesItem> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertiesItem> properties) {
		this.properties = properties;
	}

}

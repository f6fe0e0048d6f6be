/*
 * Carries one machine template read from a JSON response, with the same keys and types as the
 * machine record. Each private field is bound to a capitalized JSON key by @JsonProperty. Keys not
 * declared here are skipped instead of failing the read, and a missing declared key leaves its
 * field null.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

import java.util.List;

/**
 * Describes a machine template as returned by vR Automation
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class MachineTemplateItem extends WapiErrorHandlingSupport {

	/**
	 * Each JSON key comes from the annotation string, so the Java field names can change without
	 * altering what is read or written.
	 */
	@JsonProperty("Name")
	private String name;
	
	@JsonProperty("Id")
	private String id;
	
	@JsonProperty("MachineType")
	private String machineType;
	
	@JsonProperty("InterfaceType")
	private String interfaceType;
	
	/**
	 * Counts and sizes are Integer, so an absent value stays null rather than becoming zero; check
	 * before unboxing.
	 */
	@JsonProperty("CpuCount")
	private Integer cpuCount;
	
	@JsonProperty("MemoryMB")
	private Integer memoryMB;
	
	@JsonProperty("TotalStorageGB")
	private Integer totalStorageGB;
	
	/**
	 * This field alone starts with a capital letter, and its setter assigns it without this; the
	 * JSON key is still set by the annotation.
	 */
	@JsonProperty("Status")
	private String Status;
	
	@JsonProperty("GuestOperatingSystem")
	private String guestOperatingSystem;
	
	@JsonProperty("Href")
	private String href;
	
	@JsonProperty("ExternalReferenceId")
	private String externalReferenceId;
	
	/**
	 * Null when the key is absent, an empty list when the array is empty.
	 */
	@JsonProperty("Properties")
	private List<PropertiesItem> properties;
	
	/**
	 * Hands out the stored list itself, so edits made through it change this template.
	 */
	public List<PropertiesItem> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertiesItem> properties) {
		this.properties = properties;
	}
	

	public String getExternalReferenceId() {
		return externalReferenceId;
	}

	public void setExternalReferenceId(String externalReferenceId) {
		this.externalReferenceId = externalReferenceId;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getGuestOperatingSystem() {
		return guestOperatingSystem;
	}

	public void setGuestOperatingSystem(String guestOperatingSystem) {
		this.guestOperatingSystem = guestOperatingSystem;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public Integer getTotalStorageGB() {
		return totalStorageGB;
	}

	public void setTotalStorageGB(Integer totalStorageGB) {
		this.totalStorageGB = totalStorageGB;
	}

	public Integer getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(Integer memoryMB) {
		this.memoryMB = memoryMB;
	}

	public Integer getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(Integer cpuCount) {
		this.cpuCount = cpuCount;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

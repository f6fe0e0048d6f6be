/*
 * Jackson-bound holder for one JSON object's build limits: each private field maps to one
 * capitalised JSON key, and the getters and setters only store and return the values. Minimum and
 * maximum pairs for CPU, memory and storage are kept side by side, but no code checks that a
 * minimum stays at or below its maximum.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * With ignoreUnknown, extra keys in the response deserialize without error. Include.ALWAYS makes
 * every field appear in serialized output, null ones included.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
public class BuildSpecificationItem {

	/**
	 * Type of blue print specification
	 */
	@JsonProperty("$type")
	private String type;

	/**
	 * Minimum cpu
	 */
	@JsonProperty("CpuMin")
	private Integer cpuMin;

	/**
	 * Minimum Memory size
	 */
	@JsonProperty("MemoryMin")
	private Integer memoryMin;

	/**
	 * Minimum Storage size
	 */
	@JsonProperty("StorageMin")
	private Integer storageMin;

	/**
	 * Kept as a raw Integer read from the Action key; it is not converted to any enum.
	 */
	@JsonProperty("Action")
	private Integer action;

	/**
	 * Maximum CPU
	 */
	@JsonProperty("CpuMax")
	private Integer cpuMax;

	/**
	 * Maximum Memory
	 */
	@JsonProperty("MemoryMax")
	private Integer memoryMax;

	/**
	 * Maximum Storage
	 */
	@JsonProperty("StorageMax")
	private Integer storageMax;

	/**
	 * CloneReferenceId of the Blueprint
	 */
	@JsonProperty("CloneReferenceId")
	private String cloneReferenceId;

	/**
	 * Returns the value of the literal $type key. It is stored as plain text, and no polymorphic
	 * type handling is applied to it.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getCpuMin() {
		return cpuMin;
	}

	public void setCpuMin(Integer cpuMin) {
		this.cpuMin = cpuMin;
	}

	public Integer getMemoryMin() {
		return memoryMin;
	}

	public void setMemoryMin(Integer memoryMin) {
		this.memoryMin = memoryMin;
	}

	public Integer getStorageMin() {
		return storageMin;
	}

	public void setStorageMin(Integer storageMin) {
		this.storageMin = storageMin;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public Integer getCpuMax() {
		return cpuMax;
	}

	public void setCpuMax(Integer cpuMax) {
		this.cpuMax = cpuMax;
	}

	public Integer getMemoryMax() {
		return memoryMax;
	}

	public void setMemoryMax(Integer memoryMax) {
		this.memoryMax = memoryMax;
	}

	public Integer getStorageMax() {
		return storageMax;
	}

	public void setStorageMax(Integer storageMax) {
		this.storageMax = storageMax;
	}

	public String getCloneReferenceId() {
		return cloneReferenceId;
	}

	public void setCloneReferenceId(String cloneReferenceId) {
		this.cloneReferenceId = cloneReferenceId;
	}
}

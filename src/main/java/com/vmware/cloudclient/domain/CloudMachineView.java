/*
 * Holds one machine's details for display: name, identifiers, type, sizing, status, reservation,
 * blueprint, dates kept as text, cost, owner, usage figures, disks, networks and custom
 * properties, next to the catalog resource it relates to. The Jackson annotation makes
 * deserialization skip JSON properties that have no matching field instead of failing. Error
 * handling support comes from the WapiErrorHandlingSupport superclass. Every getter returns the
 * stored value, and the list getters return the stored list itself, so a caller that changes the
 * list changes this view.
 */
package com.vmware.cloudclient.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;

import dynamicops.api.model.CustomPropertyInputModel;
import dynamicops.api.model.DiskViewModel;
import dynamicops.api.model.NetworkViewModel;
import dynamicops.api.model.PerformanceViewModel;

import java.io.Serializable;
import java.util.List;

/**
 * CloudMachineView - Class to hold CloudMachine data
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudMachineView extends WapiErrorHandlingSupport implements
		Serializable {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8129031031165549071L;
	/**
	 * Kept alongside the flattened fields below; nothing in this class keeps them in step with it.
	 */
	private CatalogResource catalogResource;
	private String name;
	private String id;
	private String machineType;
	private String interfaceType;
	/**
	 * Sizing fields are primitives, so a value never set reads as 0, indistinguishable from a real
	 * 0.
	 */
	private int cpuCount;
	private int memoryMB;
	private int totalStorageGB;
	private String status;
	private String reservation;
	private String blueprint;
	/**
	 * Both dates are strings, so no parsing, format check or ordering happens here.
	 */
	private String expirationDate;
	private String destructionDate;
	/**
	 * An int, so only whole amounts can be held.
	 */
	private int dailyCost;
	private String owner;
	/**
	 * Owner appears twice, as a name and as a numeric id, each set on its own with nothing tying
	 * them together.
	 */
	private int ownerId;
	private PerformanceViewModel resourceUsage;
	/**
	 * These lists stay null until set, since no constructor creates them, unlike in
	 * NetworkAdapter.
	 */
	private List<DiskViewModel> disks;
	private List<NetworkViewModel> networks;
	private List<CustomPropertyInputModel> properties;

	public CatalogResource getCatalogResource() {
		return catalogResource;
	}

	public void setCatalogResource(CatalogResource catalogResource) {
		this.catalogResource = catalogResource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public int getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}

	/**
	 * @return the memoryMB
	 */
	public int getMemoryMB() {
		return memoryMB;
	}

	/**
	 * @param memoryMB
	 *            the memoryMB to set
	 */
	public void setMemoryMB(int memoryMB) {
		this.memoryMB = memoryMB;
	}

	public int getTotalStorageGB() {
		return totalStorageGB;
	}

	public void setTotalStorageGB(int totalStorageGB) {
		this.totalStorageGB = totalStorageGB;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReservation() {
		return reservation;
	}

	public void setReservation(String reservation) {
		this.reservation = reservation;
	}

	public String getBlueprint() {
		return blueprint;
	}

	public void setBlueprint(String blueprint) {
		this.blueprint = blueprint;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getDestructionDate() {
		return destructionDate;
	}

	public void setDestructionDate(String destructionDate) {
		this.destructionDate = destructionDate;
	}

	public int getDailyCost() {
		return dailyCost;
	}

	public void setDailyCost(int dailyCost) {
		this.dailyCost = dailyCost;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<DiskViewModel> getDisks() {
		return disks;
	}

	public void setDisks(List<DiskViewModel> disks) {
		this.disks = disks;
	}

	public List<NetworkViewModel> getNetworks() {
		return networks;
	}

	public void setNetworks(List<NetworkViewModel> networks) {
		this.networks = networks;
	}

	public List<CustomPropertyInputModel> getProperties() {
		return properties;
	}

	/**
	 * Jackson binds this under the name properties, taken from the accessor name, not from the
	 * parameter name.
	 */
	public void setProperties(List<CustomPropertyInputModel> customProperties) {
		this.properties = customProperties;
	}

	public PerformanceViewModel getResourceUsage() {
		return resourceUsage;
	}

	public void setResourceUsage(PerformanceViewModel resourceUsage) {
		this.resourceUsage = resourceUsage;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

}

package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

import java.util.List;
import java.util.Map;

/**
 * By this class parsing the Blueprint details which are present in REST
 * response
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
public class BlueprintItem extends WapiErrorHandlingSupport {
	/**
	 * 
	 * name of the blue print
	 */
	@JsonProperty("Name")
	private String name;

	/**
	 * 
	 * Id of the blue print
	 */
	@JsonProperty("Id")
	private String id;

	/**
	 * 
	 * http REST API to access the blue print
	 */
	@JsonProperty("Href")
	private String href;

	/**
	 * Jackson matches JSON keys case-sensitively by default, and unknown keys are ignored here. A
	 * misspelled PascalCase name therefore leaves its field null without any error.
	 */
	@JsonProperty("ProvisioningGroupName")
	private String provisioningGroupName;

	/**
	 * Every type is boxed, so a key missing from the response stays null. ALWAYS inclusion writes
	 * such nulls back out as explicit JSON nulls.
	 */
	@JsonProperty("ExpireDays")
	private Integer expireDays;
	/**
	 * Each element binds to DiskItem, which also ignores unknown keys.
	 */
	@JsonProperty("Disks")
	private List<DiskItem> disks;
	@JsonProperty("MaxNumberOfDisks")
	private Integer maxNumberOfDisks;
	@JsonProperty("MaxNumberOfNetworks")
	private Integer maxNumberOfNetworks;
	@JsonProperty("BuildSpecification")
	private BuildSpecificationItem buildSpecification;
	@JsonProperty("WorkflowId")
	private String workflowId;
	@JsonProperty("Description")
	private String description;
	@JsonProperty("DisplayIconId")
	private String displayIconId;
	/**
	 * This is Boolean rather than boolean, so null means the key was absent, which is not the same
	 * as false.
	 */
	@JsonProperty("IsAvailableForUse")
	private Boolean isAvailableForUse;
	/**
	 * Lease bounds are stored as received. The setters accept any value, including null.
	 */
	@JsonProperty("MaxLeaseDays")
	private Integer maxLeaseDays;
	/**
	 * This is a String while the other limits are Integer. Jackson's default String binding also
	 * accepts a numeric JSON value as text.
	 */
	@JsonProperty("MaximumProvisionedMachinesPerUser")
	private String maximumProvisionedMachinesPerUser;
	@JsonProperty("MinLeaseDays")
	private Integer minLeaseDays;
	@JsonProperty("OperatingCost")
	private Integer operatingCost;
	@JsonProperty("Properties")
	private List<PropertiesItem> properties;
	/**
	 * This numeric code is stored as sent; nothing here maps it to a name.
	 */
	@JsonProperty("MachineType")
	private Integer machineType;
	@JsonProperty("PlatformType")
	private Integer platformType;
	/**
	 * Arrives as one string, not a list.
	 */
	@JsonProperty("Principals")
	private String principals;
	@JsonProperty("BuildProfileIds")
	private List<String> buildProfileIds;
	@JsonProperty("ProvisioningGroupId")
	private String provisioningGroupId;
	/**
	 * Jackson's default Map binding yields a LinkedHashMap, so key order follows the response.
	 */
	@JsonProperty("Operations")
	private Map<String, Boolean> operations;
	@JsonProperty("DisplayLocationOnRequest")
	private Boolean displayLocationOnRequest;
	@JsonProperty("IsGlobal")
	private Boolean isGlobal;
	@JsonProperty("ReservationPolicyId")
	private String reservationPolicyId;
	@JsonProperty("LicensingUnit")
	private Integer licensingUnit;
	/**
	 * The annotation sets the JSON key TenantId. The field and getTenantID stay linked as one
	 * property only while their implied names match.
	 */
	@JsonProperty("TenantId")
	private String tenantID;

	/**
	 * 
	 * @return Name of the Blueprint
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return Id of the Blueprint
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return Href of the Blueprint
	 */
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * 
	 * @return ProvisioningGroupName of the Blueprint
	 */
	public String getProvisioningGroupName() {
		return provisioningGroupName;
	}

	/**
	 * 
	 * @param provisioningGroupName of the Blueprint
	 */
	public void setProvisioningGroupName(String provisioningGroupName) {
		this.provisioningGroupName = provisioningGroupName;
	}

	/**
	 * 
	 * @return Expire days of the Blueprint
	 */
	public Integer getExpireDays() {
		return expireDays;
	}

	/**
	 * 
	 * @param expireDays Expire days of the Blueprint
	 */
	public void setExpireDays(Integer expireDays) {
		this.expireDays = expireDays;
	}

	/**
	 * 
	 * @return Disks of the Blueprint
	 */
	public List<DiskItem> getDisks() {
		// Returns the held list itself, not a copy. It is null when the response had no Disks key.
		return disks;
	}

	/**
	 * 
	 * @param disks Disks of the Blueprint
	 */
	public void setDisks(List<DiskItem> disks) {
		// Stores the caller's list by reference, so later changes to it show through getDisks.
		this.disks = disks;
	}

	/**
	 * 
	 * @return MaxNumberOfDisks of the Blueprint
	 */
	public Integer getMaxNumberOfDisks() {
		return maxNumberOfDisks;
	}

	/**
	 * 
	 * @param maxNumberOfDisks MaxNumberOfDisks of the Blueprint
	 */
	public void setMaxNumberOfDisks(Integer maxNumberOfDisks) {
		this.maxNumberOfDisks = maxNumberOfDisks;
	}

	/**
	 * 
	 * @return MaxNumberOfNetworks of the Blueprint
	 */
	public Integer getMaxNumberOfNetworks() {
		return maxNumberOfNetworks;
	}

	/**
	 * 
	 * @param maxNumberOfNetworks MaxNumberOfNetworks of the Blueprint
	 */
	public void setMaxNumberOfNetworks(Integer maxNumberOfNetworks) {
		this.maxNumberOfNetworks = maxNumberOfNetworks;
	}

	/**
	 * 
	 * @return BuildSpecification of the Blueprint
	 */
	public BuildSpecificationItem getBuildSpecification() {
		return buildSpecification;
	}

	/**
	 * 
	 * @param buildSpecification BuildSpecification of the Blueprint
	 */
	public void setBuildSpecification(
			BuildSpecificationItem buildSpecification) {
		this.buildSpecification = buildSpecification;
	}

	/**
	 * 
	 * @return Workflow of the Blueprint
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * 
	 * @param workflowId Workflow of the Blueprint
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * 
	 * @return Description of the Blueprint
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param description Description of the Blueprint
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @return DisplayIconId of the Blueprint
	 */

	public String getDisplayIconId() {
		return displayIconId;
	}

	/**
	 * 
	 * @param displayIconId DisplayIconId of the Blueprint
	 */

	public void setDisplayIconId(String displayIconId) {
		this.displayIconId = displayIconId;
	}

	/**
	 * 
	 * @return IsAvailableForUse of the Blueprint
	 */

	public Boolean getIsAvailableForUse() {
		// Unboxing a null result into boolean throws NullPointerException.
		return isAvailableForUse;
	}

	/**
	 * 
	 * @param isAvailableForUse
	 *            of the Blueprint
	 */

	public void setIsAvailableForUse(Boolean isAvailableForUse) {
		this.isAvailableForUse = isAvailableForUse;
	}

	/**
	 * 
	 * @return MaxLeaseDays of the Blueprint
	 */
	public Integer getMaxLeaseDays() {
		return maxLeaseDays;
	}

	/**
	 * 
	 * @param maxLeaseDays MaxLeaseDays of the Blueprint
	 */
	public void setMaxLeaseDays(Integer maxLeaseDays) {
		this.maxLeaseDays = maxLeaseDays;
	}

	/**
	 * 
	 * @return max provisioned machines per User of the Blueprint
	 */
	public String getMaximumProvisionedMachinesPerUser() {
		// Callers that need a number must parse this string themselves.
		return maximumProvisionedMachinesPerUser;
	}

	/**
	 * 
	 * @param maximumProvisionedMachinesPerUser
	 *            of the Blueprint
	 */
	public void setMaximumProvisionedMachinesPerUser(
			String maximumProvisionedMachinesPerUser) {
		this.maximumProvisionedMachinesPerUser = maximumProvisionedMachinesPerUser;
	}

	/**
	 * 
	 * @return MinLeaseDays of the Blueprint
	 */
	public Integer getMinLeaseDays() {
		return minLeaseDays;
	}

	/**
	 * 
	 * @param minLeaseDays MinLeaseDays of the Blueprint
	 */
	public void setMinLeaseDays(Integer minLeaseDays) {
		this.minLeaseDays = minLeaseDays;
	}

	/**
	 * 
	 * @return OperatingCost of the Blueprint
	 */
	public Integer getOperatingCost() {
		return operatingCost;
	}

	/**
	 * 
	 * @param operatingCost OperatingCost of the Blueprint
	 */
	public void setOperatingCost(Integer operatingCost) {
		this.operatingCost = operatingCost;
	}

	/**
	 * 
	 * @return Properties of the Blueprint
	 */
	public List<PropertiesItem> getProperties() {
		return properties;
	}

	/**
	 * 
	 * @param properties Properties of the Blueprint
	 */
	public void setProperties(List<PropertiesItem> properties) {
		// Stores the caller's list by reference; no copy is made.
		this.properties = properties;
	}

	/**
	 * 
	 * @return MachineType of the Blueprint
	 */
	public Integer getMachineType() {
		return machineType;
	}

	/**
	 * 
	 * @param machineType MachineType of the Blueprint
	 */
	public void setMachineType(Integer machineType) {
		this.machineType = machineType;
	}

	/**
	 * 
	 * @return PlatformType of the Blueprint
	 */
	public Integer getPlatformType() {
		return platformType;
	}

	/**
	 * 
	 * @param platformType PlatformType of the Blueprint
	 */
	public void setPlatformType(Integer platformType) {
		this.platformType = platformType;
	}

	/**
	 * 
	 * @return Principals of the Blueprint
	 */
	public String getPrincipals() {
		return principals;
	}

	/**
	 * 
	 * @param principals Principals of the Blueprint
	 */
	public void setPrincipals(String principals) {
		this.principals = principals;
	}

	/**
	 * 
	 * @return List of BuildProfileIds of the Blueprint
	 */
	public List<String> getBuildProfileIds() {
		return buildProfileIds;
	}

	/**
	 * 
	 * @param buildProfileIds List of BuildProfileIds of the Blueprint
	 */
	public void setBuildProfileIds(List<String> buildProfileIds) {
		this.buildProfileIds = buildProfileIds;
	}

	/**
	 * 
	 * @return provisioningGroupId of the Blueprint
	 */
	public String getProvisioningGroupId() {
		return provisioningGroupId;
	}

	/**
	 * 
	 * @param provisioningGroupId of the Blueprint
	 */
	public void setProvisioningGroupId(String provisioningGroupId) {
		this.provisioningGroupId = provisioningGroupId;
	}

	/**
	 * 
	 * @return Operations of the Blueprint
	 */

	public Map<String, Boolean> getOperations() {
		// Returns the live map, so changes made through it alter this item.
		return operations;
	}

	/**
	 * 
	 * @param operations Operations of the Blueprint
	 */

	public void setOperations(Map<String, Boolean> operations) {
		this.operations = operations;
	}

	/**
	 * 
	 * @return true if Location of the Blueprint is displayed on request
	 */
	public Boolean getDisplayLocationOnRequest() {
		// May be null; unboxing a null result throws NullPointerException.
		return displayLocationOnRequest;
	}

	/**
	 * 
	 * @param displayLocationOnRequest true if Location of the Blueprint is displayed on request
	 */
	public void setDisplayLocationOnRequest(Boolean displayLocationOnRequest) {
		this.displayLocationOnRequest = displayLocationOnRequest;
	}

	/**
	 * 
	 * @return true if global
	 */
	public Boolean getIsGlobal() {
		// May be null when the key was absent, which is not the same as false.
		return isGlobal;
	}

	/**
	 * 
	 * @param isGlobal true if global
	 */
	public void setIsGlobal(Boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	/**
	 * 
	 * @return ReservationPolicyId of the Blueprint
	 */
	public String getReservationPolicyId() {
		return reservationPolicyId;
	}

	/**
	 * 
	 * @param reservationPolicyId ReservationPolicyId of the Blueprint
	 */
	public void setReservationPolicyId(String reservationPolicyId) {
		this.reservationPolicyId = reservationPolicyId;
	}

	/**
	 * 
	 * @return LicensingUnit of the Blueprint
	 */
	public Integer getLicensingUnit() {
		return licensingUnit;
	}

	/**
	 * 
	 * @param licensingUnit LicensingUnit of the Blueprint
	 */
	public void setLicensingUnit(Integer licensingUnit) {
		this.licensingUnit = licensingUnit;
	}

	/**
	 * 
	 * @return TenantID of the Blueprint
	 */
	public String getTenantID() {
		return tenantID;
	}

	/**
	 * 
	 * @param tenantID TenantID of the Blueprint
	 */
	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

}

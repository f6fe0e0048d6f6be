/*
 * Holds one business group as read from JSON, with its name, ids, contact and directory details,
 * quota and usage figures, custom properties and member lists. Jackson fills the fields through
 * the capitalized keys in the @JsonProperty annotations, and the getters and setters read and
 * replace them. The class extends WapiErrorHandlingSupport, and BusinessGroups uses it as the
 * element type of a page.
 */
package com.vmware.cloudclient.vcac.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.cloudclient.domain.WapiErrorHandlingSupport;

import java.util.List;

/**
 * Keys that have no matching field are skipped, so extra attributes in a response do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusinessGroupItem extends WapiErrorHandlingSupport {

    /**
     * Each annotation gives the exact JSON key, which starts with a capital letter, so a key such
     * as "name" in lower case would not fill this field.
     */
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Id")
    private String id;
    @JsonProperty("ActiveDirectoryContainer")
    private String activeDirectoryContainer;
    @JsonProperty("AdministratorEmail")
    private String administratorEmail;
    @JsonProperty("MachinePrefixId")
    private String machinePrefixId;
    @JsonProperty("TenantId")
    private String tenantId;
    @JsonProperty("Description")
    private String description;
    /**
     * Numeric figures use boxed types, so a key that is missing or null leaves the field null;
     * callers that unbox to int must check for null first.
     */
    @JsonProperty("AllocatedMemory")
    private Integer allocatedMemory;
    @JsonProperty("AllocatedQuota")
    private Integer allocatedQuota;
    @JsonProperty("AllocatedStorage")
    private Integer allocatedStorage;
    @JsonProperty("TotalMachines")
    private Integer totalMachines;
    @JsonProperty("TotalMemory")
    private Integer totalMemory;
    /**
     * Unlike the other totals, this is a Float, so a fractional quota such as 12.5 is kept whole.
     */
    @JsonProperty("TotalQuota")
    private Float totalQuota;
    @JsonProperty("TotalStorage")
    private Integer totalStorage;
    /**
     * Stays null when the "Properties" key is absent, rather than an empty list.
     */
    @JsonProperty("Properties")
    private List<PropertiesItem> properties;
    /**
     * These three member lists are public fields, so callers can read or replace them directly,
     * and the setters below are not the only way to change them.
     */
    @JsonProperty("Administrators")
    public List<String> administrators;
    @JsonProperty("Support")
    public List<String> support;
    @JsonProperty("Users")
    public List<String> users;

    public String getActiveDirectoryContainer() {
        return activeDirectoryContainer;
    }

    public void setActiveDirectoryContainer(String activeDirectoryContainer) {
        this.activeDirectoryContainer = activeDirectoryContainer;
    }

    public String getAdministratorEmail() {
        return administratorEmail;
    }

    public void setAdministratorEmail(String administratorEmail) {
        this.administratorEmail = administratorEmail;
    }

    public String getMachinePrefixId() {
        return machinePrefixId;
    }

    public void setMachinePrefixId(String machinePrefixId) {
        this.machinePrefixId = machinePrefixId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getAllocatedMemory() {
        return allocatedMemory;
    }

    public void setAllocatedMemory(Integer allocatedMemory) {
        this.allocatedMemory = allocatedMemory;
    }

    public Integer getAllocatedQuota() {
        return allocatedQuota;
    }

    public void setAllocatedQuota(Integer allocatedQuota) {
        this.allocatedQuota = allocatedQuota;
    }

    public Integer getAllocatedStorage() {
        return allocatedStorage;
    }

    public void setAllocatedStorage(Integer allocatedStorage) {
        this.allocatedStorage = allocatedStorage;
    }

    public Integer getTotalMachines() {
        return totalMachines;
    }

    public void setTotalMachines(Integer totalMachines) {
        this.totalMachines = totalMachines;
    }

    public Integer getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(Integer totalMemory) {
        this.totalMemory = totalMemory;
    }

    public Float getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(Float totalQuota) {
        this.totalQuota = totalQuota;
    }

    public Integer getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(Integer totalStorage) {
        this.totalStorage = totalStorage;
    }

    public List<PropertiesItem> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertiesItem> properties) {
        this.properties = properties;
    }

    public List<String> getAdministrators() {
        return administrators;
    }

    public void setAdministrators(List<String> administrators) {
        this.administrators = administrators;
    }

    public List<String> getSupport() {
        return support;
    }

    public void setSupport(List<String> support) {
        this.support = support;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}

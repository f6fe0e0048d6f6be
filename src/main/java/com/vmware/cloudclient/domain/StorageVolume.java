/*
 * Describes one storage volume: its external id, size in gigabytes, path, storage policy and
 * policy mode, label, device, and any custom properties. It is a plain mutable bean, and every
 * setter stores its value as given without any checks.
 */
package com.vmware.cloudclient.domain;

import java.util.ArrayList;
import java.util.Collection;

public class StorageVolume {

    private String ExternalId;
    /**
     * A primitive int, so an unset capacity reads as 0 rather than null; no range is enforced, and
     * negative values are accepted as given.
     */
    private int     CapacityInGB;
    private String StoragePath;
    private String StoragePolicy;
    private String StoragePolicyMode;
    private String Label; 
    private String Device;
    
    /**
     * Starts as an empty ArrayList, so callers can add to getCustomProperties() without a null
     * check, unless setCustomProperties has replaced it with null.
     */
    private Collection<RequestCustomProperty> CustomProperties = new ArrayList<RequestCustomProperty>();

    public String getExternalId() {
        return ExternalId;
    }

    public void setExternalId(String externalId) {
        ExternalId = externalId;
    }

    public int getCapacityInGB() {
        return CapacityInGB;
    }

    public void setCapacityInGB(int capacityInGB) {
        CapacityInGB = capacityInGB;
    }

    public String getStoragePath() {
        return StoragePath;
    }

    public void setStoragePath(String storagePath) {
        StoragePath = storagePath;
    }

    public String getStoragePolicy() {
        return StoragePolicy;
    }

    public void setStoragePolicy(String storagePolicy) {
        StoragePolicy = storagePolicy;
    }

    public String getStoragePolicyMode() {
        return StoragePolicyMode;
    }

    public void setStoragePolicyMode(String storagePolicyMode) {
        StoragePolicyMode = storagePolicyMode;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    /**
     * Returns the live collection, so adding to it changes this volume directly.
     */
    public Collection<RequestCustomProperty> getCustomProperties() {
        return CustomProperties;
    }

    public void setCustomProperties(Collection<RequestCustomProperty> customProperties) {
        CustomProperties = customProperties;
    }
}

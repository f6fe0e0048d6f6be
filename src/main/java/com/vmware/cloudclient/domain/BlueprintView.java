/*
 * Holds minimum and maximum bounds for CPU, memory, storage and lease days, plus an operating cost
 * string, on top of what CatalogFormView carries. Each bound is a boxed Integer, so a value never
 * set stays null rather than zero, and callers must check for null before unboxing. It is a plain
 * bean: every getter returns the field as stored, and no setter checks that a minimum stays at or
 * below its maximum.
 */
package com.vmware.cloudclient.domain;

import java.io.Serializable;

/**
 * An overview of details of interest to users when viewing a blueprint/catalog service/catalog item
 */
public class BlueprintView extends CatalogFormView implements Serializable {
    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 3197589904641593083L;
    private Integer MinCpu;
    private Integer MaxCpu;
    private Integer MinMemory;
    private Integer MaxMemory;
    private Integer MinStorage;
    private Integer MaxStorage;
    private Integer MinLeaseDays;
    private Integer MaxLeaseDays;
    /**
     * Kept as text, so this class imposes no number or currency format on the cost.
     */
    private String OperatingCost;

    public Integer getMinCpu() {
        return MinCpu;
    }

    public void setMinCpu(Integer minCpu) {
        MinCpu = minCpu;
    }

    public Integer getMaxCpu() {
        return MaxCpu;
    }

    public void setMaxCpu(Integer maxCpu) {
        MaxCpu = maxCpu;
    }

    public Integer getMinMemory() {
        return MinMemory;
    }

    public void setMinMemory(Integer minMemory) {
        MinMemory = minMemory;
    }

    public Integer getMaxMemory() {
        return MaxMemory;
    }

    public void setMaxMemory(Integer maxMemory) {
        MaxMemory = maxMemory;
    }

    public Integer getMinStorage() {
        return MinStorage;
    }

    public void setMinStorage(Integer minStorage) {
        MinStorage = minStorage;
    }

    public Integer getMaxStorage() {
        return MaxStorage;
    }

    public void setMaxStorage(Integer maxStorage) {
        MaxStorage = maxStorage;
    }

    public Integer getMinLeaseDays() {
        return MinLeaseDays;
    }

    public void setMinLeaseDays(Integer minLeaseDays) {
        MinLeaseDays = minLeaseDays;
    }

    public Integer getMaxLeaseDays() {
        return MaxLeaseDays;
    }

    public void setMaxLeaseDays(Integer maxLeaseDays) {
        MaxLeaseDays = maxLeaseDays;
    }

    public String getOperatingCost() {
        return OperatingCost;
    }

    public void setOperatingCost(String operatingCost) {
        OperatingCost = operatingCost;
    }
}

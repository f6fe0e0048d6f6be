/*
 * Holds a catalog entry's id, name, description and properties in plain mutable fields. No setter
 * checks its value, so any of them may be null.
 */
package com.vmware.cloudclient.domain;

import java.util.Collection;

/**
 * What every view of a catalog entry shows: its id, name, description and properties.
 */
public class CatalogFormView {

    private String Id;
    private String Name;
    private String Description;
    /**
     * The setter stores the caller's collection itself, not a copy, so later changes to it show
     * through the getter.
     */
    private Collection<CatalogProperty> CatalogProperties;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Collection<CatalogProperty> getCatalogProperties() {
        return CatalogProperties;
    }

    public void setCatalogProperties(Collection<CatalogProperty> catalogProperties) {
        CatalogProperties = catalogProperties;
    }
}

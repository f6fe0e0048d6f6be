/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A catalog service: a group of catalog items. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {
    private String id;
    private String name;
    private String description;
    private String iconId;
    private Status status;
    private CatalogOrganizationReference organization;
    private CatalogPrincipal owner;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public CatalogOrganizationReference getOrganization() {
        return organization;
    }

    public void setOrganization(CatalogOrganizationReference organization) {
        this.organization = organization;
    }

    public CatalogPrincipal getOwner() {
        return owner;
    }

    public void setOwner(CatalogPrincipal owner) {
        this.owner = owner;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entitlement {
    private String id;
    private String name;
    private String description;
    private EntitlementStatus status;
    private CatalogOrganizationReference organization;
    private List<CatalogPrincipal> principals = new ArrayList<CatalogPrincipal>();
    private List<EntitledService> entitledServices = new ArrayList<EntitledService>();
    private List<EntitledCatalogItem> entitledCatalogItems = new ArrayList<EntitledCatalogItem>();
    private List<EntitledResourceOperation> entitledResourceOperations = new ArrayList<EntitledResourceOperation>();
    private boolean allUsers;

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

    public EntitlementStatus getStatus() {
        return status;
    }

    public void setStatus(EntitlementStatus status) {
        this.status = status;
    }

    public CatalogOrganizationReference getOrganization() {
        return organization;
    }

    public void setOrganization(CatalogOrganizationReference organization) {
        this.organization = organization;
    }

    public List<CatalogPrincipal> getPrincipals() {
        return principals;
    }

    public void setPrincipals(List<CatalogPrincipal> principals) {
        this.principals = principals;
    }

    public List<EntitledService> getEntitledServices() {
        return entitledServices;
    }

    public void setEntitledServices(List<EntitledService> entitledServices) {
        this.entitledServices = entitledServices;
    }

    public List<EntitledCatalogItem> getEntitledCatalogItems() {
        return entitledCatalogItems;
    }

    public void setEntitledCatalogItems(List<EntitledCatalogItem> entitledCatalogItems) {
        this.entitledCatalogItems = entitledCatalogItems;
    }

    public List<EntitledResourceOperation> getEntitledResourceOperations() {
        return entitledResourceOperations;
    }

    public void setEntitledResourceOperations(List<EntitledResourceOperation> entitledResourceOperations) {
        this.entitledResourceOperations = entitledResourceOperations;
    }

    /** Whether every user of the business group is entitled (the principals then do not matter). */
    public boolean isAllUsers() {
        return allUsers;
    }

    public void setAllUsers(boolean allUsers) {
        this.allUsers = allUsers;
    }
}

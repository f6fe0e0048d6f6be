/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogItem {
    private String id;
    private String name;
    private String description;
    private String status;
    private CatalogOrganizationReference organization;
    private LabelledReference catalogItemTypeRef;
    private ProviderBinding providerBinding;
    private LabelledReference serviceRef;
    private String iconId;
    private Date dateCreated;
    private Date lastUpdatedDate;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CatalogOrganizationReference getOrganization() {
        return organization;
    }

    public void setOrganization(CatalogOrganizationReference organization) {
        this.organization = organization;
    }

    public LabelledReference getCatalogItemTypeRef() {
        return catalogItemTypeRef;
    }

    public void setCatalogItemTypeRef(LabelledReference catalogItemTypeRef) {
        this.catalogItemTypeRef = catalogItemTypeRef;
    }

    public ProviderBinding getProviderBinding() {
        return providerBinding;
    }

    public void setProviderBinding(ProviderBinding providerBinding) {
        this.providerBinding = providerBinding;
    }

    public LabelledReference getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(LabelledReference serviceRef) {
        this.serviceRef = serviceRef;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}

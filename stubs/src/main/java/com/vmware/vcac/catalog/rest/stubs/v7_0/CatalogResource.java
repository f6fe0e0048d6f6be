/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs.v7_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.catalog.rest.stubs.CatalogPrincipal;
import com.vmware.vcac.catalog.rest.stubs.Lease;
import com.vmware.vcac.catalog.rest.stubs.ProviderBinding;
import com.vmware.vcac.platform.rest.data.LabelledReference;

/** A provisioned resource (machine, deployment, ...). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String status;
    private LabelledReference resourceTypeRef;
    private LabelledReference catalogItem;
    private String requestId;
    private ProviderBinding providerBinding;
    private CatalogOrganizationReference organization;
    private List<CatalogPrincipal> owners = new ArrayList<CatalogPrincipal>();
    private LabelledReference parentResourceRef;
    private Lease lease;
    private Date dateCreated;
    private Date lastUpdated;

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

    public LabelledReference getResourceTypeRef() {
        return resourceTypeRef;
    }

    public void setResourceTypeRef(LabelledReference resourceTypeRef) {
        this.resourceTypeRef = resourceTypeRef;
    }

    public LabelledReference getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(LabelledReference catalogItem) {
        this.catalogItem = catalogItem;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public ProviderBinding getProviderBinding() {
        return providerBinding;
    }

    public void setProviderBinding(ProviderBinding providerBinding) {
        this.providerBinding = providerBinding;
    }

    public CatalogOrganizationReference getOrganization() {
        return organization;
    }

    public void setOrganization(CatalogOrganizationReference organization) {
        this.organization = organization;
    }

    public List<CatalogPrincipal> getOwners() {
        return owners;
    }

    public void setOwners(List<CatalogPrincipal> owners) {
        this.owners = owners;
    }

    public LabelledReference getParentResourceRef() {
        return parentResourceRef;
    }

    public void setParentResourceRef(LabelledReference parentResourceRef) {
        this.parentResourceRef = parentResourceRef;
    }

    public Lease getLease() {
        return lease;
    }

    public void setLease(Lease lease) {
        this.lease = lease;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}

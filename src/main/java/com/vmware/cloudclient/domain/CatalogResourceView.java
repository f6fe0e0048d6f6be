/*
 * Extends CatalogFormView with a resource's label, status, tenant, lease window, creation and
 * update times, and references to a parent resource, a provider binding and a request, all held as
 * strings. It is a plain bean with no checks: setters store the given value and getters return it
 * as stored, so nulls pass through, and nothing ensures LeaseStart comes before LeaseEnd.
 */
package com.vmware.cloudclient.domain;

import java.util.Date;

public class CatalogResourceView extends CatalogFormView {
	private String Label;
	private String Status;
	private Date DateCreated;
	private Date LastUpdated;
	private Date LeaseStart;
	private Date LeaseEnd;
	/**
	 * Tenant is kept as plain text, not as the Tenant stub type that Action takes.
	 */
	private String Tenant;
	private String ParentResourceId;
	private String ProviderBindingId;
	private String RequestId;
	private String ResourceType;

    /**
     * Date getters return the stored Date objects themselves, so mutating a returned Date changes
     * this view too.
     */
    public Date getDateCreated() {
        return DateCreated;
    }
    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }
    public Date getLastUpdated() {
        return LastUpdated;
    }
    public void setLastUpdated(Date lastUpdated) {
        LastUpdated = lastUpdated;
    }
    public Date getLeaseStart() {
        return LeaseStart;
    }
    public void setLeaseStart(Date leaseStart) {
        LeaseStart = leaseStart;
    }
    public Date getLeaseEnd() {
        return LeaseEnd;
    }
    public void setLeaseEnd(Date leaseEnd) {
        LeaseEnd = leaseEnd;
    }
    
    public String getTenant() {
        return Tenant;
    }
    public void setTenant(String tenantId) {
        Tenant = tenantId;
    }
    public String getParentResourceId() {
        return ParentResourceId;
    }
    public void setParentResourceId(String parentResourceId) {
        ParentResourceId = parentResourceId;
    }
    public String getLabel() {
        return Label;
    }
    public void setLabel(String label) {
        Label = label;
    }
    public String getStatus() {
        return Status;
    }
    public void setStatus(String status) {
        Status = status;
    }
    public String getProviderBindingId() {
        return ProviderBindingId;
    }
    public void setProviderBindingId(String providerId) {
        ProviderBindingId = providerId;
    }

    public String getRequestId() {
        return RequestId;
    }
    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getResourceType() {
        return ResourceType;
    }
    public void setResourceType(String resourceType) {
        ResourceType = resourceType;
    }
}

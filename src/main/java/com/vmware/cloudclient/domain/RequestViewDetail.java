/*
 * Holds the extra detail of a catalog request on top of the fields inherited from RequestView:
 * approval ids, lifecycle timestamps, phase, who asked and for whom, the submitted request data,
 * remaining retries and the owning organization. It is a plain mutable bean with no logic of its
 * own. Each setter stores the given reference as is, and each getter hands that same reference
 * back, so Date and Map values are shared with the caller rather than copied. Every field stays
 * null until its setter is called.
 */
package com.vmware.cloudclient.domain;

import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.Date;
import java.util.Map;

public class RequestViewDetail extends RequestView {

    /**
     * The two approval ids are plain strings; nothing here checks their format or whether they are
     * set.
     */
    private String PostApprovalId;
    private String PreApprovalId;

    /**
     * The five timestamps are independent fields; the class enforces no order between them, so any
     * of them may be null or set in any order.
     */
    private Date DateCreated;
    private Date DateSubmitted;
    private Date DateApproved;
    private Date DateCompleted;
    private Date LastUpdated;

    private String Phase;
    private String RequestedBy;
    private String RequestedFor;
    /**
     * Keyed by String with Literal values; because the map is held by reference, changes made
     * later through the map returned by getRequestData() show up in this object.
     */
    private Map<String, Literal> RequestData;

    /**
     * Boxed Long, so null means no value was set, which is distinct from zero; unboxing a null
     * value into a long throws NullPointerException.
     */
    private Long RetriesRemaining;
    private CatalogOrganizationReference Organization;

    public String getPostApprovalId() {
        return PostApprovalId;
    }

    public void setPostApprovalId(String postApprovalId) {
        this.PostApprovalId = postApprovalId;
    }

    public String getPreApprovalId() {
        return PreApprovalId;
    }

    public void setPreApprovalId(String preApprovalId) {
        this.PreApprovalId = preApprovalId;
    }

    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.DateCreated = dateCreated;
    }

    public Date getDateSubmitted() {
        return DateSubmitted;
    }

    public void setDateSubmitted(Date dateSubmitted) {
        this.DateSubmitted = dateSubmitted;
    }

    public Date getDateApproved() {
        return DateApproved;
    }

    public void setDateApproved(Date dateApproved) {
        this.DateApproved = dateApproved;
    }

    public Date getDateCompleted() {
        return DateCompleted;
    }

    public void setDateCompleted(Date dateCompleted) {
        this.DateCompleted = dateCompleted;
    }

    public Date getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.LastUpdated = lastUpdated;
    }

    public String getPhase() {
        return Phase;
    }

    public void setPhase(String phase) {
        this.Phase = phase;
    }

    public String getRequestedBy() {
        return RequestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.RequestedBy = requestedBy;
    }

    public String getRequestedFor() {
        return RequestedFor;
    }

    public void setRequestedFor(String requestedFor) {
        this.RequestedFor = requestedFor;
    }

    public Map<String, Literal> getRequestData() {
        return RequestData;
    }

    public void setRequestData(Map<String, Literal> requestData) {
        this.RequestData = requestData;
    }

    public Long getRetriesRemaining() {
        return RetriesRemaining;
    }

    public void setRetriesRemaining(Long retriesRemaining) {
        this.RetriesRemaining = retriesRemaining;
    }

    public CatalogOrganizationReference getOrganization() {
        return Organization;
    }

    public void setOrganization(CatalogOrganizationReference organization) {
        this.Organization = organization;
    }

}

/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

import com.vmware.vcac.platform.content.literals.LiteralMap;

/** A share of a compute resource set aside for a business group. */
public class Reservation {
    private String id;
    private String name;
    private String reservationTypeId;
    private String tenantId;
    private String subTenantId;
    private boolean enabled;
    private Integer priority;
    private String reservationPolicyId;
    private LiteralMap extensionData;
    private AlertPolicy alertPolicy;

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

    public String getReservationTypeId() {
        return reservationTypeId;
    }

    public void setReservationTypeId(String reservationTypeId) {
        this.reservationTypeId = reservationTypeId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getSubTenantId() {
        return subTenantId;
    }

    public void setSubTenantId(String subTenantId) {
        this.subTenantId = subTenantId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getReservationPolicyId() {
        return reservationPolicyId;
    }

    public void setReservationPolicyId(String reservationPolicyId) {
        this.reservationPolicyId = reservationPolicyId;
    }

    public LiteralMap getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(LiteralMap extensionData) {
        this.extensionData = extensionData;
    }

    public AlertPolicy getAlertPolicy() {
        return alertPolicy;
    }

    public void setAlertPolicy(AlertPolicy alertPolicy) {
        this.alertPolicy = alertPolicy;
    }
}

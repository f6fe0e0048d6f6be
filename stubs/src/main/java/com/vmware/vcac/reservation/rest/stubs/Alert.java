/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

/** An alert when the use of a resource passes a percentage. */
public class Alert {
    private Integer alertPercentLevel;
    private String referenceResourceId;

    public Integer getAlertPercentLevel() {
        return alertPercentLevel;
    }

    public void setAlertPercentLevel(Integer alertPercentLevel) {
        this.alertPercentLevel = alertPercentLevel;
    }

    public String getReferenceResourceId() {
        return referenceResourceId;
    }

    public void setReferenceResourceId(String referenceResourceId) {
        this.referenceResourceId = referenceResourceId;
    }
}

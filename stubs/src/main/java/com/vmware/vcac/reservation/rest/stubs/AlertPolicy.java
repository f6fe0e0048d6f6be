/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/** When and to whom a reservation's usage alerts are sent. */
public class AlertPolicy {
    private boolean enabled;
    private List<Alert> alerts = new ArrayList<Alert>();
    private boolean emailBgMgr;
    private Integer frequencyReminder;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public boolean isEmailBgMgr() {
        return emailBgMgr;
    }

    public void setEmailBgMgr(boolean emailBgMgr) {
        this.emailBgMgr = emailBgMgr;
    }

    public Integer getFrequencyReminder() {
        return frequencyReminder;
    }

    public void setFrequencyReminder(Integer frequencyReminder) {
        this.frequencyReminder = frequencyReminder;
    }
}

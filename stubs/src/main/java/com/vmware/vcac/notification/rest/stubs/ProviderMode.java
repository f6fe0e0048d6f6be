/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Whether a provider serves every tenant (global) or only its own. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderMode {
    private boolean global;

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.notification.rest.client.service;

import com.vmware.vcac.notification.rest.stubs.ProviderMode;

public final class ProviderModeFactory {
    private ProviderModeFactory() {
    }

    /** The mode of a provider that serves every tenant. */
    public static ProviderMode newGlobal() {
        ProviderMode mode = new ProviderMode();
        mode.setGlobal(true);
        return mode;
    }
}

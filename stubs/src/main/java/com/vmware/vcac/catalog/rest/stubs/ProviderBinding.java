/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

/** The provider's own id for a catalog object. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderBinding {
    private String bindingId;
    private LabelledReference providerRef;

    public String getBindingId() {
        return bindingId;
    }

    public void setBindingId(String bindingId) {
        this.bindingId = bindingId;
    }

    public LabelledReference getProviderRef() {
        return providerRef;
    }

    public void setProviderRef(LabelledReference providerRef) {
        this.providerRef = providerRef;
    }
}

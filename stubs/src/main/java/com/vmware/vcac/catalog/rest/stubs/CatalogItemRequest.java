/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.rest.data.LabelledReference;

/** A request to provision a catalog item. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogItemRequest extends Request {
    private LabelledReference catalogItemRef;

    public LabelledReference getCatalogItemRef() {
        return catalogItemRef;
    }

    public void setCatalogItemRef(LabelledReference catalogItemRef) {
        this.catalogItemRef = catalogItemRef;
    }
}

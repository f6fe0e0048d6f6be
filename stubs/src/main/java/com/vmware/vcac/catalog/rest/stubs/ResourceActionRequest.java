/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.rest.data.LabelledReference;

/** A request to run an action on a provisioned resource. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceActionRequest extends Request {
    private LabelledReference resourceRef;
    private LabelledReference resourceActionRef;
    private LiteralMap requestData;

    public LabelledReference getResourceRef() {
        return resourceRef;
    }

    public void setResourceRef(LabelledReference resourceRef) {
        this.resourceRef = resourceRef;
    }

    public LabelledReference getResourceActionRef() {
        return resourceActionRef;
    }

    public void setResourceActionRef(LabelledReference resourceActionRef) {
        this.resourceActionRef = resourceActionRef;
    }

    public LiteralMap getRequestData() {
        return requestData;
    }

    public void setRequestData(LiteralMap requestData) {
        this.requestData = requestData;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.endpointconfiguration.rest.stubs;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** A link of one endpoint to another, of an association type; other fields are kept as read. */
public class Association extends OtherFields {
    private String associationTypeInfoId;
    private String fromEndpointId;
    private String toEndpointId;

    public String getAssociationTypeInfoId() {
        return associationTypeInfoId;
    }

    public void setAssociationTypeInfoId(String associationTypeInfoId) {
        this.associationTypeInfoId = associationTypeInfoId;
    }

    public String getFromEndpointId() {
        return fromEndpointId;
    }

    public void setFromEndpointId(String fromEndpointId) {
        this.fromEndpointId = fromEndpointId;
    }

    public String getToEndpointId() {
        return toEndpointId;
    }

    public void setToEndpointId(String toEndpointId) {
        this.toEndpointId = toEndpointId;
    }
}

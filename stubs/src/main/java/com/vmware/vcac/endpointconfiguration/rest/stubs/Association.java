/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.endpointconfiguration.rest.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/** A link of one endpoint to another, of an association type; other fields are kept as read. */
public class Association {
    private String associationTypeInfoId;
    private String fromEndpointId;
    private String toEndpointId;
    private final Map<String, Object> other = new LinkedHashMap<String, Object>();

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

    @JsonAnyGetter
    public Map<String, Object> getOther() {
        return other;
    }

    @JsonAnySetter
    public void setOther(String name, Object value) {
        other.put(name, value);
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.componentregistry.rest.stubs;

import java.net.URI;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A service's endpoint as the component registry lists it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndPoint {
    private String id;
    private String url;
    private String serviceTypeId;
    private EndPointType endPointType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonIgnore
    public URI getURI() {
        return URI.create(url);
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public EndPointType getEndPointType() {
        return endPointType;
    }

    public void setEndPointType(EndPointType endPointType) {
        this.endPointType = endPointType;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EndPointType {
        private String typeId;

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }
}

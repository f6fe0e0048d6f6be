/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.componentregistry.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A service as the component registry lists it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInfo {
    private String id;
    private String name;
    private String serviceTypeId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }
}

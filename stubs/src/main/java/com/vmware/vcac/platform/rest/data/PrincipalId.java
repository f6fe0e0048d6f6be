/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A user or group as name and domain: {name, domain}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrincipalId {
    private String name;
    private String domain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}

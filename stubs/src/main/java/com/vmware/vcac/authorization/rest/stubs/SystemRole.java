/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authorization.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A role a principal holds, by its id. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemRole {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

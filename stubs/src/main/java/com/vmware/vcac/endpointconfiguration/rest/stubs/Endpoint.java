/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.endpointconfiguration.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** A configured endpoint (a server the automation server works with); other fields are kept as read. */
public class Endpoint extends OtherFields {
    private String id;
    private String name;
    private String description;
    private List<Association> associations = new ArrayList<Association>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Association> getAssociations() {
        return associations;
    }

    public void setAssociations(List<Association> associations) {
        this.associations = associations;
    }
}

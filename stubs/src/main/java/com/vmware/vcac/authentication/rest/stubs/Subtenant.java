/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/** A business group of a tenant, with its extension data and its roles. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subtenant {
    private String id;
    private String name;
    private String description;
    private String tenant;
    private LiteralMap extensionData = new LiteralMap();
    private List<SubtenantRole> subtenantRoles = new ArrayList<SubtenantRole>();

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

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public LiteralMap getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(LiteralMap extensionData) {
        this.extensionData = extensionData;
    }

    public List<SubtenantRole> getSubtenantRoles() {
        return subtenantRoles;
    }

    public void setSubtenantRoles(List<SubtenantRole> subtenantRoles) {
        this.subtenantRoles = subtenantRoles;
    }
}

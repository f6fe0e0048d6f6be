/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/** A named set of content items, by their ids. */
public class Package {
    private String id;
    private String name;
    private String description;
    private String tenantId;
    private String subtenantId;
    private List<String> contents = new ArrayList<String>();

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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getSubtenantId() {
        return subtenantId;
    }

    public void setSubtenantId(String subtenantId) {
        this.subtenantId = subtenantId;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}

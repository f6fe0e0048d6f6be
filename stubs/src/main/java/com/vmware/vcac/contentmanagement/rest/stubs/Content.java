/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** One content item: a blueprint, a property definition, an advanced service item and so on. */
public class Content {
    private String id;
    private String contentId;
    private String name;
    private String description;
    private String contentTypeId;
    private String tenantId;
    private String subtenantId;
    private List<String> dependencies = new ArrayList<String>();
    private Date createdDate;
    private Date lastUpdated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    public String getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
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

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}

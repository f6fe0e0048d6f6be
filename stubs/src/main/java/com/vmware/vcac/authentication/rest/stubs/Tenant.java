/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A tenant: {id, urlName, name, description, contactEmail}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tenant {
    private String id;
    private String urlName;
    private String name;
    private String description;
    private String contactEmail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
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

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }
}

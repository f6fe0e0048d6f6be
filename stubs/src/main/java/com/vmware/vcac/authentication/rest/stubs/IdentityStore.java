/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A tenant's directory of users, known by its domain. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityStore {
    private String name;
    private IdentityStoreType type;
    private String domain;
    private String alias;
    private String url;
    private String userNameDn;
    private String password;
    private String groupBaseSearchDn;
    private String userBaseSearchDn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdentityStoreType getType() {
        return type;
    }

    public void setType(IdentityStoreType type) {
        this.type = type;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserNameDn() {
        return userNameDn;
    }

    public void setUserNameDn(String userNameDn) {
        this.userNameDn = userNameDn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGroupBaseSearchDn() {
        return groupBaseSearchDn;
    }

    public void setGroupBaseSearchDn(String groupBaseSearchDn) {
        this.groupBaseSearchDn = groupBaseSearchDn;
    }

    public String getUserBaseSearchDn() {
        return userBaseSearchDn;
    }

    public void setUserBaseSearchDn(String userBaseSearchDn) {
        this.userBaseSearchDn = userBaseSearchDn;
    }
}

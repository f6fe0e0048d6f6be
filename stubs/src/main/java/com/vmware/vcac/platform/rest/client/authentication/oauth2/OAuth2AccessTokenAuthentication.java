/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.authentication.oauth2;

import java.io.Serializable;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

/** A bearer token handed out by the identity service. */
public class OAuth2AccessTokenAuthentication implements Authentication, Serializable {
    private static final long serialVersionUID = 1L;
    private final String accessToken;
    private final boolean valid;

    public OAuth2AccessTokenAuthentication(String accessToken) {
        this(accessToken, true);
    }

    public OAuth2AccessTokenAuthentication(String accessToken, boolean valid) {
        this.accessToken = accessToken;
        this.valid = valid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isValid() {
        return valid;
    }
}

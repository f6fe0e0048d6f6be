/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.authentication;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;

/** Adds the bearer token to requests sent with Apache's HttpClient. */
public class RequestAuthenticationInterceptor implements HttpRequestInterceptor {
    private final Authentication authentication;

    public RequestAuthenticationInterceptor(Authentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (authentication instanceof OAuth2AccessTokenAuthentication) {
            request.setHeader("Authorization", "Bearer " + ((OAuth2AccessTokenAuthentication) authentication).getAccessToken());
        }
    }
}

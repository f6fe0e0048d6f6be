/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.cafe.consumer;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;
import com.vmware.vcac.platform.security.SslCertificateTrust;

/** Signs a user in at the identity service and hands out clients of the server's services. */
public class ConsumerService {
    private final RestClientEndPointFactory restClientEndPointFactory;
    private Authentication userAuthentication;

    public ConsumerService(String baseUrl, SslCertificateTrust trust) {
        this(new RestClientEndPointFactory(baseUrl, trust));
    }

    public ConsumerService(RestClientEndPointFactory restClientEndPointFactory) {
        this.restClientEndPointFactory = restClientEndPointFactory;
    }

    /** Asks the identity service for a token; a wrong password is refused with a RestException. */
    public Authentication authenticate(String tenant, String username, String password) {
        Map<String, String> request = new HashMap<String, String>();
        request.put("username", username);
        request.put("password", password);
        request.put("tenant", tenant);
        JsonNode token = identity().postForObject("api/tokens", request, JsonNode.class);
        userAuthentication = new OAuth2AccessTokenAuthentication(token.path("id").asText());
        return userAuthentication;
    }

    /** Takes up a token handed out before; it is valid while the identity service knows it. */
    public Authentication authenticateWithToken(String token) {
        boolean valid;
        try {
            identity().headForHeaders("api/tokens/{token}", token);
            valid = true;
        } catch (org.springframework.web.client.HttpClientErrorException unknown) {
            valid = false;
        }
        userAuthentication = new OAuth2AccessTokenAuthentication(token, valid);
        return userAuthentication;
    }

    private RestClient identity() {
        return restClientEndPointFactory.getDefaultRestClientByEndPointType(RegistryCatalog.IDENTITY_SERVICE, null);
    }

    public boolean isAuthenticated() {
        return userAuthentication instanceof OAuth2AccessTokenAuthentication
                && ((OAuth2AccessTokenAuthentication) userAuthentication).isValid();
    }

    public Authentication getUserAuthentication() {
        return userAuthentication;
    }

    public RestClientEndPointFactory getRestClientEndPointFactory() {
        return restClientEndPointFactory;
    }

    public RestClient getRestClientByEndPointType(RegistryCatalog type) {
        return restClientEndPointFactory.getDefaultRestClientByEndPointType(type, userAuthentication);
    }

    public RestClient getDefaultRestClientForService(String serviceType) {
        return getRestClientByEndPointType(RegistryCatalog.forServiceType(serviceType));
    }
}

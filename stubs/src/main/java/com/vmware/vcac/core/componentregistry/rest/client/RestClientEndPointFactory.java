/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.security.SslCertificateTrust;

/** Makes the clients of one server's services and of its component registry. */
public class RestClientEndPointFactory {
    private final String baseUrl;
    private final SslCertificateTrust trust;

    public RestClientEndPointFactory(String baseUrl, SslCertificateTrust trust) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.trust = trust;
    }

    public RestClient getDefaultRestClientByEndPointType(RegistryCatalog type, Authentication authentication) {
        return new RestClient(baseUrl + type.getPath(), authentication, trust);
    }

    public RestClient getComponentRegistryRestClient(Authentication authentication) {
        return new RestClient(baseUrl + "component-registry", authentication, trust);
    }

    public ServiceLookup getServiceLookup(Authentication authentication) {
        return new ServiceLookup(getComponentRegistryRestClient(authentication));
    }

    public EndpointService getEndPointService(Authentication authentication) {
        return new EndpointService(getComponentRegistryRestClient(authentication));
    }
}

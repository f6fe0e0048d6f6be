/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.endpointconfiguration.rest.client.service;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.endpointconfiguration.rest.stubs.Endpoint;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The configured endpoints of the endpoint configuration service. */
public class EndpointService extends AbstractService {
    private static final String ENDPOINTS = "api/endpoints";

    public EndpointService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<Endpoint> getAllEndpoints(Pageable pageable) {
        return get(ENDPOINTS, pageable, new ParameterizedTypeReference<PagedResources<Endpoint>>() {
        });
    }

    /** Stores the endpoint; the answer is its address. */
    public URI createEndpoint(Endpoint endpoint) {
        return post(ENDPOINTS, endpoint);
    }

    public void deleteEndpoint(String id) {
        delete(ENDPOINTS + "/{id}", id);
    }
}

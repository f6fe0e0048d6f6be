/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpMethod;

import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The signed-in user's requests. */
public class ConsumerRequestService extends AbstractService {
    private static final String REQUESTS = "api/consumer/requests";

    public ConsumerRequestService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<Request> getRequests(Pageable pageable) {
        return get(REQUESTS, pageable, new ParameterizedTypeReference<PagedResources<Request>>() {
        });
    }

    public Request getRequest(String id) {
        return get(REQUESTS + "/{id}", Request.class, id);
    }

    /** The request at this address, as returned when it was created. */
    public Request getRequest(URI requestUri) {
        return getRestClient().getForObject(requestUri, Request.class);
    }

    /** Submits the request; the answer is its address. */
    public URI createRequest(Request request) {
        return post(REQUESTS, request);
    }

    public Page<CatalogResource> getResourcesProvisionedByRequest(URI requestUri, Pageable pageable) {
        PagedResources<CatalogResource> resources = getRestClient().exchange(
                pagedUri(requestUri + "/resources", pageable), HttpMethod.GET, null,
                new ParameterizedTypeReference<PagedResources<CatalogResource>>() {
                }).getBody();
        return new PageImpl<CatalogResource>(new java.util.ArrayList<CatalogResource>(resources.getContent()));
    }
}

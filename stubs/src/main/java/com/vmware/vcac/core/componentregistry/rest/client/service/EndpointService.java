/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.componentregistry.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The endpoints of the component registry. */
public class EndpointService extends AbstractService {
    public EndpointService(RestClient restClient) {
        super(restClient);
    }

    public EndPoint getEndPoint(String id) {
        return get("endpoints/{id}", EndPoint.class, id);
    }

    public PagedResources<EndPoint> getAllEndPoints(Pageable pageable) {
        return get("endpoints", pageable, new ParameterizedTypeReference<PagedResources<EndPoint>>() {
        });
    }

    public void updateEndPoint(EndPoint endPoint) {
        put("endpoints/{id}", endPoint, endPoint.getId());
    }
}

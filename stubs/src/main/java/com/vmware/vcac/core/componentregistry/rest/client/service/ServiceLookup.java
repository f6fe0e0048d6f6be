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

/** Finds the endpoints that the component registry lists for a type of service. */
public class ServiceLookup extends AbstractService {
    public ServiceLookup(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<EndPoint> getAllEndPointsForServiceType(Pageable pageable, String serviceTypeId) {
        return get("endpoints/servicetype/{serviceTypeId}", pageable,
                new ParameterizedTypeReference<PagedResources<EndPoint>>() {
                }, serviceTypeId);
    }
}

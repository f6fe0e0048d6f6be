/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.endpointconfiguration.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The kinds of endpoint, as the endpoint configuration service lists them. */
public class EndpointTypeService extends AbstractService {

    public EndpointTypeService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<EndpointType> getAllEndpointTypes(Pageable pageable) {
        return get("api/endpoint-types", pageable, new ParameterizedTypeReference<PagedResources<EndpointType>>() {
        });
    }
}

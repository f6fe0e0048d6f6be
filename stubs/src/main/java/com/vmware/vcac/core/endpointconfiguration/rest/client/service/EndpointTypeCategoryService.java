/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.endpointconfiguration.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.endpointconfiguration.rest.stubs.EndpointTypeCategory;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The groups of endpoint types, as the endpoint configuration service lists them. */
public class EndpointTypeCategoryService extends AbstractService {

    public EndpointTypeCategoryService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<EndpointTypeCategory> getAllEndpointTypeCategories(Pageable pageable) {
        return get("api/endpoint-type-categories", pageable, new ParameterizedTypeReference<PagedResources<EndpointTypeCategory>>() {
        });
    }
}

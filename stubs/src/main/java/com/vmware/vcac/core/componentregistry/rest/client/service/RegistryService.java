/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.core.componentregistry.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The services the component registry knows. */
public class RegistryService extends AbstractService {
    public RegistryService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ServiceInfo> getAllServices(Pageable pageable) {
        return get("services", pageable, new ParameterizedTypeReference<PagedResources<ServiceInfo>>() {
        });
    }
}

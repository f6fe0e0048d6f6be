/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.provider.rest.client.service.impl;

import java.net.URI;
import java.util.Collection;
import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.Service;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** Catalog services: the groups of catalog items. */
public class ServiceService extends AbstractService {
    private static final String SERVICES = "api/services";

    public ServiceService(RestClient restClient) {
        super(restClient);
    }

    public Collection<Service> getServices(Pageable pageable) {
        return get(SERVICES, pageable, new ParameterizedTypeReference<PagedResources<Service>>() {
        }).getContent();
    }

    public Service getService(UUID id) {
        return get(SERVICES + "/{id}", Service.class, id);
    }

    /** Stores a new service; the answer is its address. */
    public URI createService(Service service) {
        return post(SERVICES, service);
    }

    /** Stores the service under its id, replacing the one there. */
    public void createOrUpdateService(Service service) {
        put(SERVICES + "/{id}", service, service.getId());
    }
}

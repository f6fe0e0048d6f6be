/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.provider.rest.client.service.impl;

import com.vmware.vcac.catalog.rest.stubs.ProviderResource;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/** Resources as their provider holds them, by the provider's binding id. */
public class ResourceService extends AbstractService {
    private static final String RESOURCES = "api/provider/resources";

    public ResourceService(RestClient restClient) {
        super(restClient);
    }

    public ProviderResource getResource(String id, String bindingId) {
        return get(RESOURCES + "/{bindingId}?resourceId={id}", ProviderResource.class, bindingId, id);
    }

    public void createOrUpdateResource(String bindingId, ProviderResource resource) {
        put(RESOURCES + "/{bindingId}", resource, bindingId);
    }
}

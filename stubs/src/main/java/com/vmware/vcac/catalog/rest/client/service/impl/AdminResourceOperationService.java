/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import java.util.Collection;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.ResourceOperation;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The operations (actions) that resources of each type offer. */
public class AdminResourceOperationService extends AbstractService {

    public AdminResourceOperationService(RestClient restClient) {
        super(restClient);
    }

    public Collection<ResourceOperation> findResourceOperations(Pageable pageable) {
        return get("api/resourceOperations", pageable, new ParameterizedTypeReference<PagedResources<ResourceOperation>>() {
        }).getContent();
    }
}

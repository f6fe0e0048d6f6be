/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.composition.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.composition.rest.stubs.CompositeBlueprint;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The composition service's blueprints. */
public class CompositeBlueprintService extends AbstractService {
    public CompositeBlueprintService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<CompositeBlueprint> getBlueprintsWithContent(Pageable pageable) {
        return get("api/blueprints", pageable, new ParameterizedTypeReference<PagedResources<CompositeBlueprint>>() {
        });
    }

    public CompositeBlueprint getBlueprint(String id) {
        return get("api/blueprints/{id}", CompositeBlueprint.class, id);
    }

    public void deleteBlueprint(String id) {
        delete("api/blueprints/{id}", id);
    }
}

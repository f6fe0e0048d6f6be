/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import java.util.Collection;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;
import com.vmware.vcac.catalog.rest.stubs.v7_0.CatalogResource;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The resources (machines, deployments, ...) the signed-in user owns or manages. */
public class ConsumerResourceService extends AbstractService {
    private static final String RESOURCES = "api/consumer/resources";

    public ConsumerResourceService(RestClient restClient) {
        super(restClient);
    }

    /** One page of the resources; the flags ask for their operations and forms as well (not kept here). */
    public Collection<CatalogResource> getResourcesList(boolean withExtendedData, boolean withOperations,
            Pageable pageable) {
        return get(RESOURCES, pageable, new ParameterizedTypeReference<PagedResources<CatalogResource>>() {
        }).getContent();
    }

    public CatalogResource getResource(String id) {
        return get(RESOURCES + "/{id}", CatalogResource.class, id);
    }

    /** The actions the user may run on the resource now. */
    public Collection<ConsumerResourceOperation> getAvailableOperations(String resourceId) {
        return get(RESOURCES + "/{id}/actions", new ParameterizedTypeReference<PagedResources<ConsumerResourceOperation>>() {
                }, resourceId).getContent();
    }

    /** The form of a request to run the action on the resource. */
    public Form getRequestForm(String resourceId, String actionId) {
        return get(RESOURCES + "/{id}/actions/{actionId}/forms/request", Form.class, resourceId, actionId);
    }

    /** The server's values for the request form's callback facets. */
    public ElementMetadataResponse getRequestFormElementMetadata(String resourceId, String actionId,
            ElementMetadataRequest request) {
        return post(RESOURCES + "/{id}/actions/{actionId}/forms/request/elements/metadata", request,
                ElementMetadataResponse.class, resourceId, actionId);
    }
}

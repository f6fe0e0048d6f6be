/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import java.net.URI;
import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.CatalogItemProvisioningRequest;
import com.vmware.vcac.catalog.rest.stubs.ConsumerEntitledCatalogItem;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The catalog items the signed-in user may request, and their provisioning requests. */
public class ConsumerEntitledCatalogItemService extends AbstractService {
    private static final String ITEMS = "api/consumer/entitledCatalogItems";

    public ConsumerEntitledCatalogItemService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ConsumerEntitledCatalogItem> getEntitledCatalogItems(Pageable pageable) {
        return get(ITEMS, pageable, new ParameterizedTypeReference<PagedResources<ConsumerEntitledCatalogItem>>() {
        });
    }

    public ConsumerEntitledCatalogItem getEntitledCatalogItem(UUID catalogItemId) {
        return get(ITEMS + "/{id}", ConsumerEntitledCatalogItem.class, catalogItemId);
    }

    /** The request the server proposes for the item in the business group, to be filled in and submitted. */
    public CatalogItemProvisioningRequest getTemplateCatalogItemProvisioningRequest(String catalogItemId,
            String businessGroupId, String requestedFor) {
        return get(ITEMS + "/{id}/requests/template?businessGroupId={businessGroupId}&requestedFor={requestedFor}",
                CatalogItemProvisioningRequest.class, catalogItemId, businessGroupId,
                requestedFor == null ? "" : requestedFor);
    }

    /** Submits the request; the answer is the new request's address. */
    public URI submitCatalogItemProvisionRequest(CatalogItemProvisioningRequest request) {
        return post(ITEMS + "/{id}/requests", request, request.getCatalogItemId());
    }
}

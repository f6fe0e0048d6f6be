/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** All catalog items of the tenant, as an administrator sees them. */
public class AdminCatalogItemService extends AbstractService {
    private static final String ITEMS = "api/catalogItems";

    public AdminCatalogItemService(RestClient restClient) {
        super(restClient);
    }

    /** The items that belong to no catalog service. */
    public PagedResources<CatalogItem> getCatalogItemsNotAssociatedWithAnyService(Pageable pageable) {
        return get(ITEMS + "/unassigned", pageable, new ParameterizedTypeReference<PagedResources<CatalogItem>>() {
        });
    }

    public CatalogItem getCatalogItem(String id) {
        return get(ITEMS + "/{id}", CatalogItem.class, id);
    }

    public void updateCatalogItem(CatalogItem catalogItem) {
        put(ITEMS + "/{id}", catalogItem, catalogItem.getId());
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/** Catalog items as the signed-in user requests them. */
public class ConsumerCatalogItemService extends AbstractService {

    public ConsumerCatalogItemService(RestClient restClient) {
        super(restClient);
    }

    /** The form to fill in to request the item for the business group. */
    public Form getRequestFormForCatalogItem(String catalogItemId, String subtenantRef) {
        return get("api/consumer/catalogItems/{id}/forms/request?businessGroupId={businessGroupId}", Form.class,
                catalogItemId, subtenantRef);
    }
}

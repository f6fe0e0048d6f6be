/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.provider.rest.client.service.impl;

import java.util.Base64;

import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.catalog.rest.stubs.Icon;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/** Icons as a provider stores them. */
public class IconService extends AbstractService {

    public IconService(RestClient restClient) {
        super(restClient);
    }

    /** Stores the image under the id (replacing an icon of that id). */
    public void createOrUpdateIcon(String id, String contentType, String tenant, String subtenant, byte[] image) {
        Icon icon = new Icon();
        icon.setId(id);
        icon.setFileName(id);
        icon.setContentType(contentType);
        icon.setImage(image == null ? null : Base64.getEncoder().encodeToString(image));
        CatalogOrganizationReference organization = new CatalogOrganizationReference();
        organization.setTenantRef(tenant);
        organization.setSubtenantRef(subtenant);
        icon.setOrganization(organization);
        post("api/provider/icons", icon);
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A catalog item with the business groups the user may request it for. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsumerEntitledCatalogItem {
    private CatalogItem catalogItem;
    private List<CatalogOrganizationReference> entitledOrganizations = new ArrayList<CatalogOrganizationReference>();

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    public List<CatalogOrganizationReference> getEntitledOrganizations() {
        return entitledOrganizations;
    }

    public void setEntitledOrganizations(List<CatalogOrganizationReference> entitledOrganizations) {
        this.entitledOrganizations = entitledOrganizations;
    }
}

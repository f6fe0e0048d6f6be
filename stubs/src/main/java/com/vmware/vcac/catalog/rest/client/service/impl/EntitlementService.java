/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.client.service.impl;

import java.net.URI;
import java.util.Collection;
import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.catalog.rest.stubs.Entitlement;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** Entitlements: which users of a business group may request which catalog items and services. */
public class EntitlementService extends AbstractService {
    private static final String ENTITLEMENTS = "api/entitlements";

    public EntitlementService(RestClient restClient) {
        super(restClient);
    }

    /** The tenant's entitlements. */
    public Collection<Entitlement> get(String tenant, Pageable pageable) {
        return get(ENTITLEMENTS + "?tenant={tenant}", pageable, new ParameterizedTypeReference<PagedResources<Entitlement>>() {
        }, tenant).getContent();
    }

    public Entitlement get(UUID id) {
        return get(ENTITLEMENTS + "/{id}", Entitlement.class, id);
    }

    /** Stores a new entitlement; the answer is its address. */
    public URI create(Entitlement entitlement) {
        return post(ENTITLEMENTS, entitlement);
    }

    public void update(Entitlement entitlement) {
        put(ENTITLEMENTS + "/{id}", entitlement, entitlement.getId());
    }

    public void delete(UUID id) {
        delete(ENTITLEMENTS + "/{id}", id);
    }
}

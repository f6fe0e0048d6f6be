/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.client.service;

import java.util.Collection;

import org.springframework.data.domain.Pageable;

import com.vmware.vcac.authentication.rest.stubs.IdentityStore;

/** A tenant's identity stores, known by their domain. */
public interface IdentityStoreClientService {
    void createIdentityStore(String tenantId, IdentityStore identityStore);

    void deleteIdentityStore(String tenantId, String domain);

    /** One page of the tenant's identity stores. */
    Collection<IdentityStore> getIdentityStores(String tenantId, Pageable pageable);
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.authentication.rest.client.service.impl;

import java.util.Collection;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.authentication.rest.client.service.IdentityStoreClientService;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

/** The identity stores at api/tenants/{tenant}/identitystores[/{domain}] of the identity service. */
public class IdentityStoreClientServiceImpl extends AbstractService implements IdentityStoreClientService {
    public IdentityStoreClientServiceImpl(RestClient restClient) {
        super(restClient);
    }

    @Override
    public void createIdentityStore(String tenantId, IdentityStore identityStore) {
        post("api/tenants/{tenant}/identitystores", identityStore, tenantId);
    }

    @Override
    public void deleteIdentityStore(String tenantId, String domain) {
        delete("api/tenants/{tenant}/identitystores/{domain}", tenantId, domain);
    }

    @Override
    public Collection<IdentityStore> getIdentityStores(String tenantId, Pageable pageable) {
        return get("api/tenants/{tenant}/identitystores", pageable,
                new ParameterizedTypeReference<PagedResources<IdentityStore>>() {
                }, tenantId).getContent();
    }
}

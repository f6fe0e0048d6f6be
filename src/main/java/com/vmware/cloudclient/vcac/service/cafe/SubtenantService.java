/*
 * Fetches one page of a tenant's subtenants through the client that getService returns for the
 * IDENTITY_SERVICE registry entry.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class SubtenantService extends AbstractCafeService {

    public Set<Subtenant> getSubtenants(String tenantId, Pageable pageable) {
        com.vmware.vcac.authentication.rest.client.service.SubtenantService subtenantService = this
                .getService(RegistryCatalog.IDENTITY_SERVICE, com.vmware.vcac.authentication.rest.client.service.SubtenantService.class);
        // The client's Set comes back as is, and any exception reaches the caller unwrapped.
        return subtenantService.getSubtenants(tenantId, pageable);
    }
}

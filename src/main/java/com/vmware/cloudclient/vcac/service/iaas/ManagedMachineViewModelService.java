/*
 * Fetches the IaaS managed-machine view model, which MachineService uses for resource usage and
 * owner, through the SSO session stored in the user's session. A new client is built on every
 * call, and an I/O failure is logged and turned into a null result.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import dynamicops.api.client.ApiClientSsoSession;
import dynamicops.api.client.ManagedMachinesClient;
import dynamicops.api.model.ManagedMachineViewModel;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ManagedMachineViewModelService extends AbstractWapiService {

    // Fields
    private static final Logger logger =
            LoggerFactory.getLogger(ManagedMachineViewModelService.class);

    @Autowired
    private VcacIaasInterface vcacClient; 

    // Methods
    public ManagedMachineViewModel getManagedMachineViewModel(String machineId) {
        // Relies on an IaaS SSO session having been stored under this key at login.
        ApiClientSsoSession sso = (ApiClientSsoSession) SessionInfo.GetSessionObject("IaaSSSOSession");
        ManagedMachinesClient client = new ManagedMachinesClient(sso.getApiEndpoint(), sso.getApiClientAuthentication());
        ManagedMachineViewModel managedMachine = null;

        try {
            // The id must be a UUID string; a malformed id makes UUID.fromString throw
            // IllegalArgumentException, which is not caught here.
            managedMachine = client.get(UUID.fromString(machineId));
        } catch (IOException e) {
            // The error is only logged; callers get null and must check for it, as MachineService
            // does.
            logger.error(e.getLocalizedMessage());
        }

        return managedMachine;
    }
}

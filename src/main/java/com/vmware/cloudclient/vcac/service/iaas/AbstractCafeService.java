package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;

public abstract class AbstractCafeService {

    /**
     * get the CafeEndpointHelper object stored in the session to work with the IaaS interface.
     *
     * @return The CafeEndpointHelper Object instance to work with.
     */
    protected CafeEndpointHelper getCafeInterface() {
        // Reads the object stored under CafeSSOSession. If it is not a CafeEndpointHelper, the
        // cast throws ClassCastException.
        return (CafeEndpointHelper) SessionInfo.GetSessionObject("CafeSSOSession");
    }
}

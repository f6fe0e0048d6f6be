package com.vmware.cloudclient.core.service;

import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

/**
 * The version of the vRA server of the current log-in.
 */
@Service
public class VersionService {

    /**
     * @return the version the identity service reports, or null when not logged in
     */
    public String getCafeVersion() {
        CafeEndpointHelper helper = CafeEndpointHelper.GetCafeInterface();
        if (helper == null) {
            return null;
        }
        JsonNode about = helper.getClientByEndpointType(RegistryCatalog.IDENTITY_SERVICE).getForObject("api/about", JsonNode.class);
        return about.path("productVersion").asText(null);
    }
}

/*
 * Lists and fetches IaaS network profiles with OData paging. Each call builds a fresh client: it
 * checks the Cafe server certificate first, then uses the stored IaaS SSO session's endpoint and
 * authentication. I/O errors are logged with the localized message and rethrown as
 * CloudClientException with the same message key.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;

import dynamicops.api.client.ApiClientSsoSession;
import dynamicops.api.client.ApiCollectionResult;
import dynamicops.api.client.IODataQueryable;
import dynamicops.api.client.NetworkProfilesClient;
import dynamicops.api.model.NetworkProfileViewModel;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class NetworkProfileService extends AbstractWapiService {
    // Fields
    private static final Logger logger =
                  LoggerFactory.getLogger(NetworkProfileService.class);

    // Methods
    private NetworkProfilesClient getNetworkProfilesClient() {
        // The certificate check runs before any request, so each list or get call on this service
        // checks the server again.
        String server = SessionInfo.GetSessionProperty("Cafe.Server");
        // Check the host for SSL certificate validity
        SSLCertificateService.checkCertificateFromService("vRealize Automation", server);

        logger.debug("NetworkProfileService getNetworkProfilesClient: [Host {} is trusted, success!]", server);

        // Needs the IaaS SSO session that login stored in the session.
        ApiClientSsoSession sso = (ApiClientSsoSession) SessionInfo.GetSessionObject("IaaSSSOSession");
        NetworkProfilesClient client = new NetworkProfilesClient(sso.getApiEndpoint(), sso.getApiClientAuthentication());

        return client;
    }

    /**
     * Treats the page number as 1-based: page 3 with size 20 skips 40 profiles and returns at most
     * 20.
     */
    public ApiCollectionResult<NetworkProfileViewModel> list(Pageable pageable) {
        try {
           IODataQueryable<NetworkProfileViewModel> queryable = getNetworkProfilesClient().get();
           queryable.skip((pageable.getPageNumber() - 1) * pageable.getPageSize());
           queryable.top(pageable.getPageSize());

           ApiCollectionResult<NetworkProfileViewModel> results = queryable.execute();
           return results;
        } catch (IOException e) {
           // The localized text goes to the log, while the exception carries only the message key
           // for later lookup.
           logger.error(Message.Instance.get("vra.iaas.network.profile.list.error"), e);
           throw new CloudClientException("vra.iaas.network.profile.list.error", new String[0]);
        }
    }

    /**
     * A malformed id makes UUID.fromString throw IllegalArgumentException outside the IOException
     * handling, so it is not turned into the not-found error.
     */
    public NetworkProfileViewModel get(String id) {
        try {
            return getNetworkProfilesClient().get(UUID.fromString(id));
        } catch (IOException e) {
            logger.error(Message.Instance.get("vra.iaas.network.profile.not.found.error"), e);
            throw new CloudClientException("vra.iaas.network.profile.not.found.error", new String[0]);
        }
    }
}

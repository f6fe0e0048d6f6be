/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.security.SslCertificateTrust;

import dynamicops.api.model.NetworkProfileViewModel;

/** The network profiles of the IaaS API: {api}/api/NetworkProfiles[/{id}]. */
public class NetworkProfilesClient {
    private static final String PATH = "api/NetworkProfiles";

    private final RestClient restClient;

    public NetworkProfilesClient(URI apiEndpoint, ApiClientAuthentication authentication) {
        this.restClient = new RestClient(apiEndpoint.toString(), authentication.getAuthentication(),
                SslCertificateTrust.ALWAYS_TRUST);
    }

    public IODataQueryable<NetworkProfileViewModel> get() {
        return new ODataQuery<NetworkProfileViewModel>(restClient, PATH, NetworkProfileViewModel.class);
    }

    public NetworkProfileViewModel get(UUID id) throws IOException {
        return ODataQuery.one(restClient, PATH, NetworkProfileViewModel.class, id);
    }
}

/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

import org.springframework.web.client.RestClientException;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.security.SslCertificateTrust;

import dynamicops.api.model.MultiMachineBlueprintViewModel;

/** The multi-machine blueprints of the IaaS API: {api}/api/MultiMachineBlueprints[/{id}]. */
public class MultiMachineBlueprintsClient {
    private static final String PATH = "api/MultiMachineBlueprints";

    private final RestClient restClient;

    public MultiMachineBlueprintsClient(URI apiEndpoint, ApiClientAuthentication authentication) {
        this.restClient = new RestClient(apiEndpoint.toString(), authentication.getAuthentication(),
                SslCertificateTrust.ALWAYS_TRUST);
    }

    public IODataQueryable<MultiMachineBlueprintViewModel> get() {
        return new ODataQuery<MultiMachineBlueprintViewModel>(restClient, PATH, MultiMachineBlueprintViewModel.class);
    }

    public MultiMachineBlueprintViewModel get(UUID id) throws IOException {
        return ODataQuery.one(restClient, PATH, MultiMachineBlueprintViewModel.class, id);
    }

    public void delete(UUID id) throws IOException {
        try {
            restClient.delete(PATH + "/{id}", id);
        } catch (RestClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

import org.springframework.web.client.RestClientException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.security.SslCertificateTrust;

import dynamicops.api.model.ManagedMachineViewModel;

/** The machines the IaaS API manages: GET {api}/api/ManagedMachines/{id}, in PascalCase JSON. */
public class ManagedMachinesClient {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final RestClient restClient;

    public ManagedMachinesClient(URI apiEndpoint, ApiClientAuthentication authentication) {
        this.restClient = new RestClient(apiEndpoint.toString(), authentication.getAuthentication(),
                SslCertificateTrust.ALWAYS_TRUST);
    }

    /** The managed machine of this id; a failed call or answer is an IOException. */
    public ManagedMachineViewModel get(UUID id) throws IOException {
        try {
            return MAPPER.readValue(restClient.getForObject("api/ManagedMachines/{id}", String.class, id),
                    ManagedMachineViewModel.class);
        } catch (RestClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import java.net.URI;

import com.vmware.cafe.consumer.ConsumerService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;
import com.vmware.vcac.platform.security.SslCertificateTrust;

/** A signed-in session with the IaaS API that the component registry lists. */
public class ApiClientSsoSession {
    private final URI apiEndpoint;
    private final ApiClientAuthentication apiClientAuthentication;

    private ApiClientSsoSession(URI apiEndpoint, ApiClientAuthentication apiClientAuthentication) {
        this.apiEndpoint = apiEndpoint;
        this.apiClientAuthentication = apiClientAuthentication;
    }

    /** Signs in at the vRA server and finds its IaaS API; fails where the server has none. */
    public static ApiClientSsoSession create(String vraUrl, String user, String password, String tenant) {
        ConsumerService consumer = new ConsumerService(vraUrl, SslCertificateTrust.ALWAYS_TRUST);
        consumer.authenticate(tenant, user, password);
        EndPoint iaas = null;
        for (EndPoint endPoint : consumer.getRestClientEndPointFactory().getServiceLookup(consumer.getUserAuthentication())
                .getAllEndPointsForServiceType(RestClient.MAX_PAGE, RegistryCatalog.IAAS_SERVICE.getServiceTypeId())) {
            iaas = endPoint;
        }
        if (iaas == null) {
            throw new IllegalStateException("No IaaS API is registered at " + vraUrl);
        }
        return create(iaas, (OAuth2AccessTokenAuthentication) consumer.getUserAuthentication());
    }

    public static ApiClientSsoSession create(EndPoint endPoint, OAuth2AccessTokenAuthentication authentication) {
        return new ApiClientSsoSession(endPoint.getURI(), new ApiClientAuthentication(authentication));
    }

    public URI getApiEndpoint() {
        return apiEndpoint;
    }

    public ApiClientAuthentication getApiClientAuthentication() {
        return apiClientAuthentication;
    }
}

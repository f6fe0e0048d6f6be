/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

/** How the IaaS API clients prove who sends their requests. */
public class ApiClientAuthentication {
    private final Authentication authentication;

    public ApiClientAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public Authentication getAuthentication() {
        return authentication;
    }
}

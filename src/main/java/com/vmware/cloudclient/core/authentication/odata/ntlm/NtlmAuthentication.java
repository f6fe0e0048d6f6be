package com.vmware.cloudclient.core.authentication.odata.ntlm;

import com.vmware.cloudclient.core.authentication.SessionInfo;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.odata4j.consumer.ODataClientRequest;
import org.odata4j.consumer.behaviors.OClientBehavior;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NtlmAuthentication extends HTTPBasicAuthentication
{
    private Logger logger = LoggerFactory.getLogger(NtlmAuthentication.class);
    private static final long serialVersionUID = 7919519162409208832L;

    public static final String AUTH_TYPE = "NTLM";

    private final String domain;
    private final String workstation;
    private String tasks;
    private String identity;

    public NtlmAuthentication(String sessionMode, String username, String password, String workstation, String domain)
    {
        super(AUTH_TYPE, sessionMode, username, password);
        // A null workstation falls back to this machine's canonical host name.
        this.workstation = (workstation == null) ? getLocalHostname() : workstation;
        this.domain = domain;
        this.tasks = null;
        // domain is assigned first because the overridden getFullUsername reads it; with domain
        // CORP and user jdoe, identity becomes CORP\jdoe.
        this.identity = this.getFullUsername();
    }

    @Override
    public String[] getRawAuthProperties()
    {
        // Adds workstation and domain after the three basic properties, so indexes 3 and 4 return
        // them.
        return new String[] {getSessionMode(), getUsername(), getPassword(), workstation, domain};
    }

    /**
     * This code is to hijack the service call before sending it to the data layer 
     * and to possibly append the tasks and identity attributes to the request
     * header.
     */
    @Override
    public OClientBehavior makeCredentials()
    {
        // A new customizer is created per call. It reads tasks and identity through the outer
        // instance on each request, so a setTasks or setIdentity made after this call still
        // reaches later requests.
        return new HttpClientCustomizer()
        {
            @Override
            public ODataClientRequest transform(ODataClientRequest odcr)
            {
               if (getIdentity() != null)
                  odcr.header("Identity", getIdentity());

               if (getTasks() != null)
                  odcr.header("Tasks", getTasks());

               return odcr;
            }

            /**
             * Registers the NTLM scheme and the NTLM credentials on the HTTP client
             */
            @Override
            public void customize(AbstractHttpClient httpClient, URI targetUri)
            {
                httpClient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());               

                URI uri = targetUri;
                // A relative target URI has no host to scope the credentials to, so the session's
                // IaaS server is used instead.
                if (StringUtils.isEmpty(targetUri.getHost())) {
                    uri = getUriFromIaaSServer();
                }
                
                HttpHost targetHost = (uri == null) ? null : URIUtils.extractHost(uri);
                // With no resolvable host, no credentials are registered, though the NTLM scheme
                // and preference are still set.
                if (targetHost != null) {
                    Credentials credentials = new NTCredentials(getUsername(), getPassword(), workstation, domain);
                    // The scope matches the extracted host and port, so the credentials are
                    // offered only to that server.
                    AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());

                    httpClient.getCredentialsProvider().setCredentials(authScope, credentials);
                }

                final List<String> authPrefs = new ArrayList<String>(3);
                authPrefs.add(AUTH_TYPE);

                // Sets NTLM as the only entry of the client's target scheme preference list.
                httpClient.getParams().setParameter("http.auth.target-scheme-pref", authPrefs);
            }

            /**
             * In the case of model manager usage only:
             * Builds the model manager URI from the IaaS.Server session property when it holds a bare host name.
             * Ex. Converts iaas-server -> https://iaas-server/Repository/Data/ManagementModelEntities.svc
             * Sends back null if the property already starts with "http" or the URI cannot be built.
             */
            private URI getUriFromIaaSServer() {
                String IaaSServer = SessionInfo.GetSessionProperty("IaaS.Server");
                URI resolvedUri = null;
                // Only a value without a scheme is expanded into the full endpoint
                if(IaaSServer != null && IaaSServer.toLowerCase().startsWith("http") == false) {
                    IaaSServer = String.format("https://%s", IaaSServer);
                    
                    try {
                        URI repositoryBaseUrl = new URI(IaaSServer);
                        if (!repositoryBaseUrl.toString().endsWith("/Repository")) {
                            repositoryBaseUrl = new URI(repositoryBaseUrl + "/Repository");
                        }
                        resolvedUri = new URI(repositoryBaseUrl + "/Data/ManagementModelEntities.svc");
                    } catch (URISyntaxException e) {
                        // A malformed value is only logged; null is returned, and customize then
                        // registers no credentials.
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }
                
                return resolvedUri;
            }
        };
    }

    
    public String getTasks()
    {
       return tasks;
    }

    public String getIdentity()
    {
       return identity;
    }

    public static String getLocalHostname()
    {
       String hostname;
       try
       {
          InetAddress addr = InetAddress.getLocalHost();
          hostname = addr.getCanonicalHostName();
       }
       catch (UnknownHostException e)
       {
          // When the local host name cannot be resolved, the loopback address is used as the
          // workstation name.
          hostname = "127.0.0.1";
       }

       return hostname;
    }

    public String toString()
    {
       return getType() + ": username = " + getUsername() + ", password = ******" +
             ", domain = " + domain +
             ", workstation = " + workstation;
    }

    public String getFullUsername()
    {
       // Prefixes the domain and a backslash to the basic username; this is also the starting
       // identity.
       return domain + "\\" + super.getFullUsername();
    }

    public void setTasks(String tasks) {
        this.tasks = tasks;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}

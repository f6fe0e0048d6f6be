package com.vmware.cloudclient.core.authentication.odata.ntlm;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.vcac.platform.rest.jackson.jaxb.JaxbHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Authentication class for using NTLM authentication with HTTP Client.
 * Currently only being used for Model Manager communication.
 */
@Component
public class ModelManagerAuthentication {

    private static Logger logger = LoggerFactory.getLogger(ModelManagerAuthentication.class);
    public static final String MM_FORMAT_URL = "https://%s/Repository/Data/ManagementModelEntities.svc/%s";

    private static final HttpClientBuilder HTTP_CLIENT_BUILDER;
    private HttpClientContext httpContext = null;
    private HttpHost mmHost = null;

    static {
        // Shared client builder that accepts the certificates of the cloudclient trust store besides
        // those the JVM trusts; throws a "generic.error" exception if the SSL context cannot be created
        HttpClientBuilder cb = null;
        try {
            SSLContextBuilder builder = new SSLContextBuilder();
            builder.loadTrustMaterial(null, SSLCertificateService::isTrustedByTrustStore);
            SSLConnectionSocketFactory scsf = new SSLConnectionSocketFactory(builder.build());
            cb = HttpClients.custom().setSSLSocketFactory(scsf);
        } catch (Exception e) {
            logger.error("Error creating SSL Context and Connection Factory", e);
            throw new CloudClientException("generic.error");
        }
        HTTP_CLIENT_BUILDER = cb;
    }

    /**
     * Stores the target server and the NTLM credentials used for later requests.
     * @param server DNS/IP of the server (without protocol or port)
     * @param ntlmUsername Username, joined with the password as "username:password"
     * @param ntlmPassword Password
     */
    public void  authenticate(String server, String ntlmUsername, String ntlmPassword) {
        mmHost = new HttpHost(server, 443, "https");
        httpContext = HttpClientContext.create();

        // Build NTLM Credentials Object
        NTCredentials ntCredentials = new NTCredentials(ntlmUsername + ":" + ntlmPassword);
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(AuthScope.ANY, ntCredentials);
        httpContext.setCredentialsProvider(credentialsProvider);
    }

    /**
     * Checks to see if helper is authenticated
     * Returns "iaas.not.authenticated" exception if not authenticated
     */
    private void validateAuthentication() {
        if(mmHost == null || httpContext == null || httpContext.getCredentialsProvider() == null) {
            logger.warn("IaaS authentication not initialized. [mmHost={}] [httpContext={}]", mmHost, httpContext);
            throw new CloudClientException("iaas.not.authenticated");
        }
    }

    /**
     * Creates an httpPost object from a URI. It automatically inserts the hostname of the model manager server.
     * ex. params: "inventory/RegionalData" is transformed into
     *     POST url: "https://iaas.example/Repository/Data/ManagementModelEntities.svc/inventory/RegionalData"
     * @param uri model manager end point appended to the host. Can be generated from inventory service
     * @param postData post data that will be converted to a XML string
     * @throws CloudClientException if postData cannot be converted to XML or if unauthenticated
     * @return HttpPost object that can be executed by the execute method
     */
    public HttpPost createHttpPost(String uri, Object postData) {
        validateAuthentication();

        // Add host name and new uri path to the end point
        String destination = String.format(MM_FORMAT_URL, mmHost.getHostName(), uri);
        HttpPost post = new HttpPost(destination);

        // Convert the post data to an HTTP entity
        String postDataString = null;
        if(postData != null) {
            try {
                postDataString = JaxbHelper.getXml(postData);
                HttpEntity entity = new StringEntity(postDataString, Charsets.UTF_8);
                post.setEntity(entity);
            } catch (Exception e) {
                logger.error("Error when creating POST", e);
                throw new CloudClientException("generic.error");
            }
        }
        logger.debug("Created POST: [url={}]\n[postDataString={}]", destination, postDataString);
        return post;
    }

    /**
     * Executes a HTTPRequest to the model manager sever.
     * @param httpRequest httpPost/httpGet object created by the class (or a instance of AbstractHttpMessage)
     * @return response of the webservice call
     * @throws CloudClientException if the call fails with an I/O error
     */
    public String execute(HttpRequest httpRequest) {
        String output = null;
        try (CloseableHttpClient httpClient = HTTP_CLIENT_BUILDER.build();
             CloseableHttpResponse response = httpClient.execute(mmHost, httpRequest, httpContext);) {
            // Convert the output stream to string
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                logger.debug("Response Content-Type -> {}", entity.getContentType());
                InputStream contentStream = entity.getContent();
                output = IOUtils.toString(contentStream, Charsets.UTF_8);
                logger.debug("HttpRequest Successful! \n{}", output);
                IOUtils.closeQuietly(contentStream);
            }
        } catch (IOException e) {
            logger.error("Error when calling MM", e);
            throw new CloudClientException("generic.error");
        }
        return output;
    }

    /**
     * Clears the credentials stored by the helper. Does not clear the HTTP_CLIENT_BUILDER which will still be able
     * to handle future requests after calling authenticate again.
     */
    public void logout() {
        httpContext = null;
        mmHost = null;
    }
}

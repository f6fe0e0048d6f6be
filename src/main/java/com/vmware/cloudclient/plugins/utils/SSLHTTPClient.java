package com.vmware.cloudclient.plugins.utils;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;

/**
 * HTTP clients for HTTPS servers whose certificates the user accepted into the CloudClient trust
 * store (the certificate check itself runs before the request, in SSLCertificateService).
 */
@SuppressWarnings("deprecation")
public class SSLHTTPClient {

    /**
     * @return a client like the given one whose HTTPS connections trust the CloudClient trust store
     */
    public static HttpClient wrapClient(HttpClient base) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            SSLCertificateService.initTrustManager(context);
            SSLSocketFactory socketFactory = new SSLSocketFactory(context, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            ClientConnectionManager connectionManager = base.getConnectionManager();
            connectionManager.getSchemeRegistry().register(new Scheme("https", 443, socketFactory));
            return new DefaultHttpClient(connectionManager, base.getParams());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

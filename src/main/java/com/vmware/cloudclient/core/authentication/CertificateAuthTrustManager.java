/*
 * Wraps another X509TrustManager so that, after a TLS handshake, the caller can read the chain the
 * server sent from certificateChain, whatever the wrapped manager decided about it.
 */
package com.vmware.cloudclient.core.authentication;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Records the certificate chain a server presents, then lets the wrapped trust manager decide
 * whether it is trusted.
 */
public class CertificateAuthTrustManager implements X509TrustManager {
    private final X509TrustManager trustManager;
    /**
     * Null until the first server check, then replaced by the chain of each later check.
     */
    public X509Certificate[] certificateChain;

    public CertificateAuthTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The chain is stored before delegating, so it is still available when the wrapped manager
        // throws CertificateException for an untrusted server.
        this.certificateChain = chain;
        trustManager.checkServerTrusted(chain, authType);
    }
}

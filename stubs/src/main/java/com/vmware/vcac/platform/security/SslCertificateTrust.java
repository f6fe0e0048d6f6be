/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.security;

/** Whether a client accepts any certificate, or only those the JVM trusts. */
public enum SslCertificateTrust {
    ALWAYS_TRUST, REJECT_SELF_SIGNED_CERTS
}

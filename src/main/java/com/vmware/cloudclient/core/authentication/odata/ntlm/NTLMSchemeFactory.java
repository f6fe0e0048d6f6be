/*
 * Supplies the NTLM auth scheme for HttpClient: each request for one returns a new NTLMScheme over
 * a new JCIFSEngine, ignoring the given params.
 */
package com.vmware.cloudclient.core.authentication.odata.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory {
    public AuthScheme newInstance(final HttpParams params) {
        return new NTLMScheme(new JCIFSEngine());
    }
}

package com.vmware.cloudclient.core.authentication.odata.ntlm;

import java.net.URI;

import org.apache.http.impl.client.AbstractHttpClient;
import org.odata4j.consumer.behaviors.OClientBehavior;

/**
 * Allows for customization of the HTTP client. It can be implemented for
 * any OData consumer.
 * 
 */
public interface HttpClientCustomizer extends OClientBehavior {

    /**
     * Customize the service call before it is fired to the remote server.
     * 
     * @param httpClient
     *            the client instance
     * @param targetUri
     *            the target request URI
     */
    public void customize(AbstractHttpClient httpClient, URI targetUri);
}

/*
 * Exposes the headers of one HTTP request, the matching response's headers, and that response
 * itself.
 */
package com.vmware.cloudclient.vcac.service.cafe.rest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;

public interface CliHttpHeaderAccessor {
	public HttpHeaders getRequestHeaders();

	public HttpHeaders getResponseHeaders();

	public ClientHttpResponse getResponse();
}

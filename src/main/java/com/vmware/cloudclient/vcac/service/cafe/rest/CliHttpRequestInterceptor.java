/*
 * Snapshots the outgoing request headers, runs the request, then stores that snapshot with the
 * response in a new accessor that replaces the previous call's.
 */
package com.vmware.cloudclient.vcac.service.cafe.rest;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Records the request headers and the response of the call it intercepts.
 */
public class CliHttpRequestInterceptor implements ClientHttpRequestInterceptor {

	private CliHttpHeaderAccessor requestAccessor;

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body,
			ClientHttpRequestExecution execution) throws IOException {
		// The header map is copied before execute, so headers added to the request further down
		// the chain do not appear in the recorded set.
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.putAll(request.getHeaders());
		ClientHttpResponse response = execution.execute(request, body);
		requestAccessor = new DefaultCliHttpHeaderAccessor(requestHeaders, response);
		return response;
	}

	/**
	 * Returns null until a request has been intercepted.
	 */
	public CliHttpHeaderAccessor getRequestAccessor() {
		return requestAccessor;
	}
}

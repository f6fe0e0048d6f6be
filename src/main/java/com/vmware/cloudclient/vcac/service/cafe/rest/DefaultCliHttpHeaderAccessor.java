/*
 * Holds the request headers and response of one HTTP call and hands them out through the
 * header-accessor interface. Response headers are not stored separately; they are read from the
 * held response each time they are asked for.
 */
package com.vmware.cloudclient.vcac.service.cafe.rest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;

public final class DefaultCliHttpHeaderAccessor implements
		CliHttpHeaderAccessor {

	private final HttpHeaders requestHeaders;
	private final ClientHttpResponse response;

	/**
	 * 
	 * @param requestHeaders The headers sent with the request.
	 * @param response The response from the invocation
	 */
	public DefaultCliHttpHeaderAccessor(HttpHeaders requestHeaders,
			ClientHttpResponse response) {
		this.requestHeaders = requestHeaders;
		this.response = response;
	}

	@Override
	public HttpHeaders getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public HttpHeaders getResponseHeaders() {
		// Dereferences the stored response, so a null response given to the constructor fails here
		// rather than at construction.
		return response.getHeaders();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ClientHttpResponse getResponse() {
		return response;
	}

}

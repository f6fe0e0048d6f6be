/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * A client error whose body lists {errors: [{message, systemMessage}]} becomes a RestException
 * (several: a RestCompositeException); anything else is handled as Spring does.
 */
public class RestErrorHandler extends DefaultResponseErrorHandler {
    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        HttpStatus status = response.getStatusCode();
        byte[] body = StreamUtils.copyToByteArray(response.getBody());
        JsonNode errors = null;
        try {
            JsonNode tree = body.length == 0 ? null : RestClient.objectMapper().readTree(body);
            errors = tree == null ? null : tree.path("errors");
        } catch (IOException notJson) {
            // handled below
        }
        if (status.is4xxClientError() && errors != null && errors.size() > 0) {
            List<RestException> all = new ArrayList<RestException>();
            for (JsonNode error : errors) {
                all.add(new RestException(status, response.getStatusText(), error.path("message").asText(null),
                        error.path("systemMessage").asText(null)));
            }
            throw all.size() == 1 ? all.get(0) : new RestCompositeException(status, response.getStatusText(), all);
        }
        super.handleError(new BufferedResponse(response, body));
    }

    private static class BufferedResponse implements ClientHttpResponse {
        private final ClientHttpResponse response;
        private final byte[] body;

        BufferedResponse(ClientHttpResponse response, byte[] body) {
            this.response = response;
            this.body = body;
        }

        public HttpStatus getStatusCode() throws IOException {
            return response.getStatusCode();
        }

        public int getRawStatusCode() throws IOException {
            return response.getRawStatusCode();
        }

        public String getStatusText() throws IOException {
            return response.getStatusText();
        }

        public void close() {
            response.close();
        }

        public java.io.InputStream getBody() {
            return new java.io.ByteArrayInputStream(body);
        }

        public org.springframework.http.HttpHeaders getHeaders() {
            return response.getHeaders();
        }
    }
}

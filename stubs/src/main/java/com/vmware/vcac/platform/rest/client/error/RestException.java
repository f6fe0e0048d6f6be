/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.error;

import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/** An error the server reported: {code, message, systemMessage}. */
public class RestException extends HttpClientErrorException {
    private static final long serialVersionUID = 1L;
    private final String systemMessage;

    public RestException(HttpStatus status, String statusText, String message, String systemMessage) {
        super(status, statusText, message == null ? null : message.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        this.systemMessage = systemMessage;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    @Override
    public String getMessage() {
        String message = getResponseBodyAsString();
        return message.isEmpty() ? super.getMessage() : message;
    }
}

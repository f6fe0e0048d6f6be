/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.error;

import java.util.List;

import org.springframework.http.HttpStatus;

/** Several errors the server reported at once. */
public class RestCompositeException extends RestException {
    private static final long serialVersionUID = 1L;
    private final List<RestException> errors;

    public RestCompositeException(HttpStatus status, String statusText, List<RestException> errors) {
        super(status, statusText, errors.get(0).getMessage(), errors.get(0).getSystemMessage());
        this.errors = errors;
    }

    public List<RestException> getErrors() {
        return errors;
    }
}

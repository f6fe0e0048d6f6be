package com.vmware.cloudclient.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the "Errors" list that the IaaS WAPI returns instead of a result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorDetail {

    @JsonProperty("Message")
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorDetail [Message=" + message + "]";
    }
}

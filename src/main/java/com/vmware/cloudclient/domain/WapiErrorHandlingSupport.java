package com.vmware.cloudclient.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Base of the items read from the IaaS WAPI. An answer that carries "Errors" keeps them here, and
 * they are written out again only when present, so the output layer reports them instead of an
 * empty item (see CustomColumnFormatter.checkErrors).
 */
public abstract class WapiErrorHandlingSupport {

    @JsonProperty("Errors")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ErrorDetail> errors;

}

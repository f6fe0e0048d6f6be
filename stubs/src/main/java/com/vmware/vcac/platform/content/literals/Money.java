/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Money extends MonetaryValue {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final double amount;
    @JsonProperty
    private final String currencyCode;

    @JsonCreator
    public Money(@JsonProperty("amount") double amount, @JsonProperty("currencyCode") String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /** A literal without one plain value gives itself. */
    @Override
    @JsonIgnore
    public Money getValue() {
        return this;
    }
}

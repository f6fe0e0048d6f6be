/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MoneyRange extends MonetaryValue {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final double min;
    @JsonProperty
    private final double max;
    @JsonProperty
    private final String currencyCode;

    @JsonCreator
    public MoneyRange(@JsonProperty("min") double min, @JsonProperty("max") double max,
            @JsonProperty("currencyCode") String currencyCode) {
        this.min = min;
        this.max = max;
        this.currencyCode = currencyCode;
    }

    /** A literal without one plain value gives itself. */
    @Override
    @JsonIgnore
    public MoneyRange getValue() {
        return this;
    }
}

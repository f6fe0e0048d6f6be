/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A cost per time span. */
public class MoneyTimeRate extends Literal {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final MonetaryValue cost;
    @JsonProperty
    private final TimeSpan basis;

    @JsonCreator
    public MoneyTimeRate(@JsonProperty("cost") MonetaryValue cost, @JsonProperty("basis") TimeSpan basis) {
        this.cost = cost;
        this.basis = basis;
    }

    /** A literal without one plain value gives itself. */
    @Override
    @JsonIgnore
    public MoneyTimeRate getValue() {
        return this;
    }
}

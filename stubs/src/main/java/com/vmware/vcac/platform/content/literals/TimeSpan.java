/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.vcac.platform.content.common.dates.TimeUnit;

public class TimeSpan extends Literal {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final TimeUnit unit;
    @JsonProperty
    private final long amount;

    @JsonCreator
    public TimeSpan(@JsonProperty("unit") TimeUnit unit, @JsonProperty("amount") long amount) {
        this.unit = unit;
        this.amount = amount;
    }

    /** A literal without one plain value gives itself. */
    @Override
    @JsonIgnore
    public TimeSpan getValue() {
        return this;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IntegerLiteral extends Literal {
    private static final long serialVersionUID = 1L;

    private final long value;

    @JsonCreator
    public IntegerLiteral(@JsonProperty("value") long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StringLiteral extends Literal {
    private static final long serialVersionUID = 1L;
    public static final StringLiteral EMPTY = new StringLiteral("");

    private final String value;

    @JsonCreator
    public StringLiteral(@JsonProperty("value") String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

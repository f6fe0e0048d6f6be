/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanLiteral extends Literal {
    private static final long serialVersionUID = 1L;
    public static final BooleanLiteral TRUE = new BooleanLiteral(true);
    public static final BooleanLiteral FALSE = new BooleanLiteral(false);

    private final boolean value;

    private BooleanLiteral(boolean value) {
        this.value = value;
    }

    @JsonCreator
    public static BooleanLiteral fromBoolean(@JsonProperty("value") boolean value) {
        return value ? TRUE : FALSE;
    }

    public Boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

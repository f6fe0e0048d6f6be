/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A value kept secret, such as a password. */
public class SecureStringLiteral extends Literal {
    private static final long serialVersionUID = 1L;
    public static final SecureStringLiteral EMPTY = new SecureStringLiteral("");

    private final String value;

    @JsonCreator
    public SecureStringLiteral(@JsonProperty("value") String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.literals;

import java.util.Date;

public final class LiteralUtil {
    private LiteralUtil() {
    }

    /**
     * The literal for a plain value: a literal stays as it is; a Boolean, whole number, other
     * number or Date gets its own kind; anything else becomes a string literal of its text.
     */
    public static Literal fromConstantValue(Object value) {
        if (value == null || value instanceof Literal) {
            return (Literal) value;
        }
        if (value instanceof Boolean) {
            return BooleanLiteral.fromBoolean((Boolean) value);
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return new IntegerLiteral(((Number) value).longValue());
        }
        if (value instanceof Number) {
            return new DecimalLiteral(((Number) value).doubleValue());
        }
        if (value instanceof Date) {
            return new DateTimeLiteral((Date) value);
        }
        return new StringLiteral(String.valueOf(value));
    }
}

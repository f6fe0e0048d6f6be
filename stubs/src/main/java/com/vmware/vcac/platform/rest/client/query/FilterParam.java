/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.client.query;

/** One OData filter expression, or a literal in one. */
public class FilterParam {
    private final String expression;

    private FilterParam(String expression) {
        this.expression = expression;
    }

    /** A string literal, its quotes doubled. */
    public static FilterParam string(String value) {
        return new FilterParam("'" + value.replace("'", "''") + "'");
    }

    public static FilterParam equal(String field, Object value) {
        return new FilterParam(field + " eq " + value);
    }

    public static FilterParam greaterThanOrEqual(String field, Object value) {
        return new FilterParam(field + " ge " + value);
    }

    public static FilterParam lessThanOrEqual(String field, Object value) {
        return new FilterParam(field + " le " + value);
    }

    public static FilterParam substringOf(String field, Object value) {
        return new FilterParam("substringof(" + value + "," + field + ")");
    }

    public static FilterParam startsWith(String field, Object value) {
        return new FilterParam("startswith(" + field + "," + value + ")");
    }

    @Override
    public String toString() {
        return expression;
    }
}

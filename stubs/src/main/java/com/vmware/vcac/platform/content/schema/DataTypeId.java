/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.content.schema;

/** The kinds of data a field holds. */
public enum DataTypeId {
    COMPLEX("complex"),
    ENTITY_REFERENCE("entityRef"),
    BOOLEAN("boolean"),
    DATE_TIME("dateTime"),
    DECIMAL("decimal"),
    INTEGER("integer"),
    MONEY("money"),
    MONEY_RANGE("moneyRange"),
    MONEY_TIME_RATE("moneyTimeRate"),
    TIME_SPAN("timeSpan"),
    SECURE_STRING("secureString"),
    STRING("string");

    private final String id;

    DataTypeId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

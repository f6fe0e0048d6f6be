/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A typed value. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = StringLiteral.class, name = "string"),
    @JsonSubTypes.Type(value = SecureStringLiteral.class, name = "secureString"),
    @JsonSubTypes.Type(value = BooleanLiteral.class, name = "boolean"),
    @JsonSubTypes.Type(value = IntegerLiteral.class, name = "integer"),
    @JsonSubTypes.Type(value = DecimalLiteral.class, name = "decimal"),
    @JsonSubTypes.Type(value = DateTimeLiteral.class, name = "dateTime"),
    @JsonSubTypes.Type(value = Money.class, name = "money"),
    @JsonSubTypes.Type(value = MoneyRange.class, name = "moneyRange"),
    @JsonSubTypes.Type(value = MoneyTimeRate.class, name = "moneyTimeRate"),
    @JsonSubTypes.Type(value = TimeSpan.class, name = "timeSpan"),
    @JsonSubTypes.Type(value = EntityReference.class, name = "entityRef"),
    @JsonSubTypes.Type(value = ComplexLiteral.class, name = "complex"),
    @JsonSubTypes.Type(value = MultipleLiteral.class, name = "multiple") })
public abstract class Literal implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The plain value (a String, Long, Boolean, ...). */
    public abstract Object getValue();
}

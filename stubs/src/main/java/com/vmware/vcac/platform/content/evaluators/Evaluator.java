/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.evaluators;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vmware.vcac.platform.content.literals.Literal;

/** Gives a facet's value: a constant, or a callback to the server ("type": "callback"). */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = Evaluator.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = Evaluator.class, name = "constant"),
    @JsonSubTypes.Type(value = CallbackEvaluator.class, name = "callback") })
public class Evaluator {
    private Literal constantValue;

    public Literal getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(Literal constantValue) {
        this.constantValue = constantValue;
    }

    @JsonIgnore
    public boolean isConstant() {
        return constantValue != null;
    }
}

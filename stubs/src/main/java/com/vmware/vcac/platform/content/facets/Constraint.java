/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/** A facet of a form element, whose value an evaluator gives. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = MandatoryConstraint.class, name = "mandatory"),
    @JsonSubTypes.Type(value = DefaultValueBehavior.class, name = "defaultValue"),
    @JsonSubTypes.Type(value = FixedValueConstraint.class, name = "fixedValue"),
    @JsonSubTypes.Type(value = MinValueConstraint.class, name = "minValue"),
    @JsonSubTypes.Type(value = ReadOnlyConstraint.class, name = "readOnly"),
    @JsonSubTypes.Type(value = VisibilityConstraint.class, name = "visible") })
public abstract class Constraint {
    private Evaluator value;

    public Evaluator getValue() {
        return value;
    }

    public void setValue(Evaluator value) {
        this.value = value;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A value of a complex class: named inner values. */
public class ComplexLiteral extends Literal {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    protected String classId;
    @JsonProperty
    protected String componentId;
    @JsonProperty
    protected String componentTypeId;
    @JsonProperty
    protected String typeFilter;
    @JsonProperty
    protected LiteralMap values = new LiteralMap();

    protected ComplexLiteral() {
    }

    public ComplexLiteral(String classId, String componentId, String componentTypeId, String typeFilter,
            LiteralMap values) {
        this.classId = classId;
        this.componentId = componentId;
        this.componentTypeId = componentTypeId;
        this.typeFilter = typeFilter;
        this.values = values == null ? new LiteralMap() : values;
    }

    /** The inner values. */
    @JsonIgnore
    public LiteralMap getValue() {
        return values;
    }
}

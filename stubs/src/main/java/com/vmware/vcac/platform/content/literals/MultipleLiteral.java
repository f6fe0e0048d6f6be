/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.vcac.platform.content.schema.DataTypeId;

/** Several values of one data type. */
public class MultipleLiteral extends Literal {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final List<Literal> values;
    @JsonProperty
    private final DataTypeId elementTypeId;

    @JsonCreator
    public MultipleLiteral(@JsonProperty("values") List<? extends Literal> values,
            @JsonProperty("elementTypeId") DataTypeId elementTypeId) {
        this.values = values == null ? new ArrayList<Literal>() : new ArrayList<Literal>(values);
        this.elementTypeId = elementTypeId;
    }

    @Override
    @JsonIgnore
    public List<Literal> getValue() {
        return values;
    }
}

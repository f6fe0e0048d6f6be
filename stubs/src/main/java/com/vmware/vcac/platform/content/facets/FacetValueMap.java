/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * The values of an element's facets, by kind of facet; in JSON {"defaultValue": literal,
 * "visible": literal, ...} with the names of the kinds of Constraint.
 */
public class FacetValueMap {
    private final Map<Class<? extends Constraint>, Literal> values = new LinkedHashMap<Class<? extends Constraint>, Literal>();

    public Literal get(Class<? extends Constraint> facet) {
        return values.get(facet);
    }

    public Map<Class<? extends Constraint>, Literal> asMap() {
        return Collections.unmodifiableMap(values);
    }

    /** The value of the facet of this kind's name; unknown kinds are skipped. */
    @JsonAnySetter
    @SuppressWarnings("unchecked")
    public void put(String facetName, Literal value) {
        for (JsonSubTypes.Type kind : Constraint.class.getAnnotation(JsonSubTypes.class).value()) {
            if (kind.name().equals(facetName)) {
                values.put((Class<? extends Constraint>) kind.value(), value);
            }
        }
    }
}

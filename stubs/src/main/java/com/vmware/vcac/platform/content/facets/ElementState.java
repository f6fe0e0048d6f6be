/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.facets;

import java.util.ArrayList;
import java.util.List;

/** The constraints (facets) on a form element. */
public class ElementState {
    private List<Constraint> facets = new ArrayList<Constraint>();

    public List<Constraint> getFacets() {
        return facets;
    }

    public void setFacets(List<Constraint> facets) {
        this.facets = facets;
    }

    /** The facet of exactly this class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Constraint> T getFacet(Class<T> type) {
        for (Constraint facet : facets) {
            if (facet.getClass() == type) {
                return (T) facet;
            }
        }
        return null;
    }
}

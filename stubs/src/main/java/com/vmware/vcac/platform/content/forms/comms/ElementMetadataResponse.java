/*
 * Stand-in for the automation server's REST client library (not available here): the request
 * for the facet values (metadata) of a form's elements that only the server can give, and the
 * answer.
 */
package com.vmware.vcac.platform.content.forms.comms;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.facets.FacetValueMap;

/** The facet values of the elements asked for: {elementUpdates: [{id, facetValues}]}. */
public class ElementMetadataResponse {
    private List<ElementUpdateEntry> elementUpdates = new ArrayList<ElementUpdateEntry>();

    public List<ElementUpdateEntry> getElementUpdates() {
        return elementUpdates;
    }

    public void setElementUpdates(List<ElementUpdateEntry> elementUpdates) {
        this.elementUpdates = elementUpdates;
    }

    /** One element's facet values. */
    public static class ElementUpdateEntry {
        private String id;
        private FacetValueMap facetValues;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public FacetValueMap getFacetValues() {
            return facetValues;
        }

        public void setFacetValues(FacetValueMap facetValues) {
            this.facetValues = facetValues;
        }
    }
}

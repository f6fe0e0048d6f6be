/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A reference to another object by id, with its label: {id, label}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelledReference {
    private String id;
    private String label;

    public LabelledReference() {
    }

    public LabelledReference(String id) {
        this.id = id;
    }

    public LabelledReference(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

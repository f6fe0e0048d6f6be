/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A reference to an entity of a class, by id (with the entity's label where known). */
public class EntityReference extends Literal {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String classId;
    @JsonProperty
    private String id;
    @JsonProperty
    private String label;

    private EntityReference() {
    }

    public EntityReference(String classId, String id) {
        this.classId = classId;
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return id;
    }

    /** A literal without one plain value gives itself. */
    @Override
    @JsonIgnore
    public EntityReference getValue() {
        return this;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): request
 * forms, their layout, fields and constraints.
 */
package com.vmware.vcac.platform.content.fields;

import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.schema.DataType;

/** A field of a form: its id, label, data type, facets and permissible values. */
public class FieldDefinition {
    private String id;
    private String label;
    private String description;
    private DataType dataType;
    private ElementState state;
    private PermissibleValueList permissibleValues;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public ElementState getState() {
        return state;
    }

    public void setState(ElementState state) {
        this.state = state;
    }

    public PermissibleValueList getPermissibleValues() {
        return permissibleValues;
    }

    public void setPermissibleValues(PermissibleValueList permissibleValues) {
        this.permissibleValues = permissibleValues;
    }
}

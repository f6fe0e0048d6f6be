/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

import com.vmware.vcac.platform.content.fields.PermissibleValueList;

/** One field of a schema. */
public class Field {
    private String id;
    private String label;
    private DataType dataType;
    private PermissibleValueList permissibleValues;
    private boolean multiValued;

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

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /** The values the field may take (static) or where to ask for them (dynamic); may be null. */
    public PermissibleValueList getPermissibleValues() {
        return permissibleValues;
    }

    public void setPermissibleValues(PermissibleValueList permissibleValues) {
        this.permissibleValues = permissibleValues;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }
}

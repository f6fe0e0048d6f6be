/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

/** A value of a class with its own schema. */
public class ComplexDataType extends DataType {
    private String classId;
    private Schema schema;
    private String componentId;
    private String componentTypeId;
    private String typeFilter;

    @Override
    public DataTypeId getTypeId() {
        return DataTypeId.COMPLEX;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentTypeId() {
        return componentTypeId;
    }

    public void setComponentTypeId(String componentTypeId) {
        this.componentTypeId = componentTypeId;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    public void setTypeFilter(String typeFilter) {
        this.typeFilter = typeFilter;
    }
}

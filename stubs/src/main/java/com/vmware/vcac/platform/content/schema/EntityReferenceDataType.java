/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

/** A reference to an entity of a class. */
public class EntityReferenceDataType extends DataType {
    private String classId;

    @Override
    public DataTypeId getTypeId() {
        return DataTypeId.ENTITY_REFERENCE;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}

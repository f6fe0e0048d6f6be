/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

public class PrimitiveDataType extends DataType {
    private DataTypeId typeId;

    @Override
    public DataTypeId getTypeId() {
        return typeId;
    }

    public void setTypeId(DataTypeId typeId) {
        this.typeId = typeId;
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): the schema
 * of a class of data (its fields, their data types and permissible values).
 */
package com.vmware.vcac.platform.content.schema;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** The data type of a field: primitive, complex (with its own schema) or a reference. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = PrimitiveDataType.class, name = "primitive"),
    @JsonSubTypes.Type(value = ComplexDataType.class, name = "complex"),
    @JsonSubTypes.Type(value = EntityReferenceDataType.class, name = "ref") })
public abstract class DataType {
    public abstract DataTypeId getTypeId();
}

/*
 * Stand-in for the automation server's REST client library (not available here): the values a
 * field may take.
 */
package com.vmware.vcac.platform.content.fields;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** The values a field may take: listed (static) or asked of the server (dynamic). */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = StaticPermissibleValueList.class, name = "static"),
    @JsonSubTypes.Type(value = DynamicPermissibleValueList.class, name = "dynamic") })
public abstract class PermissibleValueList {
}

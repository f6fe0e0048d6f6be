package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used to manipulate the output of schema field properties.
 * Non-private fields are auto detected, while "fieldIds", "typeId" and
 * "empty" are not rendered.
 *
 */
@JsonIgnoreProperties({"fieldIds", "typeId", "empty"})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NON_PRIVATE)
public class IgnorableSchemaPropertiesMixin {   
   
   
}

package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used to manipulate the output which is used to pass
 * to Form/Schema Renderers. The "facetsAsCollection" and "fields"
 * properties are not rendered.
 *
 */
@JsonIgnoreProperties({"facetsAsCollection", "fields"})
public abstract class IgnorableFormPropertiesMixin {   
   
   
}

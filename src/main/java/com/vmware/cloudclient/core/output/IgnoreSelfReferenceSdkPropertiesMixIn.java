package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used to manipulate the output which is used to pass
 * to HumanReadbleRenderers. It hides the "value" and "normalizedValue"
 * properties of the complex literal types so they are not repeated on output.
 *
 */
@JsonIgnoreProperties({"value", "normalizedValue"})
public abstract class IgnoreSelfReferenceSdkPropertiesMixIn {   
   
   
}

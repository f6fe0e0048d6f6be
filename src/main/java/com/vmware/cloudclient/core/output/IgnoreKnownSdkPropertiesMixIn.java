package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used to manipulate the output which is used to pass
 * to HumanReadbleRenderers. The "empty" property is not rendered.
 *
 */
@JsonIgnoreProperties("empty")
public abstract class IgnoreKnownSdkPropertiesMixIn {   
   
   
}

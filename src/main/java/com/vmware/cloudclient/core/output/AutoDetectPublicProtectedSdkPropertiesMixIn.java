package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used to manipulate the output which is used to pass
 * to HumanReadbleRenderers. Public and protected fields are auto detected,
 * while "value", "typeId" and "list" are removed.
 *
 */
@JsonIgnoreProperties({"value", "typeId", "list"})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PROTECTED_AND_PUBLIC)
public abstract class AutoDetectPublicProtectedSdkPropertiesMixIn {   
   
   
}

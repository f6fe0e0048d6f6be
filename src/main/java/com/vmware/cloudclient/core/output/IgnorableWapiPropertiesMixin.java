package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * This mixin is used when reading the IaaS WAPI view models: properties
 * that the models do not know are skipped.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class IgnorableWapiPropertiesMixin {   
   
   
}

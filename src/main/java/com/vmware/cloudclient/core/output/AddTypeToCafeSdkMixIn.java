package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 
 * This mixin adds a @type property to describe the type of the
 * json object.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class AddTypeToCafeSdkMixIn {   
   
   
}

package com.vmware.cloudclient.core.output;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Allows us to customize serialization (jackson) behavior on request (POJOs).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "@type")
@JsonIgnoreProperties({"callbacks"})
public abstract class RequestMixin {
}

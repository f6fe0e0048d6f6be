/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.jackson.jaxb;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vmware.vcac.platform.rest.client.RestClient;

/** Writes objects as the server's JSON. */
public class JsonHelper {
    public static String getJson(Object object) {
        try {
            return RestClient.objectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): the base of
 * its data classes that keep the JSON fields they do not name as they were read, so that what is
 * read can be sent back whole.
 */
package com.vmware.vcac.platform.rest.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

public abstract class OtherFields {
    private final Map<String, Object> other = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getOther() {
        return other;
    }

    @JsonAnySetter
    public void setOther(String name, Object value) {
        other.put(name, value);
    }
}

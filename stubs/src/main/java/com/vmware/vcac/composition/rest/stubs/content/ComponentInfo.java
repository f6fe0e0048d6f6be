/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.composition.rest.stubs.content;

import java.util.LinkedHashMap;
import java.util.Map;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** One component of a blueprint document: its type and its data; other fields are kept as read. */
public class ComponentInfo extends OtherFields {
    private String type;
    private Map<String, Object> data = new LinkedHashMap<String, Object>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}

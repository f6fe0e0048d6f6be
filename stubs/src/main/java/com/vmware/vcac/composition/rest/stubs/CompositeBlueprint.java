/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.composition.rest.stubs;

import com.vmware.vcac.platform.rest.data.OtherFields;

/** A composite blueprint of the composition service; other fields are kept as read. */
public class CompositeBlueprint extends OtherFields {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

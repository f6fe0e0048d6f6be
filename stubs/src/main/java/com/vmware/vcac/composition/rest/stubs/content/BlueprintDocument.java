/*
 * Stand-in for the automation server's REST client library (not available here): a composite
 * blueprint document of the composition service.
 */
package com.vmware.vcac.composition.rest.stubs.content;

public class BlueprintDocument {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

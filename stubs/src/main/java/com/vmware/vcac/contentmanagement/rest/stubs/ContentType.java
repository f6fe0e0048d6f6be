/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.contentmanagement.rest.stubs;

/** A kind of content. */
public class ContentType {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

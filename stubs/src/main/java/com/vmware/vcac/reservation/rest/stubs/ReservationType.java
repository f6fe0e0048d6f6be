/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

/** A kind of reservation, with the class id of its schema. */
public class ReservationType {
    private String id;
    private String schemaClassId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemaClassId() {
        return schemaClassId;
    }

    public void setSchemaClassId(String schemaClassId) {
        this.schemaClassId = schemaClassId;
    }
}

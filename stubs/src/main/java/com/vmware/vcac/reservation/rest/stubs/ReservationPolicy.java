/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

public class ReservationPolicy {
    private String id;
    private String name;
    private String description;
    private String reservationPolicyTypeId;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReservationPolicyTypeId() {
        return reservationPolicyTypeId;
    }

    public void setReservationPolicyTypeId(String reservationPolicyTypeId) {
        this.reservationPolicyTypeId = reservationPolicyTypeId;
    }
}

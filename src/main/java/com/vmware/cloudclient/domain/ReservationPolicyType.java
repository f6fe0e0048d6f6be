/*
 * Maps each reservation policy kind to its type id string, and toString returns that id in place
 * of the constant name.
 */
package com.vmware.cloudclient.domain;

public enum ReservationPolicyType {

    COMPUTE_RESOURCE("Infrastructure.Reservation.Policy.ComputeResource"), 
    STORAGE(         "Infrastructure.Reservation.Policy.Storage");
    
    private final String vraReservationPolicyType;

    private ReservationPolicyType(String reservationPolicyType) { 
        this.vraReservationPolicyType = reservationPolicyType; 
    }
    
    /**
     * Because of this override, name() and toString() return different values for each constant.
     */
    @Override
    public String toString() {
         return vraReservationPolicyType;
    }

}

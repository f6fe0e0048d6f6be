/*
 * Maps each supported reservation kind to its type id string, and toString returns that id rather
 * than the constant name.
 */
package com.vmware.cloudclient.domain;

public enum ReservationTypes {

    VSPHERE("Infrastructure.Reservation.Virtual.vSphere"),
    VCLOUD( "Infrastructure.Reservation.Cloud.vCloud");
    
    private final String id;

    private ReservationTypes(String reservationType) { 
        this.id = reservationType; 
    }
    
    @Override
    public String toString() {
         return id;
    }
}

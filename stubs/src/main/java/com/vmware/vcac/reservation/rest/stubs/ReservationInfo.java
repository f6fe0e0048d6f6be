/*
 * Stand-in for the automation server's REST client library (not available here): reservation
 * data as the reservation service sends and takes it.
 */
package com.vmware.vcac.reservation.rest.stubs;

import com.vmware.vcac.platform.content.literals.LiteralMap;

/** What a reservation has allocated (machines, memory, storage), as extension data. */
public class ReservationInfo {
    private String id;
    private LiteralMap extensionData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LiteralMap getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(LiteralMap extensionData) {
        this.extensionData = extensionData;
    }
}

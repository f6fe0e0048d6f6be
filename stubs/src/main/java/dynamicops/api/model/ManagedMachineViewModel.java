/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;

/** A machine that the IaaS server manages: its owner and performance. */
public class ManagedMachineViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ownerId;
    private PerformanceViewModel performanceInformation;

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public PerformanceViewModel getPerformanceInformation() {
        return performanceInformation;
    }

    public void setPerformanceInformation(PerformanceViewModel performanceInformation) {
        this.performanceInformation = performanceInformation;
    }
}

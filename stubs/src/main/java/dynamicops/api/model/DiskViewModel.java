/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A disk of a machine. */
public class DiskViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String externalId;
    private String deviceId;
    private String label;
    private int size;
    private String storagePath;
    private String reservationPolicy;
    private String reservationPolicyMode;
    private List<CustomPropertyInputModel> properties = new ArrayList<CustomPropertyInputModel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getReservationPolicy() {
        return reservationPolicy;
    }

    public void setReservationPolicy(String reservationPolicy) {
        this.reservationPolicy = reservationPolicy;
    }

    public String getReservationPolicyMode() {
        return reservationPolicyMode;
    }

    public void setReservationPolicyMode(String reservationPolicyMode) {
        this.reservationPolicyMode = reservationPolicyMode;
    }

    public List<CustomPropertyInputModel> getProperties() {
        return properties;
    }

    public void setProperties(List<CustomPropertyInputModel> properties) {
        this.properties = properties;
    }
}

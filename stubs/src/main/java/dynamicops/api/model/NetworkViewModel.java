/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A network adapter of a machine. */
public class NetworkViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String macAddress;
    private List<CustomPropertyInputModel> properties = new ArrayList<CustomPropertyInputModel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public List<CustomPropertyInputModel> getProperties() {
        return properties;
    }

    public void setProperties(List<CustomPropertyInputModel> properties) {
        this.properties = properties;
    }
}

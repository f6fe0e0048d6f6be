/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;

/** A machine's view model as the IaaS API returns it; so far only named by CloudMachineView. */
public class CustomPropertyInputModel implements Serializable {
    private static final long serialVersionUID = 1L;
}

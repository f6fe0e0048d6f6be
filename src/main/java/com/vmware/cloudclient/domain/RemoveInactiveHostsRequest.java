/*
 * Request body that JAXB writes and reads as a RemoveInactiveHostsRequest root holding DryRun and
 * HostName elements. Two shared constants cover the empty-host-name cases: one with dryRun true
 * and one with dryRun false. There are no setters, so values come from the constructor or from
 * unmarshalling.
 */
package com.vmware.cloudclient.domain;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * RemoveInactiveHostsRequest
 */
@XmlRootElement(name = "RemoveInactiveHostsRequest")
public class RemoveInactiveHostsRequest {
    public static final RemoveInactiveHostsRequest  LIST_ALL_INACTIVE_HOSTS = new RemoveInactiveHostsRequest(true, "");
    public static final RemoveInactiveHostsRequest  REMOVE_ALL_INACTIVE_HOSTS = new RemoveInactiveHostsRequest(false, "");

    /**
     * JAXB reads and writes these fields directly as the DryRun and HostName elements.
     */
    @XmlElement(name = "DryRun")
    private boolean dryRun = true;
    @XmlElement(name = "HostName")
    private String hostName = "";

    /**
     * JAXB needs a no-argument constructor to unmarshal.
     */
    public RemoveInactiveHostsRequest() {
    }

    /**
     * isList is stored as dryRun, so passing true builds the same kind of request as
     * LIST_ALL_INACTIVE_HOSTS, but for the given host name.
     */
    public RemoveInactiveHostsRequest(boolean isList, String hostName) {
        this.hostName = hostName;
        this.dryRun = isList;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public String getHostName() {
        return hostName;
    }

    @Override
    public String toString() {
        return String.format("RemoveInactiveHostsRequest: [dryRun=%s] [hostName=%s]", this.dryRun, this.hostName);
    }
}

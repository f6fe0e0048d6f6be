/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.catalog.rest.stubs;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** When a resource's lease starts and ends. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Lease {
    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}

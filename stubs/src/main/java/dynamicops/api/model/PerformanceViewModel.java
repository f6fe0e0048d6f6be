/*
 * Stand-in for the IaaS server's API client library (not available here).
 */
package dynamicops.api.model;

import java.io.Serializable;
import java.util.Date;

/** The average use of a machine's CPU, disk, memory and network, as last collected. */
public class PerformanceViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Double cpuUsageAverage;
    private Double diskUsageAverage;
    private Double memoryUsageAverage;
    private Double netUsageAverage;
    private Date lastCollectedTime;
    private Date performanceTimestamp;

    public Double getCpuUsageAverage() {
        return cpuUsageAverage;
    }

    public void setCpuUsageAverage(Double cpuUsageAverage) {
        this.cpuUsageAverage = cpuUsageAverage;
    }

    public Double getDiskUsageAverage() {
        return diskUsageAverage;
    }

    public void setDiskUsageAverage(Double diskUsageAverage) {
        this.diskUsageAverage = diskUsageAverage;
    }

    public Double getMemoryUsageAverage() {
        return memoryUsageAverage;
    }

    public void setMemoryUsageAverage(Double memoryUsageAverage) {
        this.memoryUsageAverage = memoryUsageAverage;
    }

    public Double getNetUsageAverage() {
        return netUsageAverage;
    }

    public void setNetUsageAverage(Double netUsageAverage) {
        this.netUsageAverage = netUsageAverage;
    }

    public Date getLastCollectedTime() {
        return lastCollectedTime;
    }

    public void setLastCollectedTime(Date lastCollectedTime) {
        this.lastCollectedTime = lastCollectedTime;
    }

    public Date getPerformanceTimestamp() {
        return performanceTimestamp;
    }

    public void setPerformanceTimestamp(Date performanceTimestamp) {
        this.performanceTimestamp = performanceTimestamp;
    }
}

/*
 * Carries the settings of one vSphere reservation in public fields with defaults: strings are
 * empty, enabled is true, priority is 1, and the size, count and machine type fields are zero.
 */
package com.vmware.cloudclient.domain;

public class VSphereReservation{
    
    public String id = "";
    public String reservationName = "";
    public boolean enabled = true;
    public int memorySizeMB = 0;
    public int storageSizeGB = 0;
    public int maxPowerOn = 0;
    public int maxCreate = 0;
    public int priority = 1;
    public boolean fileLevelCloningEnabled = false;
    public byte machineType = 0;
    public String hostID = "";
    public String hostName = "";
    public String groupID = "" ;
    public String groupName = "";

}

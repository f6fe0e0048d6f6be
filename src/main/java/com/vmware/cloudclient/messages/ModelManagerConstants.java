/*
 * Holds fixed string keys as public constants, each value the CamelCase form of its constant's
 * name; a blank line sets the first four apart from the rest.
 */
package com.vmware.cloudclient.messages;

public class ModelManagerConstants
{
	public static final String HOST_RESERVATION = "HostReservation";
	public static final String HOST_RESERVATIONS = "HostReservations";
	public static final String PROVISIONING_GROUP = "ProvisioningGroup";
	public static final String HOST_TO_STORAGE = "HostToStorage";

	public static final String RESERVATION_MEMORY_SIZE_MB = "ReservationMemorySizeMB";
    public static final String HOST_RESERVATION_NAME = "HostReservationName";
    public static final String STORAGE_PATH = "StoragePath";
    public static final String HOST_RESERVATION_TO_STORAGES = "HostReservationToStorages";
    public static final String VIRTUAL_MACHINE_PROPERTIES = "VirtualMachineProperties";
    public static final String EXTERNAL_REFERENCE_ID = "ExternalReferenceId";
    public static final String PROPERTY_NAME = "PropertyName";
    public static final String PROPERTY_VALUE = "PropertyValue";
    public static final String VIRTUAL_MACHINE = "VirtualMachine";
    public static final String VIRTUAL_MACHINE_NAME = "VirtualMachineName";
    /**
     * ID is upper case here and in HostID, HostReservationID and ManagementEndpointID, while
     * ExternalReferenceId above uses Id; Java string equality is case-sensitive, so keep the exact
     * casing when adding or matching keys.
     */
    public static final String VIRTUAL_MACHINE_ID = "VirtualMachineID";
    public static final String HOST_ID = "HostID";
    public static final String HOST_RESERVATION_ID = "HostReservationID";
    public static final String CLUSTER_HOST = "ClusterHost";
    public static final String MANAGEMENT_ENDPOINT = "ManagementEndpoint";
    public static final String MANAGEMENT_ENDPOINT_ID = "ManagementEndpointID";
    public static final String INVENTORY = "Inventory";
}

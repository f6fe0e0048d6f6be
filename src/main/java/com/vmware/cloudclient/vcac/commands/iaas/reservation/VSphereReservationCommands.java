/*
 * Lists, looks up and creates vSphere reservations through the IaaS OData interface returned by
 * the inherited GetOdataInterface. Listing turns each returned entity into a VSphereReservation
 * with the helper and serializes the whole list to JSON. Lookup by ID reads the reservation name
 * and its linked provisioning group straight from the entity and prints them. Creation resolves a
 * host and a provisioning group by name, fills a new reservation with their IDs plus fixed
 * defaults, and compares the ID the helper returns with the one it generated.
 */
package com.vmware.cloudclient.vcac.commands.iaas.reservation;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.domain.VSphereReservation;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.odata4j.core.ORelatedEntityLink;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class VSphereReservationCommands extends ODataNtlmAuthCommand {
	
    /**
     * The result is an empty string, not an empty JSON array, when the helper returns null. A
     * non-null but empty enumeration gives the JSON of an empty list.
     */
    public String getVsphereReservationList(
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format)
            throws Exception {
        	
		String jsonStr = "";
		IaaSHelper iaasHelp = GetOdataInterface();
		
		Enumerable<OEntity> reservationList = iaasHelp.getVsphereReservations();
		if(null != reservationList)
		{
			List<VSphereReservation> resList = new ArrayList<VSphereReservation>();
			for (OEntity reservation : reservationList)
			{
				// Each entity is converted by the helper, so the JSON field names come from
				// VSphereReservation rather than from the OData property names.
				VSphereReservation nRes = iaasHelp.getVSphereReservationFromODataEntity(reservation);
				resList.add(nRes);
			}
			jsonStr = JsonResponse.ToJson(resList);
		}
		return jsonStr;
	}
	
    public String getVsphereReservationByID(
    		@CliOption(key = {"id"}, mandatory = true, help = "Reservation ID") final String id,
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format)
            throws Exception {
        
    	IaaSHelper iaasHelp = GetOdataInterface();
    	
    	OEntity reservation = iaasHelp.getVsphereReservationById(id);
		if(null != reservation)
		{
			// The name comes from the HostReservationName property and the group from the entity's
			// ProvisioningGroup link. Both are printed to standard output, not returned.
			String name = reservation.getProperty("HostReservationName").getValue().toString();
			OEntity pGroup = reservation.getLink("ProvisioningGroup", ORelatedEntityLink.class).getRelatedEntity();
			String groupName = pGroup.getProperty("GroupName").getValue().toString();
			System.out.println("id=[" + id + "] name=[" + name + "] group=[" + groupName +"]");
		}
    	
        // The success message is returned whether or not a reservation with that ID was found.
        return Message.Instance.get("success");
    }
    
    public String createVsphereReservation(
    		 @CliOption(key = {"host"}, mandatory = true, help = "HostName") final String hostname,
    		 @CliOption(key = {"group"}, mandatory = true, help = "GroupName") final String groupname,
    		 @CliOption(key = {"name"}, mandatory = true, help = "Name of reservation to be created") final String reservationName,
    		 @CliOption(key = {"memoryMB"}, mandatory = true, help = "Memory reservation in MB") final int memoryMB,
    		 @CliOption(key = {"storageGB"}, mandatory = true, help = "Storage reservation in GB") final int storageGB,
    		 @CliOption(key = {"maxpoweron"}, mandatory = true, help = "0 for unlimited") final int maxPowerOn,
    		 @CliOption(key = {"maxcreate"}, mandatory = true, help = "0 for unlimited") final int maxCreate,
            @CliOption(key = { "export" }, mandatory = false, help = "Export to File") final ExportFile export,
            @CliOption(key = { "format" }, mandatory = false, help = "Format") final OutputFormat format)
            throws Exception {
        	
		String result = "";
		IaaSHelper iaasHelp = GetOdataInterface();
		
		// Both lookups run before the check. If either host or group is null, nothing is created
		// and the caller gets the empty string from the initial value.
		OEntity host = iaasHelp.getHostByName(hostname);
		OEntity group = iaasHelp.getProvisioningGroupByName(groupname);
		
		if(null != host && null != group)
		{
			VSphereReservation nRes = new VSphereReservation();
			// The client generates the ID as a random UUID so it can check the ID the helper hands
			// back.
			nRes.id = UUID.randomUUID().toString();
			nRes.reservationName = reservationName;
			nRes.enabled = true;
			nRes.memorySizeMB = memoryMB;
			nRes.storageSizeGB = storageGB;
			nRes.maxPowerOn = maxPowerOn;
			nRes.maxCreate = maxCreate;
			// Priority 1, file-level cloning off and machine type 3 are fixed for every
			// reservation made here, and enabled is always true. maxPowerOn and maxCreate pass
			// through unchanged; per the option help, 0 means unlimited.
			nRes.priority = 1;
			nRes.fileLevelCloningEnabled = false;
			nRes.machineType = 3;
			
			// The group and host IDs and names are taken from the looked-up entities'
			// GroupID/GroupName and HostID/HostName properties and stored as strings.
			nRes.groupID = group.getProperty("GroupID").getValue().toString();
			nRes.groupName = group.getProperty("GroupName").getValue().toString();
			nRes.hostID = host.getProperty("HostID").getValue().toString();
			nRes.hostName = host.getProperty("HostName").getValue().toString();
			
			String id = iaasHelp.createVsphereReservation(nRes);
			
			// The comparison ignores case, so an uppercase copy of the lowercase UUID string
			// generated above still counts as success. Any other returned ID yields the literal
			// "Error".
			if(id.equalsIgnoreCase(nRes.id))
			{
				result =  Message.Instance.get("success");
			}
			else
			{
				result = "Error";
			}
		}
        return result;
    }
}

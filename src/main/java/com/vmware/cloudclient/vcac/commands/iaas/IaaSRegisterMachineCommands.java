/*
 * Spring Shell commands that start or stop IaaS data collection and register existing virtual
 * machines, each working through a fresh IaaSHelper obtained from the inherited GetOdataInterface.
 * The data collection commands validate their input, ask the helper to start or stop collection,
 * and can block by polling the helper every 30 seconds until it reports the job finished. Both
 * registration commands follow the same path: resolve the VM entity, derive its storage ID from
 * its storage path and host, find or create a host storage reservation for that storage, then pass
 * everything to the helper's RegisterMachine with WhatIf.Execute. They differ in how the VM is
 * found and where the reservation and blueprint values come from.
 */
package com.vmware.cloudclient.vcac.commands.iaas;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.ODataSearchCriteria;
import com.vmware.cloudclient.plugins.utils.WhatIf;
import com.vmware.cloudclient.vcac.domain.BlueprintComponentItem;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.domain.MachineItem;
import com.vmware.cloudclient.vcac.domain.VirtualMachineTemplateItem;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;
import com.vmware.vcac.reservation.rest.stubs.Reservation;

import java.util.Arrays;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.odata4j.core.ORelatedEntityLink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class IaaSRegisterMachineCommands extends ODataNtlmAuthCommand {

    /**
     * Receives debug traces of command inputs and resolved IDs, plus error messages when a
     * registration lookup fails.
     */
    private static final Logger logger = LoggerFactory.getLogger(IaaSRegisterMachineCommands.class);

    /**
     * Argument for the "requires id or name" message, so the error names the kind of entity that
     * was missing.
     */
    private static final String COMPUTE_RESOURCE_TEXT = "computeresource";

    /**
     * These three constants are the option keys in ImportExistingMachine's annotations, so
     * changing a value changes the option name users type on the command line.
     */
    public static final String COMPOSITE_BLUEPRINT_ID_PARAM = "compositeBlueprintId";

    public static final String BLUEPRINT_COMPONENT_ID_PARAM = "componentId";

    public static final String NEW_DEPLOYMENT_NAME_PARAM = "deploymentName";

    /**
     * Resolves a host or cluster from either --name or --id, optionally limits collection to one
     * type, starts it, and optionally blocks until the helper reports it complete.
     */
    @CliCommand(value = "vra computeresource datacollection start", help = "Start datacollection on the specified cluster")
    public void StartDataCollectionOnCluster(
            @CliOption(key = "name", mandatory = false, help = "Provide a valid ID or name of a Cluster or Host")
            ComputeResourceItem computeResourceItem,

            @CliOption(key = "id", mandatory = false, help = "Provide a valid ID of a Cluster or Host")
            String id,

            @CliOption(key = "waitforcompletion", mandatory = true, help = "Wait till datacollection is complete? [Yes or No]")
            boolean waitForCompletion,

            @CliOption(key = "type", mandatory = false, help = "Only run this type of data collection (inventory, state, performance)")
            String typeOfDC,

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,

            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
            OutputFormat format)

            throws Exception {

        // A null item means --name was not given; the name is then null and the helper must rely
        // on the id.
        String name = null == computeResourceItem ? null : computeResourceItem.getName();
        // Either value alone is enough; when both are given, both are passed to the helper
        // unchanged.
        if ((null == name) && (null == id)) {
            throw new CloudClientException("vra.requires.entity.id.or.name", new String[] { COMPUTE_RESOURCE_TEXT });
        }

        IaaSHelper iaasHelp = GetOdataInterface();

        //datacollection type check
        if(null != typeOfDC && 0 < typeOfDC.length() )
        {
            // Lowercasing makes the check case-insensitive, and the lowercased value is what the
            // helper receives; for example, "State" becomes "state" and passes, while "disk"
            // fails.
            typeOfDC = typeOfDC.toLowerCase();
            if( !typeOfDC.equals("inventory") && !typeOfDC.equals("state") &&  !typeOfDC.equals("performance"))
            {
                // The message takes no parameters, hence the empty argument array.
                throw new CloudClientException("vra.computeresources.type.unsupported", new String[] {  });
            }
        }

        iaasHelp.startDataCollectionOnHost(name, id, typeOfDC);

        // The loop has no timeout or attempt limit, so it returns only when the helper reports
        // completion; an exception from the helper or an interrupted sleep ends the command with
        // that exception.
        if( true == waitForCompletion ) {
            boolean isComplete = false;
            while( false == isComplete ) {
                // The sleep comes before the first check, so even a fast collection keeps the
                // command waiting at least 30 seconds.
                Thread.sleep(30000);
                isComplete = iaasHelp.isDataCollectionOnHostCompleted(name, id, typeOfDC);
            }
        }
    }

    /**
     * Starts collection on an endpoint by name and, if asked, waits for it; it uses the same
     * polling scheme as the compute resource command but checks "running" rather than "completed".
     */
    @CliCommand(value = "vra endpoint datacollection start", help = "Start datacollection on the specified endpoint")
    public void startDataCollectionOnEndpoint(
            @CliOption(key = "endpointname", mandatory = true, help = "Provide a valid name of a Cluster or Host")
            String endpointName,

            @CliOption(key = "waitforcompletion", mandatory = true, help = "Wait till datacollection is complete? [Yes or No]")
            boolean waitForCompletion,

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,

            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
            OutputFormat format)
            throws Exception {

        IaaSHelper iaasHelp = GetOdataInterface();

        // endpointName is a mandatory option and is handed to the helper without any further
        // check.
        iaasHelp.startDataCollectionOnEndpoint(endpointName);

        if( true == waitForCompletion ) {
            boolean isComplete = false;
            while( false == isComplete ) {
                // Same 30 s polling as the compute resource command. This loop ends once
                // the collection is no longer running.
                Thread.sleep(30000);
                isComplete = !iaasHelp.isDataCollectionOnEndpointRunning(endpointName);
            }
        }

    }

    /**
     * Stops collection on a host or cluster chosen by --name or --id, with the same rule that at
     * least one must be given; it does not wait for the stop to take effect.
     */
    @CliCommand(value = "vra computeresource datacollection stop", help = "Stop datacollection on the specified cluster")
    public void StopDataCollectionOnCluster(
            @CliOption(key = "name", mandatory = false, help = "Provide a valid ID or name of a Cluster or Host")
            ComputeResourceItem computeResourceItem,

            @CliOption(key = "id", mandatory = false, help = "Provide a valid Id of a Cluster or Host")
            String id,

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,

            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
            OutputFormat format) throws CloudClientException,
            Exception {

        String name = null == computeResourceItem ? null : computeResourceItem.getName();
        if ((null == name) && (null == id)) {
            throw new CloudClientException("vra.requires.entity.id.or.name", new String[] { COMPUTE_RESOURCE_TEXT });
        }

        IaaSHelper iaasHelp = GetOdataInterface();

        iaasHelp.stopDataCollectionOnHost(name,id);

    }

    /**
     * Registers an unmanaged VM into a deployment built from the given composite blueprint and
     * component, using the chosen reservation and a storage reservation that is supplied by the
     * user, found, or created.
     */
    @CliCommand(value = "vra machines unmanaged register", help = "Register machine into the vRA Inventory")
    public String ImportExistingMachine(

            @CliOption(key = "owner", mandatory = true, help = "Enter Machine Owner")
            String owner,

            @CliOption(key = "blueprintid", mandatory = true, help = "Provide a valid Blueprint ID or name")
            VirtualMachineTemplateItem virtualMachineTemplateItem,

            @CliOption(key = COMPOSITE_BLUEPRINT_ID_PARAM, mandatory = true,
                    help = "Provide a valid Composite Blueprint ID or name")
            BlueprintDocument compositeBlueprint,

            @CliOption(key = BLUEPRINT_COMPONENT_ID_PARAM, mandatory = true,
                    help = "Provide a valid Component name within the "
                            + "selected composite blueprint")
            BlueprintComponentItem component,

            @CliOption(key = NEW_DEPLOYMENT_NAME_PARAM, mandatory = true,
                    help = "Provide a Deployment name")
            String deploymentName,

            @CliOption(key = "reservationid", mandatory = true, help = "Provide a valid Reservation ID or name")
            Reservation reservation,

            @CliOption(key = "hoststoragereservationid", mandatory = false, help = "Provide a valid ReservationToStorage ID, if left blank it will be dynamically found")
            String hoststoragereservationid,

            @CliOption(key = "vmid", mandatory = true, help = "Provide a vRA VirtualMachine ID (Guid) or name")
            MachineItem machineItem,

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,

            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
            OutputFormat format,

            @CliOption(key = "clusterName", mandatory = false, help = "Name of cluster machine resides on")
            String clusterName

            ) throws Exception {



        // This log call invokes getId or getName on every resolved option, so any of them being
        // null fails here, before the helper is created or anything is changed.
        logger.debug(
                "IaaS import request "
                        + "[owner: {}] [blueprintid: {}] [compositeBlueprintId: {}] [componentId: {}] [deploymentName: {}]"
                        + "[reservationid: {}] [hoststoragereservationid: {}] [vmid: {}] [export: {}]"
                        + " [format: {}] [clusterName: {}]",
                owner, virtualMachineTemplateItem.getId(), compositeBlueprint.getId(), component.getName(), deploymentName,
                reservation.getId(), hoststoragereservationid, machineItem.getId(), export, format, clusterName);

        IaaSHelper iaasHelp = GetOdataInterface();

        String hostID = "";
        String hostStorageReservationID = "";

        String storageID = "";
        String storagePath = "";

        // look up the VM entity for the machine item
        String machineItemId = machineItem.getId();
        // The VM is looked up by its VirtualMachineID key using the ID carried by the resolved
        // machine item; no match raises the "VM not found" error before anything is changed.
        OEntity vm = iaasHelp.GetEntityByUniqueKey("VirtualMachines", "VirtualMachineID", machineItemId);
        if ( null == vm ) {
            throw new CloudClientException(Message.Instance.get("vra.vm.not.found"), new String[0]);
        }


        // Each property read chains getValue().toString(), so a property whose value is null fails
        // with a NullPointerException rather than a CloudClientException.
        String vmName = vm.getProperty("VirtualMachineName").getValue().toString();

        hostID = vm.getProperty("HostID").getValue().toString();
        storagePath =  vm.getProperty("StoragePath").getValue().toString();

        String externalRefId = vm.getProperty("ExternalReferenceId").getValue().toString();
        // The storage ID comes from the VM's storage path resolved against its host, and it is the
        // key used to find or create the storage reservation below.
        storageID = iaasHelp.getStorageIDFromVMStoragePath(storagePath, hostID);

        String reservationId = reservation.getId();

        // Only null counts as "not supplied"; an empty string given on the command line is used as
        // the storage reservation ID as is.
        if ( hoststoragereservationid == null ) {
            hostStorageReservationID = iaasHelp.getHostStorageReservationForVM(reservationId, storageID);
            logger.debug("Obtained hostStorageReservationID {} for Reservation {}, Storage {}",
                    hostStorageReservationID, reservationId, storageID);
            // The helper signals "no storage reservation" with either null or an empty string, and
            // both lead to creating one for this reservation and storage pair.
            if ( null == hostStorageReservationID || 0 == hostStorageReservationID.length() ) {
                //create one
                hostStorageReservationID = iaasHelp.createHostStorageReservationForVM(reservationId, storageID);
            }
        } else {
            hostStorageReservationID = hoststoragereservationid;
        }

        logger.debug(
                "Requesting Register machine: [vmName: {}] [vmid: {}] [externalRefId: {}] "
                        + "[blueprintItemId: {}] [blueprintId: {}] [componentId: {}] [deploymentName: {}]"
                        +"[reservationId: {}] "
                        + "[hostStorageReservationID: {}] [owner: {}]",
         vmName , machineItemId , externalRefId , virtualMachineTemplateItem.getId(),
        compositeBlueprint.getId(), component.getName(), deploymentName, reservationId ,hostStorageReservationID , owner);

        // The owner is passed both as owner and as requesting user, the VM's name comes from the
        // OData entity rather than the CLI, and the helper's returned string becomes the command
        // output.
        return iaasHelp.RegisterMachine(vmName, machineItemId , externalRefId,
                virtualMachineTemplateItem.getId(), compositeBlueprint.getId(), component.getName(),
                deploymentName, reservationId, hostStorageReservationID, owner, owner, WhatIf.Execute);
    }

    /**
     * Registers a VM found by name and external reference ID, and moves it to the reservation that
     * belongs to the same provisioning group on the host and storage path where the VM now sits.
     */
    @CliCommand(value = "srm vra failover machine", help = "Register machine into the vRA Inventory")
    public String RegisterMachine(
            @CliOption(key = "name", mandatory = true, help = "Provide a valid Machine Name")
            String name,

            @CliOption(key = "moRef", mandatory = true, help = "Enter Managed Object Reference or unique vCAC ID")
            String moeRefId,

            @CliOption(key = "export", mandatory = false, help = "Provide a file to export all results")
            ExportFile export,

            @CliOption(key = "format", mandatory = false, help = "Supported formats include: TABLE, JSON, CSV")
            OutputFormat format,

            @CliOption(key = "clusterName", mandatory = false, help = "Name of cluster machine resides on")
            String clusterName

            ) throws Exception {

        String registerResult = "";
        String hostID = "";
        String vmID = "";
        String templateID = "";
        String groupID = "";
        String hostReservationID = "";
        String hostStorageReservationID = "";
        String owner = "";
        String requestingUser = "";

        String storageID = "";
        String storagePath = "";

        IaaSHelper iaasHelp = GetOdataInterface();

        // Both criteria go to the helper in a single search; how they are combined, and what the
        // false flag means, is decided by ODataSearchCriteria and the helper.
        ODataSearchCriteria crit1 = new ODataSearchCriteria("VirtualMachineName", name, false);
        ODataSearchCriteria crit2 = new ODataSearchCriteria("ExternalReferenceId", moeRefId, false);

        ODataSearchCriteria[] nlist = new ODataSearchCriteria[] { crit1, crit2 };
        OEntity vm = null;

        logger.debug("Searching for VM with name {} and ExternalReferenceId {}", name, moeRefId);
        Enumerable<OEntity> results = iaasHelp.searchEntityBySpecifiedFields("VirtualMachines", Arrays.asList(nlist));
        // Only the first result is kept; if several VMs match, the others are ignored, and which
        // one comes first depends on the helper's ordering.
        for (OEntity result : results) {
            vm = result;
            logger.debug("Found VM with name {} and ExternalReferenceId {}", name, moeRefId);
            break;
        }

        if ( null == vm ) {
            logger.error("Error encountered while registering machine. "
                    + "No machine found with name {} and ExternalReferenceId {}. "
                    + "No actions were performed.", name, moeRefId);
            throw new CloudClientException(Message.Instance.get("vra.vm.not.found"), new String[0]);
        }

        vmID = vm.getProperty("VirtualMachineID").getValue().toString();
        hostID = vm.getProperty("HostID").getValue().toString();
        storagePath =  vm.getProperty("StoragePath").getValue().toString();
        templateID = vm.getProperty("VirtualMachineTemplateID").getValue().toString();

        // The stored owner of the VM also serves as the requesting user, so both registration
        // roles get the same name.
        owner = iaasHelp.getOwnerNameForVirtualMachine(vmID);
        requestingUser = owner;

        storageID = iaasHelp.getStorageIDFromVMStoragePath(storagePath, hostID);

        // This is the VM's current reservation; it is used only to find the provisioning group,
        // and it is replaced before registration.
        hostReservationID =  vm.getProperty("HostReservationID").getValue().toString();

        logger.debug("VM with name {} has ExternalReferenceID={}, VirtualMachineId={}, "
                + "HostID={}, StoragePath={}, VirtualMachineTemplateID={}, owner={},"
                + " storageID={}, hostReservationID={}", name, moeRefId, vmID, hostID, storagePath, templateID, owner, storageID, hostReservationID);

        OEntity oldHostReservation = iaasHelp.getHostReservationByID(hostReservationID);
        if ( null == oldHostReservation ) {
            logger.error("Unable to find the host reservation with id {}", hostReservationID);
            throw new CloudClientException(Message.Instance.get("vra.reservation.not.found"), new String[0]);
        }

        // The group is reached through the reservation's ProvisioningGroup navigation link; a
        // missing related entity yields the "provisioning group not found" error.
        OEntity pGroup =  oldHostReservation.getLink("ProvisioningGroup",
                ORelatedEntityLink.class).getRelatedEntity();
        if ( null == pGroup ) {
            logger.error("Unable to find the provisioning group from reservation with id {}", hostReservationID);
            throw new CloudClientException(Message.Instance.get("vra.provisioning.group.not.found"), new String[0]);
        }
        groupID = pGroup.getProperty("GroupID").getValue().toString();

        // The lookup combines the group with the VM's current host and storage path; for example,
        // a VM reserved on host A in group G but now on host B is matched to G's reservation on
        // host B.
        OEntity hostReservation = iaasHelp.getHostReservationByHostIDGroupIDandStoragePath(hostID, groupID, storagePath);
        if ( null == hostReservation ) {
            logger.error("Unable to find reservation by host id {} and provisioning group id {}", hostID, groupID);
            throw new CloudClientException(Message.Instance.get("vra.host.reservation.does.not.exist"), new String[0]);
        }

        // From here on, hostReservationID holds the reservation found for the current host, and
        // that ID is what the storage reservation lookup and the registration both use.
        hostReservationID = hostReservation.getProperty("HostReservationID").getValue().toString();

        //begin reservation storage logic
        hostStorageReservationID = iaasHelp.getHostStorageReservationForVM(hostReservationID, storageID);
        if ( null == hostStorageReservationID || 0 == hostStorageReservationID.length() ) {
            //create one
            logger.debug("Creating storage reservation for host in reservation with id {}, and storage with id {}",
                    hostReservationID, storageID);
            // Creation is tied to the new host reservation, so the storage reservation matches the
            // reservation the VM is registered under.
            hostStorageReservationID = iaasHelp.createHostStorageReservationForVM(hostReservationID, storageID);
        }


        logger.debug(
                "Registering machine with name={}, id={}, ExternalReferenceId={}, templateID={},"
                        + " hostReservationID={}, hostReservationStorageId={}, owner={}, requestingUser={}",
                        name, vmID, moeRefId, templateID, hostReservationID, hostStorageReservationID, owner, requestingUser);

       // The blueprint, component and deployment name arguments are null here, unlike in the
       // import command; the VM's template ID takes the blueprint slot, and the name is the one
       // typed on the command line.
       registerResult = iaasHelp.RegisterMachine(name, vmID , moeRefId,
       templateID, null, null,
       null , hostReservationID, hostStorageReservationID, owner, requestingUser, WhatIf.Execute);

       return registerResult;


    }

}

package com.vmware.cloudclient.vcac.commands.srm;

import com.vmware.cloudclient.core.authentication.ODataNtlmAuthCommand;
import com.vmware.cloudclient.core.utils.ExportFile;
import com.vmware.cloudclient.core.utils.OutputFormat;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.vcac.commands.iaas.IaaSRegisterMachineCommands;
import com.vmware.cloudclient.vcac.domain.CsResource;
import com.vmware.cloudclient.vcac.service.cafe.XaasAsdService;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityDeleteRequest;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.core.OQueryRequest;
import org.odata4j.core.ORelatedEntityLink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * This class contains commands to handle an SRM recovery. These commands
 * ensure that the IaaS specific, XaaS specific entity states in vRA database
 * are fixed.
 * 
 */
@Component
public class RecoveryCommands extends ODataNtlmAuthCommand {
   private static final Logger logger = LoggerFactory.getLogger(RecoveryCommands.class);
   @Autowired
   private XaasAsdService xaasAsdService;
   // Custom property that stores info about SRM recovery plan
   private String cpGroupName = "vcac.srm.groupname";
   // Custom property that stores external ID of the VM before SRM failover was
   // triggered
   private String cpExistingMoRefID = "vcac.srm.externalid";
   // Custom Property that stores vCenter endpoint's name and vHostname
   private String endpointInfoCP = "vcac.srm.vcenterinfo";
   // Custom Property that records if the VM was an IaaS vm as opposed to XaaS
   // tagged VM
   private String cpIaasVM = "vcac.srm.isiaasvm";

   private IaaSHelper getIaasHelper() {
      return GetOdataInterface();
   }

   /*
    * This command traverses the data in VirtualMachineProperties table and
    * identifies VMs with the vcac.srm.groupname property defined and set to the
    * name of the recovery plan. Each of these VMs that was marked as an IaaS
    * managed VM is registered again so that it gets a new host reservation.
    */
   @CliCommand(value = { "srm protected vra vms register" }, help = "Register new host / host reservation for vra vms protected by specifed srm protection plan")
   public String fixupVMsForSRMProtectionGroup(
         @CliOption(key = { "recoveryplan" }, mandatory = true, help = "Recovery Plan name for the SRM server") String recoveryPlanName)
               throws Exception {

      // Also called by the start command in recovery mode.
      return fixReservationForSrmProtectedIaasManagedVms(recoveryPlanName);
   }

   private String fixReservationForSrmProtectedIaasManagedVms(String recoveryPlanName)
         throws Exception {
      /*
       * Using the OData interface to vRA, find list of VMs which have the above
       * property set. This is our list of VMs of interest.
       */
      Enumerable<OEntity> propertyList = getIaasHelper()
            .getVmsWithDefinedCustomProperty(cpGroupName, recoveryPlanName);

      // One register command instance is reused for all VMs.
      IaaSRegisterMachineCommands registerCmds = new IaaSRegisterMachineCommands();

      for (OEntity cp : propertyList) {
         // Identify the owner VM instance for the property in VMProperties
         // table.
         OEntity vm = (cp.getLink("VirtualMachine", ORelatedEntityLink.class))
               .getRelatedEntity();
         // Property rows whose VM link does not resolve are skipped.
         if (null != vm) {
            String vmName = vm.getProperty("VirtualMachineName").getValue().toString();
            String moRefID = vm.getProperty("ExternalReferenceId").getValue().toString();
            String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
            // Check whether the VM was marked as an IaaS Managed VM
            OQueryRequest<OEntity> request = getIaasHelper().client
                  .getEntities("VirtualMachineProperties")
                  .filter("(PropertyName eq '" + cpIaasVM
                        + "' and VirtualMachine/VirtualMachineID eq guid'" + vmID
                        + "' and PropertyValue eq 'true')");
            // Only VMs whose IaaS marker is exactly 'true' are re-registered. VMs marked 'false'
            // or not marked at all are left to the XaaS path.
            if (request.execute().count() > 0) {
               // Since the VM was an IaaS VM, register the VM so that VM gets a
               // new host reservation
               ExportFile file = new ExportFile();
               // Caught per VM so that one failed registration does not stop the others. The
               // failure is logged and shown, and the command still reports success.
               try {
                  logger.debug("Registering machine with name {}, with MoRefID {}", vmName,
                        moRefID);
                  registerCmds.RegisterMachine(vmName, moRefID, file, OutputFormat.JSON, "");
               } catch (Exception ex) {
                  logger.error(
                        "Error encountered while registering machine with name {}, with MoRefID {}",
                        vmName, moRefID);
                  logger.error(ex.getLocalizedMessage(), ex);
                  Message.Instance.show("srm.protected.vms.register.fail");
               }
            }
         }
      }
      // Returns success even when some registrations failed.
      return Message.Instance.get("success");
   }

   /*
    * Sets the vcac.srm.groupname property of the VirtualMachine entity to the
    * recovery plan name, creating the property if it is missing.
    */
   private String markVMsWithRecoveryPlanName(OEntity vm, String recoveryPlanName)
         throws Exception {
      logger.debug("Marking VM with recovery plan: [vm: {}] [recoveryplan: {}]", vm,
            recoveryPlanName);
      String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
      logger.debug("Recovery plan property is to be set for VM with ID {}", vmID);
      OQueryRequest<OEntity> request = getIaasHelper().client
            .getEntities("VirtualMachineProperties")
            .filter("(PropertyName eq '" + cpGroupName
                  + "' and VirtualMachine/VirtualMachineID eq guid'" + vmID + "')")
            .top(1);
      // Upsert: top(1) means only the first existing row is updated. The request is executed a
      // second time to fetch that row.
      if (request.execute().count() > 0) {
         logger.debug("{} property already exists for VM, modifying it with new value {}",
               cpGroupName, recoveryPlanName);
         OEntity prop = request.execute().first();
         getIaasHelper().client.updateEntity(prop)
               .properties(OProperties.string("PropertyValue", recoveryPlanName)).execute();
         logger.debug("Property {} modified to value {}", cpGroupName, recoveryPlanName);
         // Property named vcac.srm.groupName exists and now holds the name of
         // the recovery plan.
      } else {
         // Property named vcac.srm.groupname doesnt exist. Since this is to
         // identify the VMs of interest, create an entry in the vm properties
         // table that identifies it.
         logger.debug(
               "VM Property with name {} was not found. Creating it with value {} i.e. name of SRM recovery plan",
               cpGroupName, recoveryPlanName);
         getIaasHelper().createCustomPropertyForVM(vm, cpGroupName, recoveryPlanName);
         logger.debug("Property {} created and set to value {}", cpGroupName, recoveryPlanName);
      }
      return Message.Instance.get("success");
   }

   private String markVmsWithIsIaasProperty(OEntity vm, boolean isIaasVM) throws Exception {
      String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
      logger.debug("IaaS Property is to be set for VM with ID {}", vmID);
      OQueryRequest<OEntity> request = getIaasHelper().client
            .getEntities("VirtualMachineProperties")
            .filter("(PropertyName eq '" + cpIaasVM
                  + "' and VirtualMachine/VirtualMachineID eq guid'" + vmID + "')")
            .top(1);
      // The marker is only created, never overwritten, so the first value recorded for a VM is
      // kept across later recoveries.
      if (request.execute().count() == 0) {
         // The property is not present yet, create it with the given value.
         logger.debug("IaaS Property not found for VM with ID {}", vmID);
         getIaasHelper().createCustomPropertyForVM(vm, cpIaasVM, Boolean.toString(isIaasVM));
         logger.debug("Setting IaaS property for VM {} to {}", vmID, isIaasVM);
      } else {
         // The property of deciding if the VM was IaaS managed VM or not is
         // already present. Keep its current value.
         logger.debug("IaaS Property was found for VM with ID {}", vmID);
      }
      return Message.Instance.get("success");
   }

   /*
    * Before we proceed to register VMs whose source MoRefID is changing, add a
    * custom property to VM so that SRM Commands can later identify the correct
    * VM rather than depending on the assumption of VM name remaining the same.
    */
   private String recordCurrentMoRefIDForVM(OEntity vm) throws Exception {
      logger.debug("Recording VM's MoRefID: [vm: {}]", vm);
      String currentMoeRefID = vm.getProperty("ExternalReferenceId").getValue().toString();
      logger.debug("VMs current MoRefID is: {}", currentMoeRefID);
      String vmID = vm.getProperty("VirtualMachineID").getValue().toString();

      OQueryRequest<OEntity> request = getIaasHelper().client
            .getEntities("VirtualMachineProperties")
            .filter("(PropertyName eq '" + cpExistingMoRefID
                  + "' and VirtualMachine/VirtualMachineID eq guid'" + vmID + "')")
            .top(1);
      // Upsert that always overwrites with the current MoRef, so a repeated recovery records the
      // id from the latest site.
      if (request.execute().count() > 0) {
         logger.debug("{} property already exists for VM, modifying it with new value {}",
               cpExistingMoRefID, currentMoeRefID);
         OEntity prop = request.execute().first();
         getIaasHelper().client.updateEntity(prop)
               .properties(OProperties.string("PropertyValue", currentMoeRefID)).execute();
         logger.debug("Property {} modified to value {}", cpExistingMoRefID, currentMoeRefID);
      } else {
         // Property named vcac.srm.externalid doesnt exist, create it with the
         // current MoRefID.
         logger.debug(
               "VM XaaS Property with name {} was not found. Creating it with value {} i.e. name of SRM recovery plan",
               cpExistingMoRefID, currentMoeRefID);
         getIaasHelper().createCustomPropertyForVM(vm, cpExistingMoRefID, currentMoeRefID);
         logger.debug("Property {} created and set to value {}", cpExistingMoRefID,
               currentMoeRefID);
      }
      return Message.Instance.get("success");

   }

   // This method only tests the connection to SRM server
   @CliCommand(value = { "srm test connection" }, help = "Test connection to the given SRM server")
   public String srmConnect_noauth(
         @CliOption(key = { "server" }, mandatory = true, help = "Name of SRM Server (IP or FQDN)") String srmServer,
         @CliOption(key = { "user" }, mandatory = true, help = "Username for the SRM server") String srmUser,
         @CliOption(key = { "password" }, mandatory = false, help = "Password for the SRM server") String srmPassword) {
      String prompt = String.format("SRM password for %s: ", srmUser);
      // Prompts for the password only when it was not given on the command line.
      String password = securePromptForValueIfNotProvided(srmPassword, prompt);

      // Building the helper is the connection test itself. A failure surfaces as an exception from
      // the constructor; the session is disconnected once it has been opened.
      SrmHelper srm = new SrmHelper(srmServer, srmUser, password);
      try {
         srm.disconnect();
      } catch (Exception ex) {
         logger.debug(ex.getLocalizedMessage(), ex);
      }
      return Message.Instance.get("success");
   }

   /*
    * Using ExternalID of VMs, this method identifies VMs and then proceeds to
    * stop data collection on the hosts (or their parent clusters) of these VMs.
    */
   @CliCommand(value = { "srm protected vra vms stop datacollection" }, help = "stop datacollection on the vra hosts for srm protection plan")
   public String stopDataCollectionForProtectedVCACVms(
         @CliOption(key = { "srmserver" }, mandatory = true, help = "Name of SRM Server (IP or FQDN)") String srmServer,
         @CliOption(key = { "srmuser" }, mandatory = true, help = "Username for the SRM server") String srmUser,
         @CliOption(key = { "srmpassword" }, mandatory = true, help = "Password for the SRM server") String srmPassword,
         @CliOption(key = { "recoveryplan" }, mandatory = true, help = "Recovery Plan name") String recoveryPlanName,
         @CliOption(key = { "recoverymode" }, mandatory = true, help = "Recovery Mode for the SRM server") String recoverymode)
               throws Exception {

      // Test mode returns before contacting SRM or touching any data.
      if (recoverymode.equalsIgnoreCase("test")) {
         logger.debug("SRM Test mode");
         return Message.Instance.get("success");
      }
      // Every mode except "test" reaches this point and stops data collection. Only "recovery"
      // also rewrites the VM properties.
      logger.debug("SRM recovery mode");
      // Hosts on which data collection has to be stopped, each only once.
      Set<String> hostList = new HashSet<String>();
      List<String> clusterList = new ArrayList<String>();

      // Get list of machine for the protection group (recoveryPlanName)
      // from the SRM server
      List<String> srmVMList = getVmsForProtectionGroup(srmServer, srmUser, srmPassword,
            recoveryPlanName);

      // If there are no VMs in the recovery plan, exit
      if (null == srmVMList || srmVMList.isEmpty()) {
         logger.debug("No VMs found registered for the recovery plan {}. No actions were performed.",
               recoveryPlanName);
         return Message.Instance.get("success");
      }

      logger.debug("Found {} VMs registered to the recovery plan {}", srmVMList.size(),
            recoveryPlanName);
      logger.debug("External IDs of the VMs registered against recovery plan are {}",
            srmVMList.toArray());

      // This step to be performed ONLY during recovery mode
      if (recoverymode.equalsIgnoreCase("recovery")) {
         // Delete the entries from VM Properties DB table for vms marked with
         // recovery plan name, so that they are re-created below for the VMs
         // currently in the recovery plan.
         OQueryRequest<OEntity> deleteRequest = getIaasHelper().client
               .getEntities("VirtualMachineProperties").filter(
                     "(PropertyName eq '" + cpGroupName + "' and PropertyValue eq '"
                           + escapeODataLiteral(recoveryPlanName) + "')");
         // All plan-name markings for this plan are deleted before the loop below recreates them,
         // so only VMs still in the SRM plan keep the marking. This must come before the loop;
         // running it afterwards would remove the markings just written.
         Enumerable<OEntity> planProps = deleteRequest.execute();
         logger.debug("{} VMs found having recovery plan with name {}", planProps.count(),
               recoveryPlanName);
         for (OEntity planProp : planProps) {
            OEntityDeleteRequest entityDeleteRequest = getIaasHelper().client
                  .deleteEntity(planProp);
            entityDeleteRequest.execute();
         }
         logger.debug(
               "Successfully deleted all VM entries in VirtualMachineProperties with recovery plane {}",
               recoveryPlanName);
      }

      // Now proceed to stop data collection on the corresponding host(s).
      for (String vmMoeRef : srmVMList) {
         // Assumed IaaS until the IaaS lookup fails. The XaaS lookup is the fallback, and this
         // flag is what gets stored in the isiaasvm marker.
         boolean isIaasVM = true;
         // Find only from IaaS Managed VM
         OEntity vm = getIaasHelper().getIaasManagedVmAndPropsByExternalId(vmMoeRef);
         if (vm == null) { // Not an IaaS managed VM
            isIaasVM = false;
            // Look it up among XaaS VMs
            vm = getIaasHelper().getXaasVmByExternalId(vmMoeRef);
         }
         if (null != vm) {
            String hostID = vm.getProperty("HostID").getValue().toString();
            if (!hostList.contains(hostID)) {
               logger.debug("Data collection on host {} will be stopped", hostID);
               hostList.add(hostID);
            }

            // Only during recovery mode do we add the custom property
            if (recoverymode.equalsIgnoreCase("recovery")) {
               // Custom property helps us to identify which recovery plan
               // this machine is registered against.
               logger.debug(
                     "Updating VM with MoRef {} to have a property with name {} and with value {}",
                     vmMoeRef, cpGroupName, recoveryPlanName);
               // In recovery mode each found VM gets three properties: the plan name, its MoRef
               // before failover, and whether it was found as an IaaS VM. The start command relies
               // on all three after data collection has replaced ExternalReferenceId.
               markVMsWithRecoveryPlanName(vm, recoveryPlanName);

               logger.debug("Recording current MoRef {} of VM in a property with name {}",
                     vmMoeRef, cpExistingMoRefID);
               // This must run while ExternalReferenceId still holds the pre-failover MoRef.
               // getXaasVmHostMoRefIDs later reads this value as the old MoRef.
               recordCurrentMoRefIDForVM(vm);

               logger.debug("Marking the current VM with XaaS as {}", isIaasVM);
               markVmsWithIsIaasProperty(vm, isIaasVM);
            }
         } else {
            logger.debug("Unable to find VM by MoRef {}", vmMoeRef);
         }
      }

      // Each host is replaced by its parent cluster host when it has one; otherwise the host
      // itself is used. Example: hosts h1 and h2 in cluster c1 lead to a single stop call on c1.
      if (null != hostList && 0 < hostList.size()) {
         /*
          * Get the parent host cluster of the host entities and add the parent
          * hosts to the list of hosts for stopping data collection.
          */
         for (String hostID : hostList) {
            String clusterHostID = hostID;
            OEntity host = getIaasHelper().getHostEntity(hostID);

            OEntity clusterHost = host.getLink("ClusterHost", ORelatedEntityLink.class)
                  .getRelatedEntity();
            if (null != clusterHost) {
               clusterHostID = clusterHost.getProperty("HostID").getValue().toString();
            }

            // Kept as a list with a contains check, so each cluster is stopped once and in
            // first-seen order.
            if (!clusterList.contains(clusterHostID)) {
               clusterList.add(clusterHostID);
            }
         }

         if (null != clusterList && 0 < clusterList.size()) {
            // Finally, stop data collection on all corresponding hosts.
            for (String clusterID : clusterList) {
               logger.debug("Stopping data collection on host {}", clusterID);
               getIaasHelper().stopDataCollectionOnHost("", clusterID);
            }
         }
      }
      return Message.Instance.get("success");
   }

   /*
    * For the endpoint marked with the given vcenterinfo value, this command
    * starts data collection on its hosts and waits until the recovered VMs'
    * external IDs are updated. It then updates the XaaS resources with the new
    * MoRef IDs, re-registers IaaS managed VMs, waits for their registration to
    * complete and finally collects data on the hosts again.
    */
   @CliCommand(value = { "srm protected vra vms start datacollection" }, help = "start datacollection on the vra hosts for srm protection plan")
   public String startDataCollectionForProtectedVCACVms(
         @CliOption(key = { "recoveryplan" }, mandatory = true, help = "Recovery Plan name") String recoveryPlanName,
         @CliOption(key = { "recoverymode" }, mandatory = true, help = "Recovery Mode for the SRM server") String recoverymode,
         @CliOption(key = { "vcenterinfo" }, mandatory = true, help = "Custom property on the endpoint to identify which endpoint is now active") String endpointname)
               throws Exception {

      if (recoverymode.equalsIgnoreCase("test")) {
         logger.debug("SRM Test mode");
         return Message.Instance.get("success");
      }
      logger.debug("SRM recovery mode");
      // Get the vcenter endpoint which has custom property vcac.srm.vcenterinfo
      // set to the value.
      OEntity cpObj = getIaasHelper().getEndpointWithMatchingCustomProperty(endpointInfoCP,
            endpointname);
      List<String> clusterList = new ArrayList<String>();
      // If no endpoint carries the vcenterinfo value, nothing is started and the command still
      // returns success.
      if (null != cpObj) {
         logger.debug("Found endpoint having a property with name {} and value {}",
               endpointInfoCP, endpointname);
         OEntity endpointObj = cpObj.getLink("ManagementEndpoint", ORelatedEntityLink.class)
               .getRelatedEntity();
         String id = endpointObj.getProperty("ManagementEndpointID").getValue().toString();
         Enumerable<OEntity> hostsList = getIaasHelper().getHostsForManagementEndpoint(id);
         for (OEntity hosts : hostsList) {
            String hostID = hosts.getProperty("HostID").getValue().toString();
            // Here the list holds the endpoint's hosts directly, with duplicates dropped.
            if (!clusterList.contains(hostID)) {
               clusterList.add(hostID);
            }
         }
         if (null != clusterList && 0 < clusterList.size()) {
            logger.debug("Starting data collection on clusterList of size {}", clusterList.size());
            // This first collection picks up the recovered VMs and their new external ids.
            startAndWaitForDataCollection(clusterList);

            boolean dcStored = false;
            int loop = 1;

            // Polls every 30 seconds. loop starts at 1 and the timeout fires when it reaches 60,
            // so at most 59 checks (about 29.5 minutes of sleeping) happen before
            // CloudClientException is thrown.
            while (!dcStored) {
               /*
                * Wait for the data collection results to be stored, checking
                * every 30 seconds and giving up after 59 checks.
                */
               Thread.sleep(30000);
               dcStored = getIaasHelper().isSRMDataCollectionComplete(recoveryPlanName,
                     cpGroupName, cpExistingMoRefID);
               logger.debug("Was the externalId (or MoRef) of the VM updated to the new value from recovery site? {}", dcStored);
               // Progress is printed to the console as well as logged.
               System.out.println("still waiting.... loop # " + loop);
               // timeout
               if (++loop >= 60) {
                  dcStored = true;
                  throw new CloudClientException("srm.datacollection.persist.timeout");
               }
            }
            logger.debug("Data collection complete and ExternalReferenceId of machines are updated.");

            // There can be 2 types of VMs associated with the Recovery plan
            // 1. XaaS / vCenter Deployed VMs
            // 2. IaaS Deployed VMs
            // Where the VMs have reservation id which is not empty, we can say
            // that VM is managed by IaaS.
            // Get the Map of Vm Id and old host reservation id for a recovery
            // plan name.
            Map<String, String> oldHostReservationIDs = getIaasVmHostReservationIDs(
                  recoveryPlanName);
            // Get the Map of new MoRefId to old MoRefId for the recovery plan
            Map<String, String> oldHostMoRefIDs = getXaasVmHostMoRefIDs(recoveryPlanName);
            if (oldHostMoRefIDs.size() > 0) {
               logger.debug("There are XaaS or vCenter deployed VMs present in Recovery plan {}",
                     recoveryPlanName);
               for (Map.Entry<String, String> entry : oldHostMoRefIDs.entrySet()) {
                  PagedResources<CsResource> csResources = xaasAsdService
                        .getAsdResource(entry.getValue());
                  logger.debug("{} AsdResources fetched", csResources.getContent().size());
                  if (csResources != null && csResources.getContent().size() > 0) {
                     // Only the first matching resource is updated.
                     CsResource csResource = csResources.getContent().iterator().next();
                     String bindingId = csResource.getId().toString();
                     logger.debug("AsdResource binding id {}", bindingId);
                     // create Id from the endpoint and the new MoRefId
                     String newVcoId = createVcoId(endpointname, entry.getKey());
                     logger.debug("Vco id value to be updated with {}", newVcoId);
                     // Call the AsdService to update the record for the
                     // resource
                     xaasAsdService.updateAsdResource(bindingId, newVcoId, null);
                     logger.debug("ASD_RESOURCE table updated successfully");
                  } else {
                     // No ASD resource matched the old MoRef, so nothing is updated for this VM.
                     logger.debug("The VM is a vCenter Deployed VM and not a XaaS VM");
                  }
               }
            }
            if (oldHostReservationIDs.size() > 0) {
               // This step to be performed ONLY during recovery mode: register
               // the IaaS managed VMs again so that they get new host
               // reservations.
               if (recoverymode.equalsIgnoreCase("recovery")) {
                  logger.debug("Fixing the reservation for VMs registered to SRM recovery plan {}",
                        recoveryPlanName);
                  fixReservationForSrmProtectedIaasManagedVms(recoveryPlanName);
               }
               // Registration runs only in recovery mode; in any other mode no reservation changes,
               // so there is nothing to wait for.
               boolean registerMachineActionComplete = !recoverymode.equalsIgnoreCase("recovery");
               int elapsedTime = 0;
               int logInterval = 300000; // aka 5 minutes
               int delta = 30000; // aka 30 seconds

               // Since the machine registration workflow can take some time, we
               // need to wait for it to complete, i.e. till the
               // hostreservation id for all VMs is updated.
               while (!registerMachineActionComplete) {
                  // delta divides logInterval evenly (300000 / 30000 = 10), so this logs at 0, 5,
                  // 10 ... minutes.
                  if ((elapsedTime % logInterval) == 0) {
                     logger.debug("Waited {} minutes for register machine workflows to complete.",
                           elapsedTime / 60000);
                  }
                  Thread.sleep(delta);
                  elapsedTime = elapsedTime + delta;
                  registerMachineActionComplete = isMachineRegistrationCompleteForAll(
                        recoveryPlanName, oldHostReservationIDs);
                  logger.debug("Is registration of all recovered VMs completed? : {}",
                        registerMachineActionComplete);
                  // timeout, as for the data collection above: a machine whose registration
                  // failed keeps its old reservation
                  if (!registerMachineActionComplete && elapsedTime >= 60 * delta) {
                     throw new CloudClientException("srm.protected.vms.register.timeout");
                  }
               }

               // Collect data again so that resources referring to the
               // registered machines are up to date.
               logger.debug(
                     "Registration of all recovered VMs is completed. Starting data collection on clusterList of size {}",
                     clusterList.size());
               // Collected a second time so the records refer to the re-registered machines.
               startAndWaitForDataCollection(clusterList);

            }

         }

      }
      return Message.Instance.get("success");
   }

   /*
    * Checks if entries against the VM ID exist and the entry is not matching
    * the previous hostReservationID
    */
   private boolean isMachineRegistrationCompleteForAll(String recoveryPlanName,
         Map<String, String> oldHostReservationIDs) {

      // We need information about the latest host reservation ids
      Map<String, String> latestHostReservationIDs = getIaasVmHostReservationIDs(recoveryPlanName);

      // Registration is not complete while a VM is missing from the latest
      // map or still has its old host reservation id.
      for (String vmID : oldHostReservationIDs.keySet()) {
         // A VM missing from the latest map (no reservation id any more) or still holding its old
         // id keeps this false. Example: old {A:r1, B:r2} and latest {A:r3, B:r2} gives false;
         // latest {A:r3, B:r4} gives true. VMs only in the latest map are ignored, and an empty
         // old map gives true.
         if (latestHostReservationIDs.containsKey(vmID)) {
            if (latestHostReservationIDs.get(vmID).equals(oldHostReservationIDs.get(vmID))) {
               return false;
            }
         } else {
            return false;
         }
      }
      return true;
   }

   /*
    * Returns the host reservation id of each VM in the recovery plan that has
    * one, keyed by VM id.
    */
   private Map<String, String> getIaasVmHostReservationIDs(String recoveryPlanName) {
      Map<String, String> hostReservationIdMap = new HashMap<String, String>();
      Enumerable<OEntity> propertyList = getIaasHelper()
            .getVmsWithDefinedCustomProperty(cpGroupName, recoveryPlanName);

      for (OEntity cp : propertyList) {
         // Identify the owner VM instance for the property in VMProperties
         // table.
         OEntity vm = (cp.getLink("VirtualMachine", ORelatedEntityLink.class))
               .getRelatedEntity();
         if (null != vm) {
            String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
            // if reservationid is present, then the VM is managed by IaaS
            if (vm.getProperty("HostReservationID").getValue() != null) {
               String hostReservationID = vm.getProperty("HostReservationID").getValue()
                     .toString();
               hostReservationIdMap.put(vmID, hostReservationID);
            }
         }
      }
      return hostReservationIdMap;
   }

   /*
    * For VMs in the recovery plan marked as not IaaS managed, maps the new
    * MoRefId to the MoRefId recorded before the recovery.
    */
   private Map<String, String> getXaasVmHostMoRefIDs(String recoveryPlanName) {
      Map<String, String> hostMoRefIdMap = new HashMap<String, String>();
      Enumerable<OEntity> propertyList = getIaasHelper()
            .getVmsWithDefinedCustomProperty(cpGroupName, recoveryPlanName);

      for (OEntity cp : propertyList) {
         // Identify the owner VM instance for the property in VMProperties
         // table.
         OEntity vm = (cp.getLink("VirtualMachine", ORelatedEntityLink.class))
               .getRelatedEntity();
         logger.debug("VM {} obtained for {}", vm, recoveryPlanName);
         if (null != vm) {
            String vmID = vm.getProperty("VirtualMachineID").getValue().toString();
            logger.debug("ID of VM {}", vmID);
            OQueryRequest<OEntity> request = getIaasHelper().client
                  .getEntities("VirtualMachineProperties")
                  .filter("(PropertyName eq '" + cpIaasVM
                        + "' and VirtualMachine/VirtualMachineID eq guid'" + vmID
                        + "' and PropertyValue eq 'false')");
            // The old MoRef is read for every VM in the plan, IaaS or not. It expects the
            // vcac.srm.externalid property recorded by the stop command in recovery mode.
            String oldMoRefID = getIaasHelper().client
                  .getEntities("VirtualMachineProperties")
                  .filter("VirtualMachine/VirtualMachineID eq guid'" + vmID
                        + "' and PropertyName eq '" + cpExistingMoRefID + "'")
                  .execute().first().getProperty("PropertyValue").getValue().toString();
            logger.debug("Old MoRefID for VM {} is {}", vmID, oldMoRefID);
            // Only VMs marked as not IaaS managed
            if (request.execute().count() > 0) {
               String newMoRefID = vm.getProperty("ExternalReferenceId").getValue().toString();
               logger.debug("New MoRefID for VM {} is {}", vmID, newMoRefID);
               // Keyed by the new MoRef and valued by the old one. If two VMs share a new MoRef,
               // the later one overwrites the earlier entry.
               hostMoRefIdMap.put(newMoRefID, oldMoRefID);
            }
         }
      }
      logger.debug("OldMoRefIDs mapping to NewMoRefIDs has {} entries", hostMoRefIdMap.size());
      return hostMoRefIdMap;
   }

   /**
    * Collection is started on all hosts first and then awaited one host at a time, so the
    * collections run side by side. Each wait polls every 30 seconds with no cap.
    */
   private void startAndWaitForDataCollection(List<String> clusterList) throws Exception {
      for (String clusterID : clusterList) {
         logger.debug("Starting data collection on host {}", clusterID);
         getIaasHelper().startDataCollectionOnHost("", clusterID, "inventory");
      }
      for (String clusterID : clusterList) {
         // Wait for data collection on host to complete.
         boolean isComplete = false;
         while (!isComplete) {
            // 30 seconds.
            Thread.sleep(30000L);
            isComplete = getIaasHelper().isDataCollectionOnHostCompleted("", clusterID,
                  "Inventory");
            logger.debug("Is data collection on host {} complete? {}", clusterID, isComplete);
         }
      }
   }

   private String createVcoId(String endpointUri, String morefId) {

      // Returns null when either part is null or empty.
      if (StringUtils.isEmpty(endpointUri) || StringUtils.isEmpty(morefId)) {
         return null;
      }
      return endpointUri.concat("/").concat(morefId);

   }

   // Escapes single quotes so the value can be used inside an OData string
   // literal.
   private String escapeODataLiteral(String value) {
      // Doubles single quotes, e.g. O'Brien becomes O''Brien. Null stays null.
      return value == null ? null : value.replace("'", "''");
   }

   /*
    * Connects to the SRM server using the credentials specified and finds VMs
    * for the protection group (recovery plan) specified.
    */
   private List<String> getVmsForProtectionGroup(String srmServer, String srmUser,
         String srmPassword, String protectionGroupName) throws Exception {
      List<String> vmList = new ArrayList<String>();
      // A new SRM connection is opened for each call and disconnected once the VM list has been
      // read.
      SrmHelper srm = new SrmHelper(srmServer, srmUser, srmPassword);
      try {
         vmList = srm.getAssociatedVMsForRecoveryPlan(protectionGroupName);
      } finally {
         srm.disconnect();
      }
      return vmList;
   }

}

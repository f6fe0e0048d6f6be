/*
 * Re-registers existing IaaS virtual machines under a blueprint, reservation and host storage
 * reservation. changeReservation passes each machine view to manageVirtualMachine and joins the
 * outputs. For each machine, manageVirtualMachine checks the arguments and finds the VM entity by
 * name through the session's IaaSHelper. Any blueprint, reservation or storage value left empty is
 * filled in from that entity or from the reservation's storage links. The resolved values are then
 * passed to RegisterMachine in execute mode.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.ODataSearchCriteria;
import com.vmware.cloudclient.plugins.utils.WhatIf;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;

import java.util.Arrays;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Stateless apart from the autowired collaborators; every lookup goes through the IaaSHelper of
 * the current Cafe session.
 */
@Service
public class ManageMachineService extends AbstractCafeService {

    // Fields
    @Autowired
    private MachineService machineService;

    private static final Logger logger = LoggerFactory.getLogger(ManageMachineService.class);

    // Methods
    public String changeReservation(CloudMachineView[] cloudMachineViews, String blueprintId,
            String reservationId, String storageId) {
        // An empty input array skips the loop and returns this empty string.
        String methodOutput = "";
        logger.info("Change Reservation");

        // Get VM Reference
        for (CloudMachineView cloudMachineView : cloudMachineViews) {
            logger.info("Processing VM: {}", cloudMachineView.getName());
            String output = manageVirtualMachine(cloudMachineView, blueprintId, reservationId, 
                                                 storageId);
            // With several machines each result is prefixed by a newline, so the joined text
            // starts with one (for two machines: "\nA\nB"); with one machine the output is
            // returned as is.
            if (cloudMachineViews.length > 1) {
                methodOutput = methodOutput + "\n" + output;
            } else {
                methodOutput = output;
            }
        }

        return methodOutput;
    }
    
    /**
     * At least one of the three ids must be set, and storage needs a reservation; empty values are
     * derived from the VM entity found by name, and the returned text is whatever RegisterMachine
     * returns.
     */
    private String manageVirtualMachine(CloudMachineView vm, String blueprintId, String reservationId, 
                         String storageId) {
        // Params cannot be empty
        if (StringUtils.isEmpty(blueprintId) && StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
            // Supplying only a blueprint passes this check and leads to the branch that derives
            // both reservation and storage from the VM.
            logger.warn("None of the parameters were entered");
            throw new CloudClientException("vra.empty.parameters", new String[] {"blueprintId", "reservationId", "storageId"});
        }
        
        // Reservation id should be provided if storage device id is provided.
        if (!StringUtils.isEmpty(storageId) && StringUtils.isEmpty(reservationId)) {
            // Storage is only meaningful inside a reservation, because it is resolved through the
            // reservation-to-storage link.
            logger.warn("Reservation was empty, but Storage was not");
            throw new CloudClientException("vra.reservation.id.cannot.be.empty", new String[] {});
        }

        // A null helper means there is no authenticated IaaS session, so nothing can be searched.
        IaaSHelper iaasHelper = this.getCafeInterface().getIaasHelper();

        if (null == iaasHelper) {
            throw new CloudClientException("iaas.not.authenticated", new String[0]);
        }

        // Find vm
        ODataSearchCriteria searchCriteria = new ODataSearchCriteria("VirtualMachineName", vm.getName(), false);
        OEntity vmEntity = null;
        Enumerable<OEntity> results = iaasHelper.searchEntityBySpecifiedFields("VirtualMachines", Arrays.asList(searchCriteria));
        // Only the first match is used when several machines share the name; no match at all ends
        // in the not-found exception at the bottom.
        if (results != null && results.count() != 0) {
            vmEntity = results.first();
            String vmId = vmEntity.getProperty("VirtualMachineID").getValue().toString();
            logger.info("VM: {}, VM-ID: {}", vm.getName(), vmId);

            // Keeps the machine on its current template when no blueprint is given.
            if (StringUtils.isEmpty(blueprintId)) {
                blueprintId = vmEntity.getProperty("VirtualMachineTemplateID").getValue().toString();
                logger.info("VM: {}, blueprintId: {}", vm.getName(), blueprintId);
            }
            String owner = vm.getOwner();
            logger.info("VM: {}, owner: {}", vm.getName(), owner);

            // Collect user details from the session
            String requestingUser = SessionInfo.GetSessionProperty("Cafe.User");
            // The requesting user comes from the session, while the owner comes from the machine
            // view, so the two can differ.
            logger.info("VM: {}, requestingUser: {}", vm.getName(), requestingUser);

            String externalReferenceId = vmEntity.getProperty("ExternalReferenceId").getValue().toString();
            logger.info("VM: {}, externalReferenceId: {}", vm.getName(), externalReferenceId);

            String hostId = vmEntity.getProperty("HostID").getValue().toString();
            logger.info("VM: {}, hostId: {}", vm.getName(), hostId);
            
            // Stays null only if no branch below sets it; the two earlier checks leave every
            // reachable combination covered by one branch.
            String hostStorageReservationId = null;
            // only the VM name was provided. So need to create host and storage reservation id
            if (StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
                logger.debug("Both reservation and storage were not provided");
                
                // Neither id was given, so the machine keeps its current reservation and its
                // storage is found from the VM's storage path on its host.
                reservationId = vmEntity.getProperty("HostReservationID").getValue().toString();
                
                String storagePath = vmEntity.getProperty("StoragePath").getValue().toString();
                logger.info("VM: {}, storagePath: {}", vm.getName(), storagePath);
                
                storageId = iaasHelper.getStorageIDFromVMStoragePath(storagePath, hostId);
                
                // An empty result means the derived reservation has no link to that storage, which
                // is reported instead of registering without one.
                hostStorageReservationId = iaasHelper.getHostStorageReservationForVM(reservationId, storageId);
                if (StringUtils.isEmpty(hostStorageReservationId)) {
                    throw new CloudClientException("vra.host.storage.unresolved", new String[] {});
                }
                
            } else if (!StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
                // The storage link is chosen from the links of the given reservation.
                logger.debug("Only reservation was provided. Storage was not provided");
                
                Enumerable<OEntity> reservations = iaasHelper.getHostReservationToStorageUsingReservationId(reservationId);
                
                // No storage links means the reservation id is unknown or has no storage, and the
                // id is echoed in the error.
                if (null == reservations || reservations.count() == 0) {
                    throw new CloudClientException("vra.reservation.id.not.found", new String[] {reservationId});
                }
                
                if (reservations.count() == 1) {
                    hostStorageReservationId = reservations.first()
                            .getProperty("HostReservationToStorageID").getValue().toString();
                } else {
                    // Picks the link with the largest MaxCapacity; the null test makes the first
                    // link win even if its capacity is 0, and ties keep the earlier link. For
                    // capacities 100, 300, 300 the second link is chosen. A non-integer
                    // MaxCapacity makes parseInt throw NumberFormatException.
                    int maxCapacity = 0;
                    for (OEntity reservation : reservations) {
                        int maxCapacityFromReservation = Integer.parseInt(reservation.getProperty("MaxCapacity").getValue().toString());
                        if (hostStorageReservationId == null || maxCapacityFromReservation > maxCapacity) {
                            maxCapacity = maxCapacityFromReservation;
                            hostStorageReservationId = reservation.getProperty(
                                    "HostReservationToStorageID").getValue().toString();
                        }
                    }
                }
                
            } else if (!StringUtils.isEmpty(reservationId) && !StringUtils.isEmpty(storageId)) {
                // Both ids were given, so they must map to an existing host storage reservation.
                hostStorageReservationId = iaasHelper.getHostStorageReservationForVM(reservationId, storageId);
                if (StringUtils.isEmpty(hostStorageReservationId)) {
                    throw new CloudClientException("vra.host.storage.unresolved", new String[] {});
                }
            }
            
            logger.info("VM: {}, reservationId: {}", vm.getName(), reservationId);
            logger.info("VM: {}, hostStorageReservationId: {}", vm.getName(), hostStorageReservationId);

            // The three nulls are arguments this service never supplies; WhatIf.Execute selects a
            // real registration rather than a trial run.
            return iaasHelper.RegisterMachine(vm.getName(), vmId,
                    externalReferenceId, blueprintId, null, null, null, reservationId, hostStorageReservationId,
                    owner, requestingUser, WhatIf.Execute);
        } else {
            throw new CloudClientException("vra.provisioned.item.name.not.found", new String[]{vm.getName()});
        }
    }
}

/*
 * Registers provisioned virtual machines again under a blueprint, a host reservation and a storage
 * reservation through the IaaS helper held in the session. changeReservation picks the machines,
 * either every listed machine or the comma-separated catalog resource ids, and passes each one to
 * manageVirtualMachine. That method checks the parameters, finds the machine's OData entity by
 * name and fills in any blueprint, reservation or storage that was not given from that entity. It
 * then resolves the storage reservation id and calls RegisterMachine. Machines are handled one at
 * a time, so an exception stops the run and leaves the earlier machines already registered.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.ODataSearchCriteria;
import com.vmware.cloudclient.plugins.utils.WhatIf;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.Arrays;
import java.util.Collection;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ManageProvisionedItemService extends AbstractCafeService {

    @Autowired
    private MachineService machineService;

    private static final Logger logger = LoggerFactory.getLogger(ManageProvisionedItemService.class);
    private static final String SPECIAL_CHARACTER_COMMA = ",";

    /**
     * Returns the output of the last machine processed, since each pass overwrites methodOutput,
     * and returns an empty string if there were no machines. ids must not be null.
     */
    public String changeReservation(String ids, String blueprintId, String reservationId, String storageId) {
        String methodOutput = "";
        String[] machineIds;

        logger.info("Change Reservation");

        // The match ignores case, so "ALL" or "All" also selects every machine.
        if (ids.equalsIgnoreCase("all")) {
            logger.info("'All' provided for ids");
            // Asks for up to RestClient.MAX_PAGE machines, so this path covers at most that many.
            Collection<CloudMachineView> allVMs = this.machineService
                    .listMachines(RestClient.MAX_PAGE, true, null, null);
            for (CloudMachineView cloudMachineView : allVMs) {
                logger.info("Processing VM: {}", cloudMachineView.getName());
                methodOutput = manageVirtualMachine(cloudMachineView, blueprintId, reservationId, storageId);
            }
        } else  {
            logger.info("Comma separated values");
            // The entries are not trimmed, and String.split drops trailing empty entries: "a,b,"
            // gives "a" and "b", while "a, b" gives "a" and " b".
            machineIds = ids.split(SPECIAL_CHARACTER_COMMA);
            for (String machine : machineIds) {

                // The catalog resource is looked up by id and turned into a machine view, because
                // the IaaS search later matches on the view's name.
                CloudMachineView cloudMachineView = this.machineService.getCloudMachineView(
                        this.machineService.getCatalogResourceById(machine));
                logger.info("Processing VM: {}", cloudMachineView.getName());
                methodOutput = manageVirtualMachine(cloudMachineView, blueprintId, reservationId, storageId);
            }
        }


        return methodOutput;
    }


    /**
     * Checks the parameters before it touches the IaaS helper, so invalid input fails without any
     * remote call. It returns the RegisterMachine result and throws CloudClientException for each
     * failure case.
     */
    private String manageVirtualMachine(CloudMachineView vm, String blueprintId, String reservationId,
                                        String storageId) {

        // StringUtils.isEmpty treats both null and "" as empty, so at least one of the three
        // values must be non-empty.
        if (StringUtils.isEmpty(blueprintId) && StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
            logger.warn("None of the parameters were entered");
            throw new CloudClientException("vra.empty.parameters",
                    new String[]{"blueprintId", "reservationId", "storageId"});
        }

        // A storage id cannot stand alone, because the storage reservation is always resolved from
        // a reservation and storage pair. Rejecting it here means the branches below only need to
        // handle the other three combinations.
        if (!StringUtils.isEmpty(storageId) && StringUtils.isEmpty(reservationId)) {
            logger.warn("Reservation was empty, but Storage was not");
            throw new CloudClientException("vra.reservation.id.cannot.be.empty", new String[]{});
        }


        // If the session has no Cafe helper, or the helper has no IaaS helper, the call fails as
        // server unavailable.
        IaaSHelper iaasHelper = null;
        if (null != getCafeInterface()) {
            iaasHelper = getCafeInterface().getIaasHelper();
        }
        if (null == iaasHelper) {
            throw new CloudClientException("vra.iaas.server.unavaiable", new String[]{});
        }

        // Searches VirtualMachines for entries whose VirtualMachineName equals the machine's name.
        // When several match, only the first is used.
        ODataSearchCriteria searchCriteria = new ODataSearchCriteria("VirtualMachineName", vm.getName(), false);
        OEntity vmEntity = null;
        Enumerable<OEntity> results = iaasHelper.searchEntityBySpecifiedFields("VirtualMachines",
                Arrays.asList(searchCriteria));
        if (results != null && results.count() != 0) {
            vmEntity = results.first();
            String vmId = vmEntity.getProperty("VirtualMachineID").getValue().toString();
            logger.info("VM: {}, VM-ID: {}", vm.getName(), vmId);

            // With no blueprint given, the machine keeps its current template id.
            if (StringUtils.isEmpty(blueprintId)) {
                blueprintId = vmEntity.getProperty("VirtualMachineTemplateID").getValue().toString();
                logger.info("VM: {}, blueprintId: {}", vm.getName(), blueprintId);
            }
            String owner = vm.getOwner();
            logger.info("VM: {}, owner: {}", vm.getName(), owner);

            String requestingUser = SessionInfo.GetSessionProperty("Cafe.User");
            logger.info("VM: {}, requestingUser: {}", vm.getName(), requestingUser);

            String externalReferenceId = vmEntity.getProperty("ExternalReferenceId").getValue().toString();
            logger.info("VM: {}, externalReferenceId: {}", vm.getName(), externalReferenceId);

            String hostId = vmEntity.getProperty("HostID").getValue().toString();
            logger.info("VM: {}, hostId: {}", vm.getName(), hostId);

            String hostStorageReservationId = null;
            // With neither value given, the machine's current host reservation and storage are
            // kept. The storage id is found from the machine's storage path on its host, and the
            // pair must resolve to a storage reservation.
            if (StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
                logger.debug("Both reservation and storage were not provided");

                reservationId = vmEntity.getProperty("HostReservationID").getValue().toString();
                String storagePath = vmEntity.getProperty("StoragePath").getValue().toString();
                logger.info("VM: {}, storagePath: {}", vm.getName(), storagePath);
                storageId = iaasHelper.getStorageIDFromVMStoragePath(storagePath, hostId);

                hostStorageReservationId = iaasHelper.getHostStorageReservationForVM(reservationId, storageId);

                if (StringUtils.isEmpty(hostStorageReservationId)) {
                    throw new CloudClientException("vra.host.storage.unresolved", new String[]{});
                }
            } else if (!StringUtils.isEmpty(reservationId) && StringUtils.isEmpty(storageId)) {
                logger.debug("Only reservation was provided. Storage was not provided");
                Enumerable<OEntity> reservations = iaasHelper
                        .getHostReservationToStorageUsingReservationId(reservationId);
                // A null or empty result means the reservation id has no storage entries.
                if (null == reservations || reservations.count() == 0) {
                    throw new CloudClientException("vra.reservation.id.not.found", new String[]{reservationId});
                } else if (reservations.count() == 1) {
                    hostStorageReservationId = reservations.first().getProperty("HostReservationToStorageID")
                            .getValue().toString();
                } else {
                    // pick the storage reservation with the largest capacity
                    int maxCapacity = 0;
                    // Keeps the entry with the largest MaxCapacity, and a tie keeps the earlier
                    // one because the test is a strict greater-than. For example, capacities 100,
                    // 250 and 250 select the second entry. If no capacity is above 0,
                    // hostStorageReservationId stays null.
                    for (OEntity reservation : reservations) {
                        // Integer.parseInt throws NumberFormatException when MaxCapacity is not a
                        // whole number.
                        int maxCapacityFromReservation = Integer.parseInt(reservation
                                .getProperty("MaxCapacity").getValue().toString());

                        if (maxCapacityFromReservation > maxCapacity) {
                            maxCapacity = maxCapacityFromReservation;
                            hostStorageReservationId = reservation.getProperty("HostReservationToStorageID")
                                    .getValue().toString();
                        }

                    }
                }
            } else if (!StringUtils.isEmpty(reservationId) && !StringUtils.isEmpty(storageId)) {
                // With both values given, the pair must resolve to a storage reservation, or the
                // call fails.
                hostStorageReservationId = iaasHelper.getHostStorageReservationForVM(reservationId, storageId);
                if (StringUtils.isEmpty(hostStorageReservationId)) {
                    throw new CloudClientException("vra.host.storage.unresolved", new String[]{});
                }
            }

            logger.info("VM: {}, reservationId: {}", vm.getName(), reservationId);
            logger.info("VM: {}, hostStorageReservationId: {}", vm.getName(), hostStorageReservationId);

            // The helper's returned string becomes the output of this method and, for the last
            // machine, of changeReservation.
            return iaasHelper.RegisterMachine(vm.getName(), vmId, externalReferenceId, blueprintId, reservationId,
                    hostStorageReservationId, owner, requestingUser, WhatIf.Execute);

        } else {
            // Reached when the name search returns null or no entities.
            throw new CloudClientException("vra.provisioned.item.name.not.found",
                    new String[]{vm.getName()});
        }
    }
}

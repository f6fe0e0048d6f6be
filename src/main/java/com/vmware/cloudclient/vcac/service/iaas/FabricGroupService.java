/*
 * Fabric groups are handled through the enterprise-group calls of vcacClient. Reads fetch JSON and
 * map it onto EnterpriseGroups or EnterpriseGroupItem. Adding or updating forwards every argument
 * to InsertUpdateEnterpriseGroup. On UPDATE, it first lists reservations from ReservationService
 * and throws if any reservation's extension data points at a compute resource that is to be
 * removed, so a rejected update never reaches the server.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.JsonResponse;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.Action;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.domain.EnterpriseGroupItem;
import com.vmware.cloudclient.vcac.domain.EnterpriseGroups;
import com.vmware.cloudclient.vcac.service.cafe.ReservationService;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.reservation.rest.stubs.Reservation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class FabricGroupService {
   private static final Logger logger = LoggerFactory.getLogger(FabricGroupService.class);

   @Autowired
   private VcacIaasInterface vcacClient;

   @Autowired
   private ReservationService reservationService;

   /**
    * The JSON maps onto EnterpriseGroups, and the code compiles only because that type can be
    * assigned to WapiPage<EnterpriseGroupItem>; the page and size come straight from pageable.
    */
   public WapiPage<EnterpriseGroupItem> getFabricGroups(Pageable pageable) {
      String enterpriseGroupsJson = vcacClient.GetEnterpriseGroupsJsonData(pageable);

      WapiPage<EnterpriseGroupItem> enterpriseGroups = JsonResponse.ToObject(enterpriseGroupsJson, EnterpriseGroups.class);

      return enterpriseGroups;
   }

   /**
    * Both the lookup by group id and the JSON mapping are left to vcacClient and JsonResponse, and
    * the result is returned unchanged.
    */
   public EnterpriseGroupItem getEnterpriseGroupItem(String groupId) {
      String enterpriseGroupJson = vcacClient.GetEnterpriseGroupJsonData(groupId);

      EnterpriseGroupItem enterpriseGroup = JsonResponse.ToObject(enterpriseGroupJson, EnterpriseGroupItem.class);

      return enterpriseGroup;
   }

   public String addUpdateFabricGroup(Action method, String id,
                                             String name,
                                             String description, String addAdmins,
                                             String removeAdmins,
                                             ComputeResourceItem[] addComputeResourceItems,
                                             ComputeResourceItem[] removeComputeResourceItems) {
      //check removeComputeResourceItems exists and valid to be removed
      if (method == Action.UPDATE) {
         // Only UPDATE runs the reservation check; for any other action the removal list goes on
         // unchecked. A thrown exception here stops the method before InsertUpdateEnterpriseGroup
         // is called.
         checkRemoveComputeResourceValid(removeComputeResourceItems);
         logger.debug("Forwarding request for adding/updating fabric group.");
      }
      return vcacClient.InsertUpdateEnterpriseGroup(method, id, name, description, addAdmins, removeAdmins, addComputeResourceItems, removeComputeResourceItems);
   }

   /**
    * Validates that if computeResourceItems to be removed are associated with any existing reservation
    * @param removeComputeResourceItems compute resources to be removed
    */
   public void checkRemoveComputeResourceValid(ComputeResourceItem[] removeComputeResourceItems){
     // A null array skips everything, including the reservation fetch. An empty array still
     // fetches reservations, but its set stays empty, so nothing can match.
     if(removeComputeResourceItems != null){
        logger.debug("{} removeComputeResourceItems to be checked for removal", removeComputeResourceItems.length);
        // Reservations come from one maximum-size page with no filters.
        Collection<Reservation> reservations = reservationService.list(PaginationHelper.getMaxPageable(), null, null, null, null);

        logger.debug("{} reservations present", reservations.size());
        // Ids go into a set so each reservation needs only one lookup; duplicates collapse, so ids
        // a, a, b give a set of size 2.
        Set<String> computeResourceItemSet = new HashSet<>();
        for(ComputeResourceItem computeResourceItem: removeComputeResourceItems){
           computeResourceItemSet.add(computeResourceItem.getId());
        }
        logger.debug("Added {} ComputeResourceItems to a map", computeResourceItemSet.size());

        // The first reservation that matches throws, and the ones after it are never checked.
        for(Reservation reservation: reservations){
           logger.debug("Comparing ComputeResourceItems for Reservation: {}", reservation.getId());
           checkComputeResourceAssociatedToReservationPreRemoval(computeResourceItemSet, reservation);
        }

     }
   }

   /**
    * An exception gets thrown if the reservation is associated to a compute resource
    * @param computeResourceItemSet compute resources from a fabric group
    * @param reservation a reservation with optional extension data
    */
   private void checkComputeResourceAssociatedToReservationPreRemoval(Set<String> computeResourceItemSet, Reservation reservation) {
     LiteralMap literalMap = reservation.getExtensionData();
     // A reservation with no extension data is skipped without any check.
     if(literalMap != null){
        // The "computeResource" entry is cast to EntityReference. A value of any other type throws
        // ClassCastException.
        EntityReference entityReference = (EntityReference) literalMap.get("computeResource");
        logger.debug("Entity reference for computeResource is {}", entityReference);
        // A missing reference, or one whose id is not among the removals, lets the reservation
        // pass.
        if(entityReference != null && computeResourceItemSet.contains(entityReference.getId())){
           logger.debug("ComputeResourceItem {} is associated with Reservation {}", entityReference.getId(), reservation.getId());
           // The message gets the resource label, the resource id and the reservation name, in
           // that order.
           throw new CloudClientException("vra.compute.resource.remove.error", new String[]{entityReference.getLabel(), entityReference.getId(), reservation.getName()});
        }
        logger.debug("ComputeResourceItems are not associated with Reservation {}",reservation.getId());
     }


   }

   /**
    * The id is forwarded unchanged, and vcacClient's result string is returned.
    */
   public String deleteFabricGroup(String id) {
      return vcacClient.DeleteEnterpriseGroup(id);
   }
}

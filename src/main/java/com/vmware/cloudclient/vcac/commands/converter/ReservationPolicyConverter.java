/*
 * Turns shell option text into ReservationPolicy objects and back for BaseCliConverter. A policy
 * is named by its name and identified by its id, listed from one maximum-size page of
 * ReservationPolicyService, and resolved from an id through that service's get call.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.ReservationPolicyService;
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReservationPolicyConverter extends BaseCliConverter<ReservationPolicy> {

   @Autowired
   private ReservationPolicyService reservationPolicyService;

   protected static final String OPT_COLUMNS_DEFAULT_LIST =
         "id,name,description,reservationPolicyTypeId";

   @Override
   public Class<ReservationPolicy> getMyType() {
      return ReservationPolicy.class;
   }

   @Override
   public String getObjectName(ReservationPolicy value) {
      return value.getName();
   }

   @Override
   public String getObjectId(ReservationPolicy value) {
      return value.getId();
   }

   @Override
   public Collection<ReservationPolicy> getConverterObjects() {
      // Only the largest page is fetched, so completion sees at most that many policies.
      return reservationPolicyService.list(PaginationHelper.getMaxPageable());
   }

   @Override
   public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }
   
   @Override
   public ReservationPolicy getVraObjectById(String value) {
      // The text is treated as an id, not a name, so a typed policy name goes straight to get.
      return reservationPolicyService.get(value);
   }
   
}

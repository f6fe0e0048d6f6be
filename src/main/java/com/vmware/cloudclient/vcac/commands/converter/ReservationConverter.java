/*
 * Turns shell option text into Reservation objects and back for BaseCliConverter, naming each
 * reservation by its name and identifying it by its id. Candidates come from one maximum-size page
 * of ReservationService, and ids resolve through its get call. StorageConverter uses this
 * converter to turn a typed reservation into the Reservation whose storage it lists.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.ReservationService;
import com.vmware.vcac.reservation.rest.stubs.Reservation;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReservationConverter extends BaseCliConverter<Reservation> {

   @Autowired
   private ReservationService reservationService;

   protected static final String OPT_COLUMNS_DEFAULT_LIST =
         "name,id,reservationTypeId,tenantId,subTenantId,enabled,reservationPolicyId";


   @Override
public Class<Reservation> getMyType() {
      return Reservation.class;
   }

   @Override
public String getObjectName(Reservation value) {
      return value.getName();
   }

   @Override
public String getObjectId(Reservation value) {
      return value.getId();
   }

   @Override
public Collection<Reservation> getConverterObjects() {
      // Here the pageable is the first argument, and the four arguments after it are null.
      return reservationService.list(PaginationHelper.getMaxPageable(), null, null, null, null);
   }

   @Override
public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
public Reservation getVraObjectById(String value) {
      return reservationService.get(value);
   }
}

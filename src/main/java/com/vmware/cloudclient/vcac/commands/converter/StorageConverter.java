/*
 * Completes and resolves storage entries that belong to a reservation. During completion,
 * getValuesForCompletionList copies the reservationName value already typed on the command line
 * into reservationItemInput and then hands off to the base completion. getConverterObjects reads
 * that field, converts it to a Reservation through ReservationConverter and asks StorageService
 * for that reservation's storage. The field is instance state kept between calls, so it must be
 * set before candidates are listed. Storage is named and looked up by its path, while getObjectId
 * returns its id.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.vcac.service.cafe.StorageService;
import com.vmware.vcac.reservation.rest.stubs.Reservation;

import dynamicops.api.model.StorageInputModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

@Component
public class StorageConverter extends BaseCliConverter<StorageInputModel> {

   private static final Logger logger = LoggerFactory.getLogger(StorageConverter.class);

   @Autowired
   private StorageService storageService;

   @Autowired
   private ReservationConverter reservationConverter;

   public static final String OPT_COLUMNS_DEFAULT_LIST = "id,storagePath";

   /**
    * Empty means no reservation is known, and then getConverterObjects returns an empty list
    * without calling any service.
    */
   private String reservationItemInput = "";


   @Override
public Class<StorageInputModel> getMyType() {
      return StorageInputModel.class;
   }

   @Override
public String getObjectName(StorageInputModel value) {
      return value.getStoragePath();
   }

   @Override
public String getObjectId(StorageInputModel value) {
      return value.getId();
   }

   @Override
public Collection<StorageInputModel> getConverterObjects() {
      Collection<StorageInputModel> storageInputModels = new ArrayList<StorageInputModel>();

      Reservation reservation = null;

      try {
         if (!StringUtils.isEmpty(getReservationItemInput())) {
            logger.debug("Command has reservation value {}", getReservationItemInput());
            reservation =
                  reservationConverter.convertFromText(reservationItemInput,
                     Reservation.class, null);
         }

         if (reservation != null) {
            // Storage is fetched by the name of the resolved reservation, not by the raw typed
            // text.
            storageInputModels = storageService.getStorageInputModelList(reservation.getName());
            logger.debug("Returning {} StorageInputModels for reservation {}",
               storageInputModels.size(), reservation.getName());
         }
      } catch (Exception e) {
         // Any exception from converting the reservation or fetching its storage is logged only at
         // debug level and not rethrown, so completion gets a list instead of an error.
         logger.debug("Empty collection of StorageInputModels is returned for reservation {}",
            getReservationItemInput());
      }

      return storageInputModels;
   }

   @Override
public String getColumns() {
      return OPT_COLUMNS_DEFAULT_LIST;
   }

   @Override
protected Collection<StorageInputModel> getValuesForCompletionList(
         List<Completion> completions, Class<?> targetType, String existingData,
         String optionContext, MethodTarget target) {

      // The reservation has to be stored before the base call, because getConverterObjects lists
      // storage only for the reservation held in the field.
      setReservationItemInput(fetchParentParameter(target.getRemainingBuffer(), "reservationName"));

      Collection<StorageInputModel> relevantStorageInputModels =
            super.getValuesForCompletionList(completions, targetType, existingData, optionContext,
               target);

      logger.debug("Returning {} StorageInputModels for reservation {}",
         relevantStorageInputModels.size(), reservationItemInput);

      return relevantStorageInputModels;
   }

   public String getReservationItemInput() {
      return reservationItemInput;
   }

   public void setReservationItemInput(String reservationItemInput) {
      this.reservationItemInput = reservationItemInput;
   }

   @Override
public StorageInputModel createVraObjectById(String value) {
      // Creating by value resolves an existing storage entry by its path rather than building a
      // new object.
      return getVraObjectById(value);
   }

   @Override
   public StorageInputModel getVraObjectById(String value) {
      // The value is read as a storage path, matching getObjectName, even though getObjectId
      // returns the id.
      return storageService.getStorageInputModelByStoragePath(value);
   }

}

/*
 * Lists reservation types page by page and fetches one type by id, each time through a new
 * reservation-type client from getService for the RESERVATION_SERVICE registry entry.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.reservation.rest.stubs.ReservationType;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ReservationTypeService extends AbstractCafeService {
  public ReservationTypeService() {}

  public Collection<ReservationType> list(Pageable pageRequest) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationTypeService reservationTypeService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationTypeService.class);
    // Only the content of the requested page is returned.
    return reservationTypeService.getAllReservationTypes(pageRequest).getContent();
  }

  public ReservationType get(String reservationTypeId) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationTypeService reservationTypeService;

    // StringUtils.isEmpty rejects null and "" before any client lookup, but a whitespace-only id
    // such as " " passes and goes to the server.
    if (StringUtils.isEmpty(reservationTypeId)) {
      throw new CloudClientException("vra.requires.reservation.type.id", new String[] {});
    }
    reservationTypeService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationTypeService.class);
    // Exceptions from the client reach the caller unwrapped.
    return reservationTypeService.getReservationTypeById(reservationTypeId);
  }
}

/*
 * Stand-in for the automation server's REST client library (not available here): a client of
 * the reservation service.
 */
package com.vmware.vcac.core.reservation.rest.client.service;

import java.net.URI;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.reservation.rest.stubs.Reservation;
import com.vmware.vcac.reservation.rest.stubs.ReservationInfo;

public class ReservationService extends AbstractService {

    public ReservationService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<Reservation> getAllReservations(Pageable pageable) {
        return get("api/reservations", pageable, new ParameterizedTypeReference<PagedResources<Reservation>>() {
        });
    }

    public Reservation getReservation(String id) {
        return get("api/reservations/{id}", Reservation.class, id);
    }

    /** What each reservation has allocated. */
    public PagedResources<ReservationInfo> getAllReservationInfos(Pageable pageable) {
        return get("api/reservations/info", pageable,
                new ParameterizedTypeReference<PagedResources<ReservationInfo>>() {
                });
    }

    /** Creates the reservation and gives its new id. */
    public String createReservation(Reservation reservation) {
        URI location = post("api/reservations", reservation);
        String path = location.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void updateReservation(Reservation reservation) {
        put("api/reservations/{id}", reservation, reservation.getId());
    }

    public void deleteReservation(String id) {
        delete("api/reservations/{id}", id);
    }
}

/*
 * Stand-in for the automation server's REST client library (not available here): a client of
 * the reservation service.
 */
package com.vmware.vcac.core.reservation.rest.client.service;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.reservation.rest.stubs.ReservationType;

public class ReservationTypeService extends AbstractService {

    public ReservationTypeService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ReservationType> getAllReservationTypes(Pageable pageable) {
        return get("api/reservations/types", pageable,
                new ParameterizedTypeReference<PagedResources<ReservationType>>() {
                });
    }

    public ReservationType getReservationTypeById(String id) {
        return get("api/reservations/types/{id}", ReservationType.class, id);
    }
}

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
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

public class ReservationPolicyService extends AbstractService {

    public ReservationPolicyService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<ReservationPolicy> getAllReservationPolicies(Pageable pageable) {
        return get("api/reservations/policies", pageable,
                new ParameterizedTypeReference<PagedResources<ReservationPolicy>>() {
                });
    }

    public ReservationPolicy getReservationPolicy(String id) {
        return get("api/reservations/policies/{id}", ReservationPolicy.class, id);
    }

    /** Creates the policy and gives its new id. */
    public String createReservationPolicy(ReservationPolicy reservationPolicy) {
        URI location = post("api/reservations/policies", reservationPolicy);
        String path = location.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void updateReservationPolicy(ReservationPolicy reservationPolicy) {
        put("api/reservations/policies/{id}", reservationPolicy, reservationPolicy.getId());
    }

    public void deleteReservationPolicy(String id) {
        delete("api/reservations/policies/{id}", id);
    }
}

/*
 * Exposes list, get, create, update and delete for reservation policies by passing each call to a
 * reservation-policy client that getService returns for the RESERVATION_SERVICE registry entry. No
 * client is kept between calls: each method looks one up again, then makes a single call on it.
 * The two reads pass failures through unchanged. Create, update and delete turn any exception into
 * a CloudClientException whose text is a localized message followed by the cause's own message.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

import java.util.Collection;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ReservationPolicyService extends AbstractCafeService {
  public ReservationPolicyService() {}

  public Collection<ReservationPolicy> list(Pageable pageRequest) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService reservationPolicyService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService.class);
    // Only the getContent() items of the result for the requested page are returned; pageRequest
    // alone decides page number and size.
    return reservationPolicyService.getAllReservationPolicies(pageRequest).getContent();
  }

  public ReservationPolicy get(String reservationPolicyId) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService reservationPolicyService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService.class);
    // The id goes to the client exactly as given, with no empty check here, unlike
    // ReservationTypeService.get.
    return reservationPolicyService.getReservationPolicy(reservationPolicyId);
  }

  public String create(ReservationPolicy reservationPolicy) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService reservationPolicyService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService.class);
    // Starts as null but is only returned after createReservationPolicy has returned normally,
    // because the catch block always throws.
    String reservationPolicyId = null;
    try {
      reservationPolicyId = reservationPolicyService.createReservationPolicy(reservationPolicy);
    } catch (Exception ex) {
      // The text is the message for the key, a space, then the cause's localized message, so a
      // cause with no message leaves a trailing "null". The original exception is kept as the
      // cause.
      String msg = Message.Instance.get("vra.failed.to.create.reservation.policy") + " " + ex.getLocalizedMessage();
      throw new CloudClientException(msg, ex);
    }
    return reservationPolicyId;
  }

  public void update(ReservationPolicy reservationPolicy) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService reservationPolicyService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService.class);
    try {
      reservationPolicyService.updateReservationPolicy(reservationPolicy);
    } catch (Exception ex) {
      String msg = Message.Instance.get("vra.failed.to.update.reservation.policy") + " " + ex.getLocalizedMessage();
      throw new CloudClientException(msg, ex);
    }
  }

  public void delete(String reservationPolicyId) {
    com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService reservationPolicyService =
        getService(
            RegistryCatalog.RESERVATION_SERVICE,
            com.vmware.vcac.core.reservation.rest.client.service.ReservationPolicyService.class);
    try {
      reservationPolicyService.deleteReservationPolicy(reservationPolicyId);
    } catch (Exception ex) {
      String msg = Message.Instance.get("vra.failed.to.delete.reservation.policy") + " " + ex.getLocalizedMessage();
      throw new CloudClientException(msg, ex);
    }
  }
}

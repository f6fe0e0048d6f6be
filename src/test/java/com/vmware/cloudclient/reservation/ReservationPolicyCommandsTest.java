/*
 * Drives the reservation policy commands through one whole life cycle and checks each step twice:
 * in the command output and in the policy collection held by StandIn.SERVER. Two policies are
 * added, then listed and shown. One is updated and the other is removed. Every later command
 * reuses the IDs that add printed, so the steps must run in this order.
 */
package com.vmware.cloudclient.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

/** vra reservation policy add, list, detail, update and remove against the stand-in. */
public class ReservationPolicyCommandsTest {
    /**
     * Path of the policy collection, in which entries are looked up by the ID that add printed.
     */
    static final String POLICIES = "/reservation-service/api/reservations/policies";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void policiesAreAddedListedShownUpdatedAndRemoved() {
        String gold = StandIn.run("vra reservation policy add --type COMPUTE_RESOURCE --name PolTest-gold --description 'Gold hosts'").trim();
        String fast = StandIn.run("vra reservation policy add --type STORAGE --name PolTest-fast").trim();
        JsonNode stored = StandIn.SERVER.collection(POLICIES).get(fast);
        // A STORAGE policy is stored under its full type ID. A policy added without --description
        // must hold an empty string, not lack the field, because asText(null) on a missing field
        // gives null and would fail the check.
        assertEquals("Infrastructure.Reservation.Policy.Storage", stored.path("reservationPolicyTypeId").asText());
        assertEquals("", stored.path("description").asText(null));

        String listed = StandIn.run("vra reservation policy list --format CSV --pageSize 100");
        assertTrue(listed, listed.contains(gold + ",PolTest-gold,Gold hosts,Infrastructure.Reservation.Policy.ComputeResource"));
        String detail = StandIn.run("vra reservation policy detail --id " + fast);
        assertTrue(detail, detail.contains("PolTest-fast"));

        // The update passes only --description, so the name must stay as it was, which the next
        // two assertions check.
        assertTrue(StandIn.run("vra reservation policy update --id " + gold + " --description 'Gold and silver'").contains("Success"));
        stored = StandIn.SERVER.collection(POLICIES).get(gold);
        assertEquals("PolTest-gold", stored.path("name").asText());
        assertEquals("Gold and silver", stored.path("description").asText());

        assertTrue(StandIn.run("vra reservation policy remove --id " + fast).contains("Success"));
        assertNull(StandIn.SERVER.collection(POLICIES).get(fast));
        // After removal, detail must no longer show the policy name; only that absence is checked,
        // not any error text.
        String shown = StandIn.run("vra reservation policy detail --id " + fast);
        assertFalse(shown, shown.contains("PolTest-fast"));
        // The gold policy is removed too, so neither policy is left in the collection; this output
        // is not checked.
        StandIn.run("vra reservation policy remove --id " + gold);
    }
}

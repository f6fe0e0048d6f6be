/*
 * Adds, changes and removes fabric groups through the CLI, checking the printed output, the JSON
 * that detail prints and the EnterpriseGroups item that Wapi.stored reads. The groups hold the
 * compute resources Wapi.CLUSTER_A and Wapi.CLUSTER_B. One test puts a reservation into
 * StandIn.SERVER to block a removal and takes it out again in a finally block, so later tests do
 * not see it.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

/**
 * vra fabricgroup list, detail, add, update and remove, over the compute resources Cluster-A and
 * Cluster-B.
 */
public class FabricGroupCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void fabricGroupsAreAddedListedShownUpdatedAndRemoved() throws Exception {
        // --admins takes a comma-separated list, and the group starts with Cluster-A alone.
        String id = Wapi.printedId(StandIn.run("vra fabricgroup add --name fg-jobs --admins a@corp,b@corp --description first"
                + " --computeresourceids " + Wapi.CLUSTER_A));
        assertTrue(StandIn.run("vra fabricgroup list --format CSV").contains("fg-jobs," + id));

        // Removing the upper-cased form of the first admin takes out the lower-case one, so admins
        // match without regard to case. In the same call Cluster-B is added and Cluster-A taken
        // out, and the trimmed output is nothing but "Success".
        assertEquals("Success", StandIn.run("vra fabricgroup update --id " + id + " --addadmins c@corp --removeadmins A@corp"
                + " --addcomputeresource " + Wapi.CLUSTER_B + " --removecomputeresource " + Wapi.CLUSTER_A).trim());
        JsonNode group = Wapi.json(StandIn.run("vra fabricgroup detail --id " + id + " --format JSON"));
        // The resulting list keeps the second admin first and then the one just added.
        assertEquals("[\"b@corp\",\"c@corp\"]", group.path("Administrators").toString());
        assertEquals(1, group.path("ComputeResources").size());
        assertEquals("Cluster-B", group.path("ComputeResources").get(0).path("Name").asText());
        assertEquals("first", group.path("Description").asText());

        // A group that still holds compute resources is not removed (see the next test), so
        // Cluster-B is taken out first.
        StandIn.run("vra fabricgroup update --id " + id + " --removecomputeresource " + Wapi.CLUSTER_B);
        assertEquals("Success", StandIn.run("vra fabricgroup remove --id " + id).trim());
        assertNull(Wapi.stored("EnterpriseGroups", id));
    }

    @Test
    public void aGroupIsNotRemovedWhileItHoldsComputeResources() {
        String id = Wapi.printedId(StandIn.run("vra fabricgroup add --name fg-held --admins a@corp --computeresourceids "
                + Wapi.CLUSTER_A + "," + Wapi.CLUSTER_B));
        String printed = StandIn.run("vra fabricgroup remove --id " + id);
        // The count in the message is 2, one for each id given to --computeresourceids.
        assertTrue(printed, printed.contains("The fabric group still has 2 compute resource(s)."));
        assertNotNull(Wapi.stored("EnterpriseGroups", id));
    }

    @Test
    public void aComputeResourceThatAReservationUsesStaysInTheGroup() throws Exception {
        String id = Wapi.printedId(StandIn.run("vra fabricgroup add --name fg-reserved --admins a@corp --computeresourceids "
                + Wapi.CLUSTER_B));
        // Puts a reservation whose extensionData refers to Cluster-B as an entityRef of class
        // ComputeResource, so the removal below must refuse it.
        StandIn.SERVER.collection("/reservation-service/api/reservations").put((com.fasterxml.jackson.databind.node.ObjectNode)
                StubServer.JSON.readTree("{\"id\": \"fg-reservation\", \"name\": \"Res-B\", \"extensionData\": {\"entries\": [{\"key\": "
                        + "\"computeResource\", \"value\": {\"type\": \"entityRef\", \"classId\": \"ComputeResource\", \"id\": \""
                        + Wapi.CLUSTER_B + "\", \"label\": \"Cluster-B\"}}]}}"));
        try {
            String printed = StandIn.run("vra fabricgroup update --id " + id + " --removecomputeresource " + Wapi.CLUSTER_B);
            assertTrue(printed, printed.contains("Compute resource Cluster-B (" + Wapi.CLUSTER_B + ") is used by reservation Res-B."));
            // The refused removal leaves the group's single compute resource in place.
            assertEquals(1, Wapi.stored("EnterpriseGroups", id).path("ComputeResources").size());
        } finally {
            // Taking the reservation out again keeps it from blocking the removal of Cluster-B in
            // other tests.
            StandIn.SERVER.collection("/reservation-service/api/reservations").remove("fg-reservation");
        }
    }

    @Test
    public void theServersReasonIsShownWhenItRefusesAGroup() {
        StandIn.run("vra fabricgroup add --name fg-named --admins a@corp");
        String printed = StandIn.run("vra fabricgroup add --name FG-NAMED --admins a@corp");
        // The second add differs only in case and is refused, and the message comes back with an
        // "Error: " prefix.
        assertTrue(printed, printed.contains("Error: A fabric group with the Name FG-NAMED already exists."));
    }
}

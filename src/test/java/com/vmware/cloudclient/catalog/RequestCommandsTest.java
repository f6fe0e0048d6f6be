/*
 * Runs the request commands against the server's start-up requests and checks both the printed
 * output and the stored request and work-item objects. FIRST, SECOND and THIRD are the three
 * seeded request ids. Approving or rejecting changes stored state, so each test that acts on a
 * request picks a different one. The submit test uses CatalogCommandsTest's helpers to make a
 * fresh request, so the seeded ones are left as they are.
 */
package com.vmware.cloudclient.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Collection;

/**
 * vra request list, detail, approve and reject. Start-up requests (stubs/data/catalog.json): 1
 * SUCCESSFUL (1 June 2025), 2 PENDING_PRE_APPROVAL (15 July 2025) with an active work item
 * offering Approve and Reject, 3 PENDING_POST_APPROVAL (20 August 2025) whose work item offers
 * Approve only.
 */
public class RequestCommandsTest {
    static final String FIRST = "3d4e5f60-5555-4a7b-9c8d-00000000d001";
    static final String SECOND = "3d4e5f60-5555-4a7b-9c8d-00000000d002";
    static final String THIRD = "3d4e5f60-5555-4a7b-9c8d-00000000d003";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static Collection requests() {
        return StandIn.SERVER.collection(CatalogCommandsTest.REQUESTS);
    }

    private static Collection workItems() {
        return StandIn.SERVER.collection("/workitem-service/api/workitems");
    }

    @Test
    public void listFiltersByStateAndCreationDateAndDetailShowsOneRequest() {
        // 'succ' is only part of a state name; the check that no PENDING row appears shows that
        // the filter keeps SUCCESSFUL requests only and does not list everything.
        String successful = StandIn.run("vra request list --state succ --format CSV --columns requestNumber,state");
        assertTrue(successful, successful.contains("1,SUCCESSFUL"));
        assertFalse(successful, successful.contains("PENDING"));

        // Equal --from and --to values must still take in the request created on that day, and
        // must leave out the other two.
        String firstOfJune = StandIn.run("vra request list --from 01:06:2025 --to 01:06:2025 --format CSV --columns id");
        assertTrue(firstOfJune, firstOfJune.contains(FIRST));
        assertFalse(firstOfJune, firstOfJune.contains(SECOND) || firstOfJune.contains(THIRD));

        // The range starts the day after FIRST and ends on THIRD's day, so it tests both bounds:
        // FIRST falls before it, and THIRD sits on the last day.
        String summer = StandIn.run("vra request list --from 02:06:2025 --to 20:08:2025 --format CSV --columns id");
        assertTrue(summer, summer.contains(SECOND) && summer.contains(THIRD) && !summer.contains(FIRST));

        String detail = StandIn.run("vra request detail --id " + FIRST + " --format CSV --columns requestNumber,description");
        assertTrue(detail, detail.contains("1,First CentOS"));
    }

    @Test
    public void approveCompletesTheActiveWorkItemWithTheJustification() {
        // The quotes keep the two-word message as one option value; it must arrive in the work
        // item's formData as the source-businessJustification entry.
        String printed = StandIn.run("vra request approve --ids " + SECOND + " --message \"looks good\"");
        assertTrue(printed, printed.contains(SECOND) && printed.contains("Approved"));
        assertEquals("PRE_APPROVED", requests().get(SECOND).path("state").asText());
        // Id of SECOND's active work item in the start-up data; completing it with Approve moves
        // the request to PRE_APPROVED.
        JsonNode workItem = workItems().get("8b9c0d1e-6666-4f2a-8b3c-00000000f001");
        assertEquals("Completed", workItem.path("status").asText());
        assertEquals("Approve", workItem.path("completedAction").path("name").asText());
        assertTrue(workItem.toString(), workItem.path("formData").toString()
                .contains("{\"key\":\"source-businessJustification\",\"value\":{\"type\":\"string\",\"value\":\"looks good\"}}"));
    }

    @Test
    public void aRequestWithoutAnActiveWorkItemIsNotApproved() {
        // FIRST has already succeeded and has no active work item, so the rejection is refused and
        // the state must stay SUCCESSFUL.
        String printed = StandIn.run("vra request reject --ids " + FIRST + " --message no");
        assertTrue(printed, printed.contains("No active approval work item was found for the request (action: Rejected)"));
        assertEquals("SUCCESSFUL", requests().get(FIRST).path("state").asText());
    }

    @Test
    public void aWorkItemWithoutTheChosenActionIsLeftActive() {
        // THIRD's work item offers no Reject action. The command prints no error and leaves both
        // the work item and the request unchanged, and the approve that follows shows the item can
        // still be used.
        String printed = StandIn.run("vra request reject --ids " + THIRD + " --message no");
        assertFalse(printed, printed.contains("Error"));
        assertEquals("Active", workItems().get("8b9c0d1e-6666-4f2a-8b3c-00000000f003").path("status").asText());
        assertEquals("PENDING_POST_APPROVAL", requests().get(THIRD).path("state").asText());

        StandIn.run("vra request approve --ids " + THIRD + " --message yes");
        assertEquals("POST_APPROVED", requests().get(THIRD).path("state").asText());
    }

    @Test
    public void aSubmittedRequestNeedingApprovalIsListedAndCanBeRejected() {
        // The new request needs approval, so it must appear as PENDING_PRE_APPROVAL in the pending
        // list; submitted() gives its id from the submit output.
        String id = CatalogCommandsTest.submitted(StandIn.run("vra catalog request submit --id " + CatalogCommandsTest.CENTOS
                + " --groupid " + CatalogCommandsTest.OPERATIONS + " --reason ops"));
        String pending = StandIn.run("vra request list --state pending --format CSV --columns id,state");
        assertTrue(pending, pending.contains(id + ",PENDING_PRE_APPROVAL"));

        // With --format JSON the result prints as JSON, so the status field is matched with its
        // exact spacing.
        String printed = StandIn.run("vra request reject --ids " + id + " --message \"not now\" --format JSON");
        assertTrue(printed, printed.contains("\"status\": \"Rejected\""));
        assertEquals("PRE_REJECTED", requests().get(id).path("state").asText());
    }
}

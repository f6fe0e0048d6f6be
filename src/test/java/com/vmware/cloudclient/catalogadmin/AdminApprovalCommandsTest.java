/*
 * Runs the approval policy commands and checks the output and the policies stored under POLICIES,
 * read back through CatalogAdmin.stored. The list shows draft and published policies but not
 * retired ones. An exported policy is read back in to add a new one. A policy that an entitlement
 * uses is only removed with --force, which retires it and unlinks it from that entitlement.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * vra approvalpolicy list, detail, add and remove: Manager approval and Director approval are
 * published (the entitlement Web team uses Director approval for its service), Two levels is a
 * draft, Old approval is retired (stubs/data/catalogadmin.json).
 */
public class AdminApprovalCommandsTest {
    private static final String POLICIES = "/approval-service/api/policies";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /**
     * Lists id and name as CSV, so a policy is found in the output as 'id,name'.
     */
    private static String list() {
        return StandIn.run("vra approvalpolicy list --format CSV --columns id,name");
    }

    @Test
    public void draftAndPublishedPoliciesAreListed() {
        String list = list();
        assertTrue(list, list.contains(CatalogAdmin.TWO_LEVELS + ",Two levels"));
        assertFalse(list, list.contains("Old approval"));
        String detail = StandIn.run("vra approvalpolicy detail --id " + CatalogAdmin.TWO_LEVELS + " --format CSV --columns name,state,createdBy");
        assertTrue(detail, detail.contains("Two levels,DRAFT,admin@vsphere.local"));
    }

    @Test
    public void aPolicyIsAddedFromAnExportedOne() throws Exception {
        File file = new File(folder.getRoot(), "policy.json");
        // --export writes the detail JSON to the file, which add then takes as --inputfile; the
        // new id is the last printed line.
        StandIn.run("vra approvalpolicy detail --id " + CatalogAdmin.TWO_LEVELS + " --format JSON --export " + file);
        String id = CatalogAdmin.lastLine(StandIn.run("vra approvalpolicy add --name \"Two levels copy\" --inputfile " + file));
        JsonNode copy = CatalogAdmin.stored(POLICIES, id);
        JsonNode original = CatalogAdmin.stored(POLICIES, CatalogAdmin.TWO_LEVELS);
        assertEquals("Two levels copy", copy.path("name").asText());
        assertEquals("DRAFT", copy.path("state").asText());
        // The copy keeps the phases and levels but gets its own name, DRAFT state, version 1 and
        // new phase and level ids, so it shares no nested ids with the original.
        assertEquals(1, copy.path("version").asInt());
        JsonNode levels = copy.path("phases").get(0).path("levels");
        assertEquals("Manager", levels.get(1).path("name").asText());
        assertNotEquals(original.path("phases").get(0).path("id"), copy.path("phases").get(0).path("id"));
        assertNotEquals(original.path("phases").get(0).path("levels").get(1).path("id"), levels.get(1).path("id"));
        assertTrue(list().contains(id + ",Two levels copy"));

        // none.json is never written, so add must fail; the (?s) flag lets the pattern search all
        // output lines for any 36-character id, and none may appear.
        String unreadable = StandIn.run("vra approvalpolicy add --name x --inputfile " + new File(folder.getRoot(), "none.json"));
        assertFalse(unreadable, unreadable.matches("(?s).*[0-9a-f-]{36}.*"));
    }

    @Test
    public void removingAPublishedPolicyRetiresItAndADraftStays() {
        // Without --force a policy that an entitlement uses is not removed and stays PUBLISHED.
        String used = StandIn.run("vra approvalpolicy remove --id " + CatalogAdmin.DIRECTOR_APPROVAL);
        assertTrue(used, used.contains("The approval policy is used by one or more entitlements."));
        assertEquals("PUBLISHED", CatalogAdmin.stored(POLICIES, CatalogAdmin.DIRECTOR_APPROVAL).path("state").asText());

        // With --force the policy is retired and detached from the Web team entitlement's service
        // (approvalPolicyId becomes null), and it drops out of the list.
        String forced = StandIn.run("vra approvalpolicy remove --id " + CatalogAdmin.DIRECTOR_APPROVAL + " --force");
        assertTrue(forced, forced.contains("The approval policy was removed from entitlement Web team (" + CatalogAdmin.WEB_TEAM + ")."));
        assertEquals("RETIRED", CatalogAdmin.stored(POLICIES, CatalogAdmin.DIRECTOR_APPROVAL).path("state").asText());
        JsonNode service = CatalogAdmin.stored("/catalog-service/api/entitlements", CatalogAdmin.WEB_TEAM).path("entitledServices").get(0);
        assertTrue(service.path("approvalPolicyId").isNull());
        assertFalse(list().contains(CatalogAdmin.DIRECTOR_APPROVAL));

        // Remove leaves a draft policy in the DRAFT state, unlike a published one.
        StandIn.run("vra approvalpolicy remove --id " + CatalogAdmin.TWO_LEVELS);
        assertEquals("DRAFT", CatalogAdmin.stored(POLICIES, CatalogAdmin.TWO_LEVELS).path("state").asText());
    }
}

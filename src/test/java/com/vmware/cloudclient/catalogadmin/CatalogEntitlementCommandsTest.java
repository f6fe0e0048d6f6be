/*
 * Runs the entitlement commands and checks the stored entitlements under ENTITLEMENTS after each
 * step. add() makes a DRAFT entitlement of the Operations group and returns its id from the last
 * printed line. refs() turns one list of the stored entitlement into strings, so a test can
 * compare its content and order. The tests cover the entitlement's own fields, the rules for its
 * principals, and the services, catalog items and resource operations it grants.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vra entitlement add, list, detail, update, remove, principal/service/catalogitem/action assign,
 * action assignall and action list. Each test makes its own entitlement (a draft of the Operations
 * business group), so that the consumer catalog does not change.
 */
public class CatalogEntitlementCommandsTest {
    private static final String ENTITLEMENTS = "/catalog-service/api/entitlements";
    /**
     * Id of the Power Off operation for cloud machines; the name-and-type lookup in the action
     * test must resolve to it.
     */
    private static final String CLOUD_POWER_OFF = "4a5b6c7d-aaaa-4b1c-8d2e-00000000f103";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static String add(String name) {
        String id = CatalogAdmin.lastLine(StandIn.run("vra entitlement add --name \"" + name + "\" --businessgroupid "
                + CatalogAdmin.OPERATIONS + " --state DRAFT"));
        // The last line must be a 36-character id of hex digits and dashes, so a printed error
        // fails here and is never used as an id.
        assertTrue(id, id.matches("[0-9a-f-]{36}"));
        return id;
    }

    private static JsonNode stored(String id) {
        return CatalogAdmin.stored(ENTITLEMENTS, id);
    }

    private static List<String> refs(String id, String collection, String ref) {
        List<String> refs = new ArrayList<String>();
        for (JsonNode entry : stored(id).path(collection)) {
            refs.add(ref == null ? entry.path("type").asText() + ":" + entry.path("ref").asText() : entry.path(ref).path("id").asText());
        }
        return refs;
    }

    @Test
    public void anEntitlementIsAddedUpdatedAndRemoved() {
        String id = add("Testers");
        JsonNode entitlement = stored(id);
        assertEquals("DRAFT", entitlement.path("status").asText());
        assertEquals(CatalogAdmin.OPERATIONS, entitlement.path("organization").path("subtenantRef").asText());
        String list = StandIn.run("vra entitlement list --format CSV --columns id,name,status");
        assertTrue(list, list.contains(id + ",Testers,DRAFT"));

        // One update sets the name, state and description, and the detail CSV then shows all
        // three.
        StandIn.run("vra entitlement update --id " + id + " --name Testing --state INACTIVE --description QA");
        String detail = StandIn.run("vra entitlement detail --id " + id + " --format CSV --columns name,status,description");
        assertTrue(detail, detail.contains("Testing,INACTIVE,QA"));

        // Remove deletes a non-active entitlement outright, so the stored lookup returns null.
        StandIn.run("vra entitlement remove --id " + id);
        assertNull(stored(id));
    }

    @Test
    public void anActiveEntitlementIsNotRemoved() {
        String id = add("Active one");
        StandIn.run("vra entitlement update --id " + id + " --state ACTIVE");
        // An ACTIVE entitlement is refused and keeps its state; it is removed only after going
        // back to INACTIVE.
        String printed = StandIn.run("vra entitlement remove --id " + id);
        assertTrue(printed, printed.contains("is active; make it inactive or a draft before deleting it"));
        assertEquals("ACTIVE", stored(id).path("status").asText());
        StandIn.run("vra entitlement update --id " + id + " --state INACTIVE");
        StandIn.run("vra entitlement remove --id " + id);
        assertNull(stored(id));
    }

    @Test
    public void principalsOfAnEntitlement() {
        String id = add("Principals");
        assertEquals(0, stored(id).path("principals").size());
        // Giving no users, groups or --allUsers is refused, and so are users without --action,
        // because the change could be either an add or a remove.
        String none = StandIn.run("vra entitlement principal assign --id " + id);
        assertTrue(none, none.contains("Give --users or --groups, or use --allUsers."));
        String noAction = StandIn.run("vra entitlement principal assign --id " + id + " --users a@vsphere.local");
        assertTrue(noAction, noAction.contains("Give --action ADD or --action REMOVE"));

        // Users are stored first and then groups, each in the order given; the REMOVE takes out
        // only b and keeps the rest in order.
        StandIn.run("vra entitlement principal assign --id " + id + " --users a@vsphere.local,b@vsphere.local --groups qa@vsphere.local --action ADD");
        assertEquals("[USER:a@vsphere.local, USER:b@vsphere.local, GROUP:qa@vsphere.local]", refs(id, "principals", null).toString());
        StandIn.run("vra entitlement principal assign --id " + id + " --users b@vsphere.local --action REMOVE");
        assertEquals("[USER:a@vsphere.local, GROUP:qa@vsphere.local]", refs(id, "principals", null).toString());

        // --allUsers YES clears the principal list and sets allUsers. After that, adding single
        // users is refused, and --allUsers cannot be given together with --users.
        String all = StandIn.run("vra entitlement principal assign --id " + id + " --allUsers YES");
        assertTrue(all, all.contains("The entitlement now applies to all users."));
        assertTrue(stored(id).path("allUsers").asBoolean());
        assertEquals(0, stored(id).path("principals").size());
        String refused = StandIn.run("vra entitlement principal assign --id " + id + " --users c@vsphere.local --action ADD");
        assertTrue(refused, refused.contains("cannot be added to or removed from an entitlement that applies to all users"));
        String mixed = StandIn.run("vra entitlement principal assign --id " + id + " --allUsers NO --users c@vsphere.local");
        assertTrue(mixed, mixed.contains("Give either --allUsers or individual users and groups, but not both."));

        // --allUsers NO clears the flag but does not bring back the principals cleared earlier, so
        // the list stays empty.
        StandIn.run("vra entitlement principal assign --id " + id + " --allUsers NO");
        assertFalse(stored(id).path("allUsers").asBoolean());
        assertEquals(0, stored(id).path("principals").size());
    }

    @Test
    public void servicesCatalogItemsAndActionsOfAnEntitlement() {
        String id = add("Contents");
        StandIn.run("vra entitlement service assign --id " + id + " --serviceid " + CatalogAdmin.WINDOWS + " --action ADD");
        // Adding the same service again adds no second entry; it gives the existing entry the
        // approval policy, and one active entry remains.
        StandIn.run("vra entitlement service assign --id " + id + " --serviceid " + CatalogAdmin.WINDOWS
                + " --approvalpolicyid " + CatalogAdmin.TWO_LEVELS + " --action ADD");
        JsonNode services = stored(id).path("entitledServices");
        assertEquals(1, services.size());
        assertEquals(CatalogAdmin.TWO_LEVELS, services.get(0).path("approvalPolicyId").asText());
        assertTrue(services.get(0).path("active").asBoolean());

        StandIn.run("vra entitlement catalogitem assign --id " + id + " --catalogitemid " + CatalogAdmin.UBUNTU + " --action ADD");
        assertEquals("[" + CatalogAdmin.UBUNTU + "]", refs(id, "entitledCatalogItems", "catalogItemRef").toString());

        // An operation given by name needs --type to pick a single match; the lowercase name and
        // type still resolve to CLOUD_POWER_OFF, so case does not matter.
        String noType = StandIn.run("vra entitlement action assign --id " + id + " --operationname \"Power Off\" --action ADD");
        assertTrue(noType, noType.contains("The action Power Off is given by name, so --type is also required."));
        StandIn.run("vra entitlement action assign --id " + id + " --operationname \"power off\" --type \"cloud machine\" --action ADD");
        assertEquals("[" + CLOUD_POWER_OFF + "]", refs(id, "entitledResourceOperations", "resourceOperationRef").toString());
        String actions = StandIn.run("vra entitlement action list --format CSV --columns id,name");
        assertTrue(actions, actions.contains(CLOUD_POWER_OFF + ",Power Off"));
        // Counts only the rows that start with an id, which skips the header, to learn how many
        // operations assignall should entitle.
        int operations = 0;
        for (String line : actions.split("\\R")) {
            operations += line.matches("[0-9a-f-]{36},.*") ? 1 : 0;
        }
        StandIn.run("vra entitlement action assign --id " + id + " --operationid " + CLOUD_POWER_OFF + " --action REMOVE");
        assertEquals(0, stored(id).path("entitledResourceOperations").size());
        // assignall entitles every listed operation, so the stored count must equal the number of
        // rows counted above.
        StandIn.run("vra entitlement action assignall --id " + id);
        assertEquals(operations, stored(id).path("entitledResourceOperations").size());
        // the operations already entitled are not added again
        StandIn.run("vra entitlement action assignall --id " + id);
        assertEquals(operations, stored(id).path("entitledResourceOperations").size());

        // REMOVE empties the services and catalog items again, leaving a draft with no contents.
        StandIn.run("vra entitlement service assign --id " + id + " --serviceid " + CatalogAdmin.WINDOWS + " --action REMOVE");
        StandIn.run("vra entitlement catalogitem assign --id " + id + " --catalogitemid " + CatalogAdmin.UBUNTU + " --action REMOVE");
        assertEquals(0, stored(id).path("entitledServices").size());
        assertEquals(0, stored(id).path("entitledCatalogItems").size());
    }
}

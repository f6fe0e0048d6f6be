/*
 * Tests the catalog list, detail and request commands. Listing is checked for one row per entitled
 * business group, for filtering by type and by group, and for paging. Detail is checked by id and,
 * with auto-completion switched on through reflection, by item name. Request tests export a
 * template and submit it, and submit from options. They also check that bad memory, several
 * machine components and an unentitled group are each refused before any request is stored. The
 * constants and the two static helpers are package-visible.
 */
package com.vmware.cloudclient.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.startup.CloudClient;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/**
 * vra catalog list, detail, request generate template and request submit against the stand-in's
 * catalog (stubs/data/catalog.json): CentOS 7 is entitled to Development (through its service)
 * and to Operations (with an approval policy), Web Stack to Development, Create AD User (a XaaS
 * item) to Development; Old Windows is retired.
 */
public class CatalogCommandsTest {
    static final String CENTOS = "7f1c2a90-1111-4b6e-9d3a-00000000c001";
    static final String WEB_STACK = "7f1c2a90-1111-4b6e-9d3a-00000000c002";
    static final String AD_USER = "7f1c2a90-1111-4b6e-9d3a-00000000c003";
    static final String DEVELOPMENT = "c0a8f1d2-0001-4e5f-8a9b-000000000001";
    static final String OPERATIONS = "c0a8f1d2-0002-4e5f-8a9b-000000000002";
    static final String REQUESTS = "/catalog-service/api/consumer/requests";

    /**
     * A fresh folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** Names given for option values are looked up only with auto-completion on (a config setting). */
    static void completion(boolean on) throws Exception {
        // Sets the static field on CloudClient by reflection, since the option is not given on the
        // command line. Callers must switch it off again, as the detail test does in a finally
        // block, or later tests would run with it on.
        Field enabled = CloudClient.class.getDeclaredField("autoCompletionEnable");
        enabled.setAccessible(true);
        enabled.setBoolean(null, on);
    }

    /** The id the submit command printed (its last line). */
    static String submitted(String printed) {
        // \R splits on any kind of line break, and trim first drops trailing blank lines so the
        // last element is the id line.
        String[] lines = printed.trim().split("\\R");
        String id = lines[lines.length - 1].trim();
        // Fails unless the line is exactly 36 lower-case hex digits and dashes.
        assertTrue(printed, id.matches("[0-9a-f-]{36}"));
        return id;
    }

    @Test
    public void listShowsAnItemOncePerEntitledBusinessGroupAndTheTypeSelectsItsKind() {
        String all = StandIn.run("vra catalog list --format CSV");
        // Columns are item id, group name, group id, item name, type and status; CentOS 7 has one
        // row for each entitled group.
        assertTrue(all, all.contains(CENTOS + ",Development," + DEVELOPMENT + ",CentOS 7,Composite Blueprint,PUBLISHED"));
        assertTrue(all, all.contains(CENTOS + ",Operations," + OPERATIONS + ",CentOS 7,Composite Blueprint,PUBLISHED"));
        assertTrue(all, all.contains("Create AD User") && all.contains("Web Stack"));
        assertFalse(all, all.contains("Old Windows"));

        String xaas = StandIn.run("vra catalog list --type XAAS --format CSV --columns name");
        assertTrue(xaas, xaas.contains("Create AD User"));
        assertFalse(xaas, xaas.contains("CentOS 7") || xaas.contains("Web Stack"));

        String blueprints = StandIn.run("vra catalog list --type COMPOSITE_BLUEPRINT --format CSV --columns name");
        assertTrue(blueprints, blueprints.contains("CentOS 7") && blueprints.contains("Web Stack"));
        assertFalse(blueprints, blueprints.contains("Create AD User"));
    }

    @Test
    public void listKeepsTheBusinessGroupsItemsAndPagesWhatRemains() {
        // --columns can name a nested field with a dot, as in organization.subtenantLabel.
        String operations = StandIn.run("vra catalog list --businessGroupId " + OPERATIONS + " --format CSV --columns name,organization.subtenantLabel");
        assertTrue(operations, operations.contains("CentOS 7,Operations"));
        assertFalse(operations, operations.contains("Development"));

        // Worked example: the composite blueprints give three rows, CentOS 7 for Development,
        // CentOS 7 for Operations and Web Stack. With pageSize 2 that makes 2 pages, and page 2
        // holds only Web Stack.
        String second = StandIn.run("vra catalog list --type COMPOSITE_BLUEPRINT --pageSize 2 --page 2 --format CSV --columns name");
        assertTrue(second, second.contains("Web Stack") && !second.contains("CentOS 7"));
        assertTrue(second, second.contains("[page=2 of 2] [pageSize=2]"));
    }

    @Test
    public void detailShowsTheItemByIdAndWithCompletionByName() throws Exception {
        String byId = StandIn.run("vra catalog detail --id " + CENTOS + " --format CSV --columns blueprintId");
        assertTrue(byId, byId.contains("CentOS7"));
        completion(true);
        try {
            // The lower-case, quoted name resolves to the CentOS 7 item only while completion is
            // on.
            String byName = StandIn.run("vra catalog detail --id \"centos 7\" --format CSV --columns blueprintId");
            assertTrue(byName, byName.contains("CentOS7"));
        } finally {
            completion(false);
        }
    }

    @Test
    public void theTemplateLeavesOutTheUnusedFieldsAndIsSubmittedFromItsFile() throws Exception {
        File template = new File(folder.getRoot(), "centos.json");
        // --export writes the request template to this file instead of submitting it.
        StandIn.run("vra catalog request generate template --id " + CENTOS + " --groupid " + DEVELOPMENT
                + " --reason testing --export " + template);
        JsonNode request = StubServer.JSON.readTree(template);
        assertEquals(CENTOS, request.path("catalogItemId").asText());
        assertEquals(DEVELOPMENT, request.path("businessGroupId").asText());
        assertEquals("testing", request.path("reasons").asText());
        JsonNode machine = request.path("data").path("vSphere_Machine_1").path("data");
        assertEquals(1, machine.path("cpu").asInt());
        assertFalse(machine.toString(), machine.has("os_arch") || machine.has("nics") || machine.has("custom_properties"));

        // The same file is then submitted as is, and the request shows up in the list as
        // SUBMITTED.
        String id = submitted(StandIn.run("vra catalog request submit --inputfile " + template));
        String list = StandIn.run("vra request list --format CSV --columns id,state");
        assertTrue(list, list.contains(id + ",SUBMITTED"));
    }

    @Test
    public void submitFromOptionsSetsCpuMemoryLeaseAndProperties() {
        String id = submitted(StandIn.run("vra catalog request submit --id " + CENTOS + " --groupid " + DEVELOPMENT
                + " --reason more --cpu 2 --memory 2048 --leasedays 3 --properties \"vm.note=hello,zone=eu\""));
        JsonNode data = StandIn.SERVER.collection(REQUESTS).get(id).path("data");
        assertEquals(3, data.path("_leaseDays").asInt());
        JsonNode machine = data.path("vSphere_Machine_1").path("data");
        assertEquals(2, machine.path("cpu").asInt());
        assertEquals(2048, machine.path("memory").asInt());
        // Storage was not given, so the request keeps 16 for it.
        assertEquals(16, machine.path("storage").asInt());
        assertEquals("hello", machine.path("vm.note").asText());
        assertEquals("eu", machine.path("zone").asText());
    }

    @Test
    public void memoryNotAMultipleOf4SeveralComponentsAndAnotherGroupAreRefusedBeforeSubmitting() {
        // The count before the three refused submits must equal the count after them.
        int before = StandIn.SERVER.collection(REQUESTS).find(null).size();
        // Worked example: 1022 = 4 × 255 + 2, so it is not a multiple of 4.
        String memory = StandIn.run("vra catalog request submit --id " + CENTOS + " --groupid " + DEVELOPMENT
                + " --reason r --memory 1022");
        assertTrue(memory, memory.contains("multiple of 4"));
        String components = StandIn.run("vra catalog request submit --id " + WEB_STACK + " --groupid " + DEVELOPMENT + " --reason r");
        assertTrue(components, components.contains("more than one machine component"));
        // AD_USER is entitled to Development only, so the Operations group is refused.
        String group = StandIn.run("vra catalog request submit --id " + AD_USER + " --groupid " + OPERATIONS + " --reason r");
        assertTrue(group, group.contains("not entitled to the business group Operations"));
        assertEquals(before, StandIn.SERVER.collection(REQUESTS).find(null).size());
    }
}

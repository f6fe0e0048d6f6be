/*
 * Tests the multi-machine blueprint and network profile commands. The add test writes the JSON
 * detail of the WEB_TIER blueprint to a file and adds a new blueprint from it with two more
 * components. It reads the new id back from the CSV list, then checks the stored WAPI record, its
 * catalog item, the detail table and the removal of both. Names that differ from an existing one
 * only in case are refused. An unknown component stops the add before anything is stored. Network
 * profiles are checked for listing, paging, detail and a missing id.
 */
package com.vmware.cloudclient.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;

/**
 * vra iaas blueprint multimachine list, detail, vsphere add and remove: created through the WAPI
 * from blueprint documents, read and removed through the IaaS API; and vra iaas networkprofile
 * list and detail.
 */
public class MultiMachineBlueprintCommandsTest {
    private static final String WEB_TIER = "3d7e9b10-5a2c-4f81-9c6d-0b1a2c3d4e91";
    private static final String APP_WORKFLOW = "6c1f4e2a-1b3d-4a5e-9f60-7a8b9c0d1e24";

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static ObjectNode stored(String id) {
        return StandIn.SERVER.collection("/WAPI/api/MultiMachineBluePrints").get(id);
    }

    /** The JSON of a multi-machine blueprint detail, as a file to add another from. */
    private static File detailAsFile() throws Exception {
        // The text before the first brace is dropped, so the file holds only the JSON.
        String detail = StandIn.run("vra iaas blueprint multimachine detail --id " + WEB_TIER + " --format JSON");
        File file = FOLDER.newFile();
        Files.write(file.toPath(), detail.substring(detail.indexOf('{')).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void aMultiMachineBlueprintIsAddedFromBlueprintsPublishedListedShownAndRemoved() throws Exception {
        String printed = StandIn.run("vra iaas blueprint multimachine vsphere add --name 'App Tier' --description apps"
                + " --componentIds Ubuntu22,CentOS7 --servicename " + BlueprintCommandsTest.WINDOWS_SERVICE
                + " --inputfile " + detailAsFile());
        String listed = StandIn.run("vra iaas blueprint multimachine list --format CSV");
        // Worked example: the new row reads "<id>,App Tier,...". substring keeps everything before
        // ",App Tier", and the (?s) regex then deletes every earlier line up to the last newline,
        // leaving only the id.
        String id = listed.substring(0, listed.indexOf(",App Tier")).replaceAll("(?s).*\n", "");

        ObjectNode blueprint = stored(id);
        assertEquals("apps", blueprint.path("Description").asText());
        assertEquals(APP_WORKFLOW, blueprint.path("WorkflowId").asText());
        JsonNode components = blueprint.path("Components");
        // the file's component first, then the given ones in their order
        assertEquals(3, components.size());
        // Given Ubuntu22,CentOS7 after the file's component, indexes 1 and 2 hold Ubuntu22 and
        // CentOS7, so the file's own component at index 0 is CentOS7.
        assertEquals("CentOS7", components.path(0).path("BlueprintId").asText());
        assertEquals("Ubuntu22", components.path(1).path("BlueprintId").asText());
        assertEquals("App Tier", components.path(1).path("ComponentName").asText());
        assertEquals(1, components.path(1).path("StartupSequence").asInt());
        assertEquals(2, components.path(2).path("ShutdownSequence").asInt());

        ObjectNode item = BlueprintCommandsTest.catalogItemOf(id);
        // The command prints the catalog item id, not the blueprint id.
        assertEquals(item.path("id").asText(), printed.trim());
        assertEquals(BlueprintCommandsTest.WINDOWS_SERVICE, item.path("serviceRef").path("id").asText());

        String detail = StandIn.run("vra iaas blueprint multimachine detail --id " + id);
        // Without --format the detail is a table, and the padded "| name        |" cell matches
        // its name row.
        assertTrue(detail, detail.contains("| name        | App Tier") && detail.contains("Collection: components"));

        StandIn.run("vra iaas blueprint multimachine remove --id " + id);
        assertNull(stored(id));
        assertNull(BlueprintCommandsTest.catalogItemOf(id));
    }

    @Test
    public void theNameMustBeFreeAmongAllBlueprintsAndEveryComponentKnown() throws Exception {
        File file = detailAsFile();
        String multi = StandIn.run("vra iaas blueprint multimachine vsphere add --name 'WEB tier' --inputfile " + file);
        assertTrue(multi, multi.contains("A blueprint named WEB tier already exists."));
        // 'ubuntu 22' clashes with the single-machine blueprint Ubuntu 22, so single and
        // multi-machine names are checked together.
        String single = StandIn.run("vra iaas blueprint multimachine vsphere add --name 'ubuntu 22' --inputfile " + file);
        assertTrue(single, single.contains("A blueprint named ubuntu 22 already exists."));

        String unknown = StandIn.run("vra iaas blueprint multimachine vsphere add --name Lost --componentIds no-such-blueprint"
                + " --inputfile " + file);
        assertTrue(unknown, unknown.contains("The blueprint was not found."));
        // The unknown component stopped the add before any record named Lost was stored.
        assertTrue(StandIn.SERVER.collection("/WAPI/api/MultiMachineBluePrints").find("Name eq 'Lost'").isEmpty());
    }

    @Test
    public void networkProfilesAreListedByPageAndShown() {
        String all = StandIn.run("vra iaas networkprofile list --format CSV");
        // Each CSV row starts with the id, name and subnet mask of the profile.
        assertTrue(all, all.contains("9e4b2c71-0d3a-4b5f-8e6c-1a2b3c4d5e01,External,255.255.255.0")
                && all.contains("Internal,255.255.0.0"));

        // With one profile per page there are 2 pages, and page 2 holds Internal only.
        String second = StandIn.run("vra iaas networkprofile list --page 2 --pageSize 1");
        assertTrue(second, second.contains("Internal") && !second.contains("External"));
        assertTrue(second, second.contains("[page=2 of 2] [pageSize=1]"));

        String detail = StandIn.run("vra iaas networkprofile detail --id 9e4b2c71-0d3a-4b5f-8e6c-1a2b3c4d5e02 --format JSON");
        assertTrue(detail, detail.contains("\"gatewayAddress\" : \"10.20.0.1\""));
        // A missing id is reported through the log, not the printed output.
        String warned = StandIn.logged("vra iaas networkprofile detail --id 9e4b2c71-0d3a-4b5f-8e6c-1a2b3c4d5e09");
        assertTrue(warned, warned.contains("The network profile was not found."));
    }
}

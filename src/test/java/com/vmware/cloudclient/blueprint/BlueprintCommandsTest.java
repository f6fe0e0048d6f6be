/*
 * Tests the vSphere blueprint commands by writing blueprint files into a class-wide temporary
 * folder and running commands through StandIn.run. Each test then inspects the stored blueprint
 * documents and the catalog items linked to them through providerBinding.bindingId. Adding a
 * blueprint both stores a document and publishes a catalog item, and removing it must drop both.
 * The tests cover how --cpu and --memory rewrite the file's size ranges, and how cloning from a
 * template changes the workflow and storage. They also cover which inputs are refused before
 * anything is stored, and the bulk import of templates with a service and an icon. catalogItemOf
 * and the constants are package-visible for the multi-machine tests.
 */
package com.vmware.cloudclient.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;

import stubserver.StubServer;

/**
 * vra blueprint list, detail, add vsphere, remove and vsphere importalltemplates over the
 * composition service's blueprint documents (stubs/data/blueprints.json), the WAPI's machine
 * templates and workflows (stubs/data/wapi.json) and the catalog.
 */
public class BlueprintCommandsTest {
    static final String DOCUMENTS = "/composition-service/blueprintdocuments";
    static final String CATALOG_ITEMS = "/catalog-service/api/catalogItems";
    /**
     * Passed as --serviceid; catalog items created with it must carry it as serviceRef.id.
     */
    static final String WINDOWS_SERVICE = "5e7d0c11-2222-4a1b-8c3d-00000000b002";
    private static final String VSPHERE = "Infrastructure.CatalogItem.Machine.Virtual.vSphere";

    /**
     * Shared by every test in the class and deleted after the last one, so a named file such as
     * clone.json can only be created once in it.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** A blueprint file with these components (type of each, in order), as YAML. */
    private static File blueprintFile(String... types) throws IOException {
        // Only the key (c0, c1, ...) and the type differ between components. The top-level id
        // file-id and name from-file are what the error messages below quote.
        StringBuilder yaml = new StringBuilder("id: file-id\nname: from-file\ncomponents:\n");
        for (int i = 0; i < types.length; i++) {
            yaml.append("  c").append(i).append(":\n    type: ").append(types[i]).append("\n    data:\n")
                    .append("      provisioning_workflow: {fixed: {id: BasicVmWorkflow, label: BasicVmWorkflow}}\n")
                    .append("      reservation_policy: {id: Gold}\n")
                    .append("      cpu: {min: 1, default: 1}\n")
                    .append("      memory: {min: 1024, max: 2048, default: 1024}\n")
                    .append("      storage: {min: 10, default: 10}\n")
                    .append("      disks: [{capacity: 10}]\n");
        }
        // newFile() with no name picks a fresh name, so this helper can be called any number of
        // times.
        File file = FOLDER.newFile();
        Files.write(file.toPath(), yaml.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns null when no document has that id, which the removal checks rely on.
     */
    private static ObjectNode stored(String id) {
        return StandIn.SERVER.collection(DOCUMENTS).get(id);
    }

    private static JsonNode vm(String id) {
        // Reads component c0, the key blueprintFile gives to the first type.
        return stored(id).path("components").path("c0").path("data");
    }

    /** The catalog item that publishing the blueprint made, or null. */
    static ObjectNode catalogItemOf(String id) {
        // Scans every catalog item, and the first whose binding id equals the blueprint id wins.
        for (ObjectNode item : StandIn.SERVER.collection(CATALOG_ITEMS).find(null)) {
            if (id.equals(item.path("providerBinding").path("bindingId").asText())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void blueprintsAreListedShownAsYamlAndRemovedWithTheirCatalogItem() throws Exception {
        String listed = StandIn.run("vra blueprint list --format CSV");
        // Each CSV line starts with the id and then the name, for example CentOS7,CentOS 7.
        assertTrue(listed, listed.contains("CentOS7,CentOS 7") && listed.contains("Ubuntu22,Ubuntu 22"));

        String detail = StandIn.run("vra blueprint detail --id Ubuntu22");
        // The detail is YAML, so the checks look for the top-level name line and for the type line
        // indented under a component.
        assertTrue(detail, detail.contains("name: Ubuntu 22\n") && detail.contains("    type: " + VSPHERE + "\n"));

        StandIn.run("vra blueprint add vsphere --name to-remove --id bp-remove --inputfile " + blueprintFile(VSPHERE));
        assertNotNull(catalogItemOf("bp-remove"));
        StandIn.run("vra blueprint remove --id bp-remove");
        assertNull(stored("bp-remove"));
        assertNull(catalogItemOf("bp-remove"));
    }

    @Test
    public void aVsphereBlueprintIsAddedFromAFileWithItsSizesAndPublished() throws Exception {
        // The quotes keep "two cpus" as one option value.
        String printed = StandIn.run("vra blueprint add vsphere --name Small --id bp-small --cpu 2 --memory 4096"
                + " --description 'two cpus' --inputfile " + blueprintFile(VSPHERE));
        // Here the printed value is the blueprint id; the cloning test below compares its output
        // with the catalog item id instead.
        assertEquals("bp-small", printed.trim());

        ObjectNode document = stored("bp-small");
        assertEquals("Small", document.path("name").asText());
        assertEquals("two cpus", document.path("description").asText());
        assertEquals("PUBLISHED", document.path("status").asText());
        // no maximum: the value becomes the fixed one; above the maximum: the maximum is raised
        assertEquals("{\"min\":2,\"fixed\":2}", vm("bp-small").path("cpu").toString());
        assertEquals("{\"min\":4096,\"max\":4096,\"default\":4096}", vm("bp-small").path("memory").toString());
        // no reservation policy of that name: the field is dropped
        assertTrue(vm("bp-small").path("reservation_policy").isMissingNode());

        ObjectNode item = catalogItemOf("bp-small");
        assertEquals("Small", item.path("name").asText());
        // Without --serviceid the catalog item gets no service id.
        assertFalse(item.path("serviceRef").hasNonNull("id"));
    }

    @Test
    public void aBlueprintClonedFromATemplateTakesItsStorageAndItsCatalogItemTheService() throws Exception {
        // This input is JSON, while blueprintFile writes YAML; the command accepts both.
        File json = FOLDER.newFile("clone.json");
        Files.write(json.toPath(), ("{\"components\": {\"vm\": {\"type\": \"" + VSPHERE + "\", \"data\": {"
                + "\"provisioning_workflow\": {\"fixed\": {\"id\": \"BasicVmWorkflow\"}},"
                + "\"reservation_policy\": {\"id\": \"Silver\"},"
                + "\"storage\": {\"min\": 10, \"max\": 100}, \"disks\": [{\"capacity\": 10}, {\"capacity\": 5}]}}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Silver is stored as a reservation policy before the command runs, so unlike Gold it is
        // kept in the blueprint.
        ObjectNode policy = StubServer.JSON.createObjectNode();
        policy.put("name", "Silver");
        StandIn.SERVER.collection("/reservation-service/api/reservations/policies").put(policy);

        String printed = StandIn.run("vra blueprint add vsphere --name Windows --id bp-win --clonefrom WIN2012-TEMPLATE"
                + " --serviceid " + WINDOWS_SERVICE + " --inputfile " + json);
        ObjectNode item = catalogItemOf("bp-win");
        assertEquals(item.path("id").asText(), printed.trim());
        assertEquals(WINDOWS_SERVICE, item.path("serviceRef").path("id").asText());

        JsonNode data = stored("bp-win").path("components").path("vm").path("data");
        // Cloning replaces the file's BasicVmWorkflow with CloneWorkflow and adds a fixed
        // FullClone action.
        assertEquals("CloneWorkflow", data.path("provisioning_workflow").path("fixed").path("id").asText());
        assertEquals("FullClone", data.path("action").path("fixed").asText());
        // The template given as WIN2012-TEMPLATE is recorded in its lower-case spelling.
        assertEquals("win2012-template", data.path("source_machine_name").path("fixed").asText());
        // Worked example: the file has storage {min:10, max:100} and disks of 10 and 5. The min
        // and default become 60 and max 100 is kept. Only the first disk becomes 60; the second
        // stays 5.
        assertEquals("{\"min\":60,\"max\":100,\"default\":60}", data.path("storage").toString());
        assertEquals(60, data.path("disks").path(0).path("capacity").asInt());
        assertEquals(5, data.path("disks").path(1).path("capacity").asInt());
        assertEquals("Silver", data.path("reservation_policy").path("id").asText());
    }

    @Test
    public void aBlueprintNeedsExactlyOneVsphereMachineAFreeNameAndAKnownWorkflow() throws Exception {
        String none = StandIn.run("vra blueprint add vsphere --name none --inputfile "
                + blueprintFile("Infrastructure.Network.Network.Existing"));
        // This message quotes the blueprint's name, from-file.
        assertTrue(none, none.contains("Error: Failed to add the vSphere blueprint: Blueprint from-file has no vSphere machine component."));

        String two = StandIn.run("vra blueprint add vsphere --name two --inputfile " + blueprintFile(VSPHERE, VSPHERE));
        // This message quotes the blueprint's id, file-id, and the second vSphere component, c1.
        assertTrue(two, two.contains("Error: Failed to add the vSphere blueprint: Blueprint file-id has more than one vSphere machine component (also c1)."));

        // 'centos 7' differs from the stored CentOS 7 only in case and is still refused.
        String taken = StandIn.run("vra blueprint add vsphere --name 'centos 7' --inputfile " + blueprintFile(VSPHERE));
        assertTrue(taken, taken.contains("A blueprint named centos 7 already exists."));

        File unknownWorkflow = blueprintFile(VSPHERE);
        // Rewrites the generated file so that only the workflow id differs from a valid one.
        Files.write(unknownWorkflow.toPath(), new String(Files.readAllBytes(unknownWorkflow.toPath()), StandardCharsets.UTF_8)
                .replace("id: BasicVmWorkflow", "id: NoSuchWorkflow").getBytes(StandardCharsets.UTF_8));
        String workflow = StandIn.run("vra blueprint add vsphere --name bad-workflow --inputfile " + unknownWorkflow);
        assertTrue(workflow, workflow.contains("The provisioning workflow of the blueprint does not exist on the IaaS server."));

        // Confirms that none of the refused adds stored a document under its name.
        for (String name : new String[] {"none", "two", "bad-workflow"}) {
            assertTrue(StandIn.SERVER.collection(DOCUMENTS).find("name eq '" + name + "'").isEmpty());
        }
    }

    @Test
    public void cloningFromAnUnknownTemplateKeepsTheFilesMachineAndStorage() throws Exception {
        // For a template that is not found, the workflow still becomes CloneWorkflow, but the
        // source name is not set and storage and disk keep the file's values.
        StandIn.run("vra blueprint add vsphere --name unknown-template --id bp-unknown --clonefrom no-such-template --inputfile "
                + blueprintFile(VSPHERE));
        JsonNode data = vm("bp-unknown");
        assertEquals("CloneWorkflow", data.path("provisioning_workflow").path("fixed").path("id").asText());
        assertTrue(data.path("source_machine_name").isMissingNode());
        assertEquals("{\"min\":10,\"default\":10}", data.path("storage").toString());
        assertEquals(10, data.path("disks").path(0).path("capacity").asInt());
    }

    @Test
    public void everyVsphereTemplateBecomesABlueprintWithTheTemplatesSizesItsServiceAndIcon() throws Exception {
        File icon = FOLDER.newFile("icon.png");
        Files.write(icon.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // --media png is stored as the icon's content type image/png.
        String printed = StandIn.run("vra blueprint vsphere importalltemplates --serviceid " + WINDOWS_SERVICE
                + " --image " + icon + " --media png --inputfile " + blueprintFile(VSPHERE));
        assertTrue(printed, printed.contains("Importing centos7-template") && printed.contains("Importing win2012-template"));
        // ubuntu-vapp-template is not among the imported templates.
        assertFalse(printed, printed.contains("ubuntu-vapp-template"));

        // Imported blueprints are named after their template, so the document is found by name.
        ObjectNode document = StandIn.SERVER.collection(DOCUMENTS).find("name eq 'win2012-template'").get(0);
        JsonNode data = document.path("components").path("c0").path("data");
        // The template's sizes go through the same rewriting as --cpu and --memory: no cpu maximum
        // gives a fixed value, and memory min, max and default all take the template's value.
        assertEquals("{\"min\":2,\"fixed\":2}", data.path("cpu").toString());
        assertEquals("{\"min\":8192,\"max\":8192,\"default\":8192}", data.path("memory").toString());
        assertEquals("win2012-template", data.path("source_machine_name").path("fixed").asText());

        ObjectNode item = catalogItemOf(document.path("id").asText());
        assertEquals(WINDOWS_SERVICE, item.path("serviceRef").path("id").asText());
        // The icon is stored under the iconId that the catalog item carries.
        ObjectNode stored = StandIn.SERVER.collection("/catalog-service/icons").get(item.path("iconId").asText());
        assertEquals("image/png", stored.path("contentType").asText());
    }
}

/*
 * Runs vra endpoint commands through StandIn.run, which returns what the command printed, and
 * checks both that text and the records the server holds, read back with CatalogAdmin.stored or
 * StandIn.SERVER.collection. One login made before any test serves every test in the class, and
 * all tests share the same server data. The export test removes lab-hypervisors and then imports
 * it again from the exported file, so the endpoint must come back under the same id. The last test
 * builds its own vSphere endpoint and credential, then removes both, so it relies on no other
 * endpoint data.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/**
 * vra endpoint list, types list, associations list, categories list, export, import and remove:
 * the endpoints lab-hypervisors (associated with lab-network), lab-network and lab-workflows
 * (stubs/data/catalogadmin.json), and the IaaS server's endpoints.
 */
public class EndpointConfigurationCommandsTest {
    /**
     * Collection path used both to read single records with CatalogAdmin.stored and to search with
     * StandIn.SERVER.collection.
     */
    private static final String ENDPOINTS = "/endpoint-configuration-service/api/endpoints";
    private static final String HYPERVISORS = "3c4d5e6f-9999-4a7b-8c9d-00000000e501";
    private static final String NETWORK = "3c4d5e6f-9999-4a7b-8c9d-00000000e502";
    /**
     * Id of the association type that associations list prints with the name Network of hypervisor
     * manager; an import that names this type must resolve it to this id.
     */
    private static final String NETWORK_OF_HYPERVISORS = "2b3c4d5e-8888-4f6a-8b7c-00000000a501";

    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, so exported files
     * never leak into other tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before the first test of the class, so every command below runs in the same
     * logged-in session.
     */
    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void typesAssociationTypesAndCategoriesAreListed() {
        String types = StandIn.run("vra endpoint types list --format CSV");
        assertTrue(types, types.contains("network.manager,Network manager,Manages virtual networks"));
        String associations = StandIn.run("vra endpoint associations list --format CSV --columns id,name");
        assertTrue(associations, associations.contains(NETWORK_OF_HYPERVISORS + ",Network of hypervisor manager"));
        // With two categories per page, page 2 holds the third and fourth categories, and only
        // orchestration is expected. Splitting on the first blank line keeps only the CSV table
        // and drops whatever is printed after it. Replacing each line break with a newline lets
        // the comparison pass whether the output uses Windows or Unix line ends.
        String second = StandIn.run("vra endpoint categories list --format CSV --columns id --pageSize 2 --page 2");
        assertEquals("id\norchestration", second.trim().split("\\R\\R")[0].replaceAll("\\R", "\n"));
    }

    @Test
    public void endpointsAreExportedAndImportedBack() throws Exception {
        File file = new File(folder.getRoot(), "endpoints.json");
        StandIn.run("vra endpoint export --filename " + file);
        JsonNode exported = StubServer.JSON.readTree(file);
        // At least three, because the data holds the three named endpoints and other tests may
        // have added more.
        assertTrue(exported.toString(), exported.size() >= 3);

        // Removing before the import means the import has to recreate lab-hypervisors rather than
        // find it already stored.
        StandIn.run("vra endpoint remove --id " + HYPERVISORS);
        assertNull(CatalogAdmin.stored(ENDPOINTS, HYPERVISORS));
        assertFalse(StandIn.run("vra endpoint list --format CSV").contains("lab-hypervisors"));

        String printed = StandIn.run("vra endpoint import --filename " + file);
        // The import announces the number of entries in the file, so the count must equal the size
        // of the exported array.
        assertTrue(printed, printed.contains("Importing " + exported.size() + " endpoints..."));
        JsonNode imported = CatalogAdmin.stored(ENDPOINTS, HYPERVISORS);
        assertEquals("https://hv.lab.example/sdk", imported.path("extensionData").path("address").asText());
        // The restored endpoint keeps its association to lab-network, so the association's target
        // id survives the round trip.
        assertEquals(NETWORK, imported.path("associations").get(0).path("toEndpointId").asText());
        assertTrue(StandIn.run("vra endpoint list --format CSV").contains(HYPERVISORS + ",lab-hypervisors"));
    }

    @Test
    public void importedAssociationsMayNameTypesAndEndpoints() throws Exception {
        File file = folder.newFile("byname.json");
        // The association names its type by name and its target endpoint by name, not by id; the
        // import has to look both up and store ids.
        Files.write(file.toPath(), ("[{\"name\": \"lab2-hypervisors\", \"typeId\": \"hypervisor.manager\", \"associations\": "
                + "[{\"associationTypeInfoId\": \"Network of hypervisor manager\", \"toEndpointId\": \"lab-network\"}]}]")
                .getBytes(StandardCharsets.UTF_8));
        StandIn.run("vra endpoint import --filename " + file);
        JsonNode created = null;
        // The filter uses the server's name eq syntax. The loop keeps the last match; if nothing
        // matches, created stays null and the assertion below fails.
        for (JsonNode endpoint : StandIn.SERVER.collection(ENDPOINTS).find("name eq 'lab2-hypervisors'")) {
            created = endpoint;
        }
        assertNotNull(created);
        assertEquals(NETWORK_OF_HYPERVISORS, created.path("associations").get(0).path("associationTypeInfoId").asText());
        assertEquals(NETWORK, created.path("associations").get(0).path("toEndpointId").asText());

        // A second file whose association type cannot be resolved. The import must refuse it with
        // a message and store nothing under that name.
        Files.write(file.toPath(), "[{\"name\": \"lab3\", \"associations\": [{\"associationTypeInfoId\": \"No such type\"}]}]"
                .getBytes(StandardCharsets.UTF_8));
        String refused = StandIn.run("vra endpoint import --filename " + file);
        assertTrue(refused, refused.contains("The endpoint lab3 has an association of unknown type No such type."));
        assertTrue(StandIn.SERVER.collection(ENDPOINTS).find("name eq 'lab3'").isEmpty());
    }

    @Test
    public void theIaasServersEndpointsAreListedAndRemovedToo() {
        // CatalogAdmin.lastLine takes the new credential's id from the last printed line; the
        // endpoint id on the next line is taken the same way.
        String credential = CatalogAdmin.lastLine(StandIn.run("vra credential add --name epc-test --username svc --password pw"));
        String id = CatalogAdmin.lastLine(StandIn.run("vra endpoint add vsphere --name dc-epc --credential " + credential
                + " --address https://dc.lab.example/sdk"));
        // A page size of 100 is meant to put the new endpoint on the first page, next to the
        // endpoints from catalogadmin.json.
        String list = StandIn.run("vra endpoint list --format CSV --columns id,name,typeId --pageSize 100");
        assertTrue(list, list.contains(id + ",dc-epc,vSphere"));

        StandIn.run("vra endpoint remove --id " + id);
        // Endpoints added with vra endpoint add vsphere live in the IaaS server's collection, not
        // under ENDPOINTS, yet vra endpoint remove deletes them there.
        assertNull(CatalogAdmin.stored("/WAPI/api/Endpoints", id));
        // Removing the same id a second time must fail and report that id.
        String unknown = StandIn.run("vra endpoint remove --id " + id);
        assertTrue(unknown, unknown.contains("Failure trying to remove endpoint with id " + id));
        // the credential is no longer used by an endpoint
        StandIn.run("vra credential delete --id " + credential);
        assertNull(CatalogAdmin.stored("/WAPI/api/Credentials", credential));
    }
}

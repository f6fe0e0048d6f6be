/*
 * Runs the service commands and checks the services stored under SERVICES. One test follows a
 * service from add to remove. The other checks that remove takes exactly one of --name and --id,
 * and that it looks up names only with auto-completion on.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/** vra service add, list, update and remove. */
public class CatalogServiceCommandsTest {
    private static final String SERVICES = "/catalog-service/api/services";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void aServiceIsAddedUpdatedAndRemoved() {
        // Add prints the new id on its last line; the tenant is set on the stored service even
        // though the command does not give one.
        String id = CatalogAdmin.lastLine(StandIn.run("vra service add --name Databases --state ACTIVE --owner dba@vsphere.local"));
        JsonNode stored = CatalogAdmin.stored(SERVICES, id);
        assertEquals("Databases", stored.path("name").asText());
        assertEquals("vsphere.local", stored.path("organization").path("tenantRef").asText());
        assertEquals("dba@vsphere.local", stored.path("owner").path("ref").asText());
        String list = StandIn.run("vra service list --format CSV --columns id,name,status");
        assertTrue(list, list.contains(id + ",Databases,ACTIVE"));

        // Update changes only the options given, so the name stays Databases.
        StandIn.run("vra service update --id " + id + " --description \"Database servers\" --state RETIRED");
        stored = CatalogAdmin.stored(SERVICES, id);
        assertEquals("Databases", stored.path("name").asText());
        assertEquals("Database servers", stored.path("description").asText());
        assertEquals("RETIRED", stored.path("status").asText());

        // Remove keeps the service stored and marks it DELETED.
        StandIn.run("vra service remove --id " + id);
        assertEquals("DELETED", CatalogAdmin.stored(SERVICES, id).path("status").asText());
    }

    @Test
    public void removalNeedsExactlyOneServiceByNameOrId() throws Exception {
        // Giving neither option gets the same message as giving both.
        String neither = StandIn.run("vra service remove");
        assertTrue(neither, neither.contains("Give either the name or the ID of the service, but not both."));
        String unknown = StandIn.run("vra service remove --id 5e7d0c11-2222-4a1b-8c3d-0000000000ff");
        assertTrue(unknown, unknown.contains("The service was not found."));
        String id = CatalogAdmin.lastLine(StandIn.run("vra service add --name Storage --state ACTIVE"));
        // Auto-completion is on only inside the try, so the static flag is reset even if an
        // assertion fails; the lowercase 'storage' then shows that the name lookup ignores case.
        CatalogAdmin.completion(true);
        try {
            String both = StandIn.run("vra service remove --name Storage --id " + id);
            assertTrue(both, both.contains("Give either the name or the ID of the service, but not both."));
            StandIn.run("vra service remove --name storage");
        } finally {
            CatalogAdmin.completion(false);
        }
        assertEquals("DELETED", CatalogAdmin.stored(SERVICES, id).path("status").asText());
    }
}

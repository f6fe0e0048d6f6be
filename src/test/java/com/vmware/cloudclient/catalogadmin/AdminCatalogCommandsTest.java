/*
 * Runs the catalog item commands that move items in and out of services and give them icons, and
 * checks the output and the items stored under ITEMS. unassigned() lists items that have no
 * service as 'id,name' CSV. Assigning an item takes it off that list, and unassigning puts it back
 * with a null serviceRef. The service tests unassign what they assign, so the start-up state holds
 * for the other tests.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * vra catalogitem unassigned list and detail, service assign and unassign, icon assign: Backup Job
 * and Ubuntu 22 (stubs/data/catalogadmin.json) belong to no service at the start.
 */
public class AdminCatalogCommandsTest {
    private static final String ITEMS = "/catalog-service/api/catalogItems";
    /**
     * Id of the Create AD User item, which the by-name assign test finds by its name.
     */
    private static final String AD_USER = "7f1c2a90-1111-4b6e-9d3a-00000000c003";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static String unassigned() {
        return StandIn.run("vra catalogitem unassigned list --format CSV --columns id,name");
    }

    @Test
    public void unassignedItemsAreListedAndShown() {
        assertTrue(unassigned().contains(CatalogAdmin.UBUNTU + ",Ubuntu 22"));
        String detail = StandIn.run("vra catalogitem unassigned detail --id " + CatalogAdmin.UBUNTU + " --format CSV --columns name,providerBinding.bindingId");
        assertTrue(detail, detail.contains("Ubuntu 22,Ubuntu22"));
        // This id belongs to an item that is already in a service, so the unassigned detail must
        // not show its name.
        String inAService = StandIn.run("vra catalogitem unassigned detail --id 7f1c2a90-1111-4b6e-9d3a-00000000c001 --format CSV --columns name");
        assertFalse(inAService, inAService.contains("CentOS"));
    }

    @Test
    public void anItemIsAssignedToAServiceAndUnassigned() {
        StandIn.run("vra catalogitem service assign --id " + CatalogAdmin.BACKUP_JOB + " --serviceid " + CatalogAdmin.WINDOWS);
        assertEquals(CatalogAdmin.WINDOWS, CatalogAdmin.stored(ITEMS, CatalogAdmin.BACKUP_JOB).path("serviceRef").path("id").asText());
        assertFalse(unassigned().contains(CatalogAdmin.BACKUP_JOB));

        StandIn.run("vra catalogitem service unassign --id " + CatalogAdmin.BACKUP_JOB);
        assertTrue(CatalogAdmin.stored(ITEMS, CatalogAdmin.BACKUP_JOB).path("serviceRef").isNull());
        assertTrue(unassigned().contains(CatalogAdmin.BACKUP_JOB + ",Backup Job"));
    }

    @Test
    public void anItemAlreadyInAServiceMovesToTheServiceAssigned() throws Exception {
        StandIn.run("vra catalogitem service assign --id " + CatalogAdmin.UBUNTU + " --serviceid " + CatalogAdmin.WINDOWS);
        // Assigning a second time replaces the service; it does not fail and it does not keep the
        // first one.
        StandIn.run("vra catalogitem service assign --id " + CatalogAdmin.UBUNTU + " --serviceid " + CatalogAdmin.LINUX);
        assertEquals(CatalogAdmin.LINUX, CatalogAdmin.stored(ITEMS, CatalogAdmin.UBUNTU).path("serviceRef").path("id").asText());
        StandIn.run("vra catalogitem service unassign --id " + CatalogAdmin.UBUNTU);

        // by name: Create AD User is both unassigned and entitled (to Development), and is one item
        CatalogAdmin.completion(true);
        // completion sets the client's auto-completion field through reflection, and names given
        // as option values are only resolved with it on. The field is static, so the finally block
        // turns it off again, which keeps it from staying on for later tests.
        try {
            // The quotes keep names with spaces as one value; the service is also given by name
            // and must resolve to WINDOWS.
            String printed = StandIn.run("vra catalogitem service assign --id \"Create AD User\" --serviceid \"Windows Servers\"");
            assertTrue(printed, printed.contains("Success"));
            assertEquals(CatalogAdmin.WINDOWS, CatalogAdmin.stored(ITEMS, AD_USER).path("serviceRef").path("id").asText());
            StandIn.run("vra catalogitem service unassign --id \"Create AD User\"");
        } finally {
            CatalogAdmin.completion(false);
        }
        // Checked after completion is off again, which shows that the unassign inside the try took
        // effect.
        assertTrue(CatalogAdmin.stored(ITEMS, AD_USER).path("serviceRef").isNull());
    }

    @Test
    public void anIconIsAssigned() throws Exception {
        File image = folder.newFile("backup.png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The icon is stored under the item's own id: both the item's iconId and the icon's key
        // equal BACKUP_JOB.
        StandIn.run("vra catalogitem icon assign --id " + CatalogAdmin.BACKUP_JOB + " --image " + image + " --media png");
        assertEquals(CatalogAdmin.BACKUP_JOB, CatalogAdmin.stored(ITEMS, CatalogAdmin.BACKUP_JOB).path("iconId").asText());
        JsonNode icon = CatalogAdmin.stored("/catalog-service/icons", CatalogAdmin.BACKUP_JOB);
        assertEquals("image/png", icon.path("contentType").asText());
        assertEquals("vsphere.local", icon.path("organization").path("tenantRef").asText());
    }
}

/*
 * Checks the vra package commands over the whole life of one package, then checks the refusals for
 * bad content ids, for ids that are not stored, and for a package that does not exist. Packages
 * are read back by id from the server's packages collection. The ids of new packages come from the
 * created message, so no test depends on a fixed package id. Failed commands are checked to have
 * stored nothing and written no file.
 */
package com.vmware.cloudclient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * vra package create, list, detail, content list, update, content add, content remove, export and
 * delete against the stand-in's content (stubs/data/content.json).
 */
public class PackageCommandsTest {
    static final String CENTOS = ContentCommandsTest.CENTOS;
    /**
     * Id of the Apache software component that CentOS7 depends on.
     */
    static final String APACHE = "c0a8e1f2-0002-4c6e-9a51-6f1d2b3c4d02";
    /**
     * Id of the Win2012 composite blueprint.
     */
    static final String WINDOWS = "c0a8e1f2-0003-4c6e-9a51-6f1d2b3c4d03";
    static final String PACKAGES = "/content-management-service/api/packages";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** The id in "Package ID was created." and the like. */
    static String packageId(String printed) {
        // Takes the first 36-character run of hex digits and hyphens that follows Package; the
        // test fails if the printed text holds no such id.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("Package ([0-9a-f-]{36}) was created").matcher(printed);
        assertTrue(printed, id.find());
        return id.group(1);
    }

    static JsonNode stored(String id) {
        // Null once the package is gone, as the check after delete relies on.
        return StandIn.SERVER.collection(PACKAGES).get(id);
    }

    @Test
    public void aPackageIsMadeListedChangedExportedAndDeleted() throws Exception {
        String id = packageId(StandIn.run("vra package create --name Web --description \"web servers\" --ids " + CENTOS));

        String list = StandIn.run("vra package list --format CSV");
        assertTrue(list, list.contains(id + ",Web,web servers"));
        assertTrue(StandIn.run("vra package detail --pkgId " + id).contains("vsphere.local"));

        // The description is not given, so the update must keep web servers while changing the
        // name.
        assertTrue(StandIn.run("vra package update --pkgId " + id + " --name WebStack --ids " + WINDOWS)
                .contains("Package " + id + " was updated."));
        assertEquals("WebStack", stored(id).path("name").asText());
        assertEquals("web servers", stored(id).path("description").asText());

        assertTrue(StandIn.run("vra package content add --pkgId " + id + " --ids " + APACHE)
                .contains("The content was added to package " + id + "."));
        assertTrue(StandIn.run("vra package content remove --pkgId " + id + " --ids " + CENTOS)
                .contains("The content was removed from package " + id + "."));
        String contents = StandIn.run("vra package content list --pkgId " + id + " --format CSV");
        assertTrue(contents, contents.contains("Win2012") && contents.contains("Apache"));
        assertFalse(contents, contents.contains("CentOS7"));
        String blueprints = StandIn.run("vra package content list --pkgId " + id + " --type composite-blueprint --format CSV");
        assertTrue(blueprints, blueprints.contains("Win2012"));
        assertFalse(blueprints, blueprints.contains("Apache"));
        // The package holds only one software component, so with one item per page there is a
        // single page.
        String components = StandIn.run("vra package content list --pkgId " + id + " --type software-component --pageSize 1 --page 1");
        assertTrue(components, components.contains("Apache") && components.contains("[page=1 of 1]"));

        File dir = folder.newFolder();
        String shown = StandIn.run("vra package export --pkgId " + id + " --path " + dir);
        assertTrue(shown, shown.contains("2 content item(s) can be exported."));
        // A package export names the zip after the package id.
        try (ZipFile zip = new ZipFile(new File(dir, id + ".zip"))) {
            assertTrue(zip.getEntry("composite-blueprint/" + WINDOWS + ".yaml") != null);
            assertTrue(zip.getEntry("software-component/" + APACHE + ".yaml") != null);
        }

        assertTrue(StandIn.run("vra package delete --pkgId " + id).contains("Success"));
        assertNull(stored(id));
        assertTrue(StandIn.run("vra package detail --pkgId " + id).contains("No item " + id));
    }

    @Test
    public void exportWithPrecheckOnStopsOnWarnings() throws Exception {
        // The package holds an item whose dependency is not stored, so the export precheck warns.
        String id = packageId(StandIn.run("vra package create --name Partial --ids " + ContentCommandsTest.storedNeedingAMissingItem("Nginx")));
        File dir = folder.newFolder();
        String shown = StandIn.run("vra package export --pkgId " + id + " --path " + dir + " --precheck ON");
        assertTrue(shown, shown.contains("WARNING: Export precheck finished with status: Completed with warnings"));
        assertFalse(shown, shown.contains("Content saved to"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void contentIdsMustBeUuidsOfStoredItemsAndThePackageMustExist() {
        // find(null) returns every package; comparing the counts shows that neither refused create
        // stored a package.
        int before = StandIn.SERVER.collection(PACKAGES).find(null).size();
        // The second id is a contentId, not a UUID, so it is refused before any request is made.
        assertTrue(StandIn.run("vra package create --name Bad --ids " + CENTOS + ",CentOS7")
                .contains("CentOS7 is not a valid content ID. Content IDs are UUIDs."));
        assertTrue(StandIn.run("vra package create --name Bad --ids c0a8e1f2-0001-4c6e-9a51-6f1d2b3c4d99")
                .contains("Failed to create the package: No content with id c0a8e1f2-0001-4c6e-9a51-6f1d2b3c4d99"));
        assertEquals(before, StandIn.SERVER.collection(PACKAGES).find(null).size());

        String missing = "c0a8e1f2-ffff-4c6e-9a51-6f1d2b3c4d99";
        assertTrue(StandIn.run("vra package content list --pkgId " + missing).contains("No package with id " + missing));
        assertTrue(StandIn.run("vra package delete --pkgId " + missing).contains("Failed to delete the package:"));
        // With the default precheck the missing package fails during validation; with --precheck
        // OFF the error reports that the package is missing.
        String shown = StandIn.run("vra package export --pkgId " + missing + " --path " + folder.getRoot());
        assertTrue(shown, shown.contains("Failed to validate the package:"));
        shown = StandIn.run("vra package export --pkgId " + missing + " --precheck OFF --path " + folder.getRoot());
        assertTrue(shown, shown.contains("No package with id " + missing));
        // The root folder was empty when the test started, so it still being empty shows that no
        // failed export wrote a file.
        assertEquals(0, folder.getRoot().list().length);
    }
}

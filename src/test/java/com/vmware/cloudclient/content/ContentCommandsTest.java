/*
 * Checks the vra content commands: list and detail, export to a package zip, simple export to one
 * YAML file, and both kinds of import. Imports are checked through the stored helper, which
 * searches the contents collection by contentId. The zip helper builds packages that can be
 * imported, and storedNeedingAMissingItem creates an item whose dependency is not stored, which
 * makes an export precheck warn; PackageCommandsTest reuses both helpers and CENTOS. Each test
 * uses its own contentIds, such as Ubuntu16, DryRunGroup and ConflictGroup, because stored items
 * remain on the server for the rest of the run.
 */
package com.vmware.cloudclient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/**
 * vra content list, detail, export, simple export, import and simple import against the
 * stand-in's content (stubs/data/content.json): the composite blueprints CentOS7 (which needs the
 * software component Apache, and holds a password) and Win2012.
 */
public class ContentCommandsTest {
    /**
     * Id of the CentOS7 composite blueprint, which depends on the Apache software component;
     * PackageCommandsTest and ExportProgramsTest use it as well.
     */
    static final String CENTOS = "c0a8e1f2-0001-4c6e-9a51-6f1d2b3c4d01";
    static final String CONTENTS = "/content-management-service/api/contents";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** The stored items with this contentId. */
    static List<ObjectNode> stored(String contentId) {
        // The contentId is placed between single quotes as given, so it must not itself contain a
        // quote.
        return StandIn.SERVER.collection(CONTENTS).find("contentId eq '" + contentId + "'");
    }

    /** Stores a software component that needs an item no longer stored, so its export precheck warns; its id. */
    static String storedNeedingAMissingItem(String contentId) {
        // The item's data is one YAML line that starts with its contentId. The server's put
        // returns the stored record, and the id it assigned is read from that record.
        ObjectNode item = StubServer.JSON.createObjectNode().put("contentId", contentId).put("name", contentId)
                .put("contentTypeId", "software-component").put("data", "id: " + contentId + "\n");
        item.putArray("dependencies").add("c0a8e1f2-ffff-4c6e-9a51-6f1d2b3c4d99");
        return StandIn.SERVER.collection(CONTENTS).put(item).path("id").asText();
    }

    /** A package zip as the stand-in exports one: contents.json and each item's data. */
    static File zip(File file, String... contentIdTypeAndName) throws IOException {
        // Arguments come in threes: contentId, type, name. A length that is not a multiple of
        // three fails with an index error. For example, GoodGroup, property-group, Good gives one
        // manifest entry with a fresh random id and an entry property-group/<id>.yaml holding
        // name: Good.
        StringBuilder manifest = new StringBuilder("[");
        // A LinkedHashMap keeps insertion order, so the data entries are written first and
        // contents.json, which is added after the loop, is written last.
        Map<String, String> data = new LinkedHashMap<String, String>();
        for (int i = 0; i < contentIdTypeAndName.length; i += 3) {
            // A new random id on every call means two zips with the same contentId carry different
            // ids, so a conflict can only be found by contentId.
            String id = UUID.randomUUID().toString();
            manifest.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"contentId\":\"")
                    .append(contentIdTypeAndName[i]).append("\",\"contentTypeId\":\"").append(contentIdTypeAndName[i + 1])
                    .append("\",\"name\":\"").append(contentIdTypeAndName[i + 2]).append("\"}");
            data.put(contentIdTypeAndName[i + 1] + "/" + id + ".yaml", "name: " + contentIdTypeAndName[i + 2] + "\n");
        }
        data.put("contents.json", manifest.append("]").toString());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void listSelectsByTypeAndPagesAndDetailShowsOneItem() {
        // Filtering by type keeps both composite blueprints and leaves out the Apache software
        // component.
        String blueprints = StandIn.run("vra content list --type composite-blueprint --format CSV");
        assertTrue(blueprints, blueprints.contains(CENTOS + ",CentOS7,CentOS 7,composite-blueprint"));
        assertTrue(blueprints, blueprints.contains("Win2012"));
        assertFalse(blueprints, blueprints.contains("Apache"));

        // With one item per page, page 2 holds only Win2012, so the list puts CentOS7 first.
        String page = StandIn.run("vra content list --type composite-blueprint --pageSize 1 --page 2 --format JSON");
        assertTrue(page, page.contains("\"contentId\" : \"Win2012\""));
        assertFalse(page, page.contains("CentOS7"));
        page = StandIn.run("vra content list --type composite-blueprint --pageSize 1 --page 2");
        assertTrue(page, page.contains("[page=2 of 2]"));

        // content type ids are names, looked up as given also without auto-completion; an unknown
        // one is refused (by the shell's parser, on the console) and nothing is listed
        assertFalse(StandIn.run("vra content list --type no-such-type").contains("contentId"));

        // The detail shows the blueprint's description and the id of the Apache component it
        // depends on.
        String detail = StandIn.run("vra content detail --id " + CENTOS);
        assertTrue(detail, detail.contains("CentOS 7 machine"));
        assertTrue(detail, detail.contains("c0a8e1f2-0002-4c6e-9a51-6f1d2b3c4d02"));
    }

    @Test
    public void exportWritesTheItemWithItsDependenciesAndBlanksSecureValuesUnlessAsked() throws Exception {
        File dir = folder.newFolder();
        // The two items are CentOS7 and its dependency Apache. When --path is a folder, the zip is
        // named <contentId>-<type>.zip, and by default the secure value is blanked.
        String shown = StandIn.run("vra content export --path " + dir + " --id " + CENTOS);
        assertTrue(shown, shown.contains("2 content item(s) can be exported."));
        File zip = new File(dir, "CentOS7-composite-blueprint.zip");
        assertTrue(shown, shown.contains("Content saved to " + zip.getCanonicalPath()));
        try (ZipFile file = new ZipFile(zip)) {
            String data = new String(readAll(file, "composite-blueprint/" + CENTOS + ".yaml"), StandardCharsets.UTF_8);
            assertTrue(data, data.contains("admin_password: ''"));
            assertTrue(file.getEntry("software-component/c0a8e1f2-0002-4c6e-9a51-6f1d2b3c4d02.yaml") != null);
        }

        File named = new File(dir, "plain.zip");
        // This time --path is a file name, which is used as given. With --secure false the
        // password is written in plain text, and --precheck OFF prints no precheck line.
        shown = StandIn.run("vra content export --path " + named + " --content-id CentOS7 --type composite-blueprint --secure false --precheck OFF");
        assertTrue(shown, shown.contains("exported as plain text"));
        assertFalse(shown, shown.contains("precheck"));
        try (ZipFile file = new ZipFile(named)) {
            assertTrue(new String(readAll(file, "composite-blueprint/" + CENTOS + ".yaml"), StandardCharsets.UTF_8)
                    .contains("admin_password: s3cret"));
        }
        // the package made for the export is gone again
        assertTrue(StandIn.SERVER.collection("/content-management-service/api/packages").find("substringof('auto-generated-pkg',name)").isEmpty());
    }

    @Test
    public void exportWithPrecheckOnStopsOnWarnings() throws Exception {
        File dir = folder.newFolder();
        // With --precheck ON, the warning about the missing dependency stops the export before
        // anything is written, so the folder stays empty.
        String shown = StandIn.run("vra content export --path " + dir + " --id " + storedNeedingAMissingItem("Tomcat") + " --precheck ON");
        assertTrue(shown, shown.contains("WARNING: Export precheck finished with status: Completed with warnings"));
        assertFalse(shown, shown.contains("Content saved to"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void exportNeedsOneItemFoundByIdOrByContentIdAndType() throws Exception {
        String dir = folder.newFolder().getPath();
        // This id differs from CENTOS only in its last group, so no item matches it.
        assertTrue(StandIn.run("vra content export --path " + dir + " --id c0a8e1f2-0001-4c6e-9a51-6f1d2b3c4d99")
                .contains("No content was found with ID c0a8e1f2-0001-4c6e-9a51-6f1d2b3c4d99."));
        assertTrue(StandIn.run("vra content export --path " + dir + " --content-id CentOS7 --type software-component")
                .contains("No content was found with content ID CentOS7 and type software-component."));
        assertTrue(StandIn.run("vra content export --path " + dir + " --content-id CentOS7")
                .contains("Give either --id, or both --content-id and --type."));
        // --id and the --content-id and --type pair are both given but point to different items,
        // so the export is refused.
        assertTrue(StandIn.run("vra content export --path " + dir + " --id " + CENTOS + " --content-id Win2012 --type composite-blueprint")
                .contains("do not match"));
        // None of the refused exports wrote a file.
        assertEquals(0, new File(dir).list().length);
    }

    @Test
    public void simpleExportWritesTheDataNamedAfterTheItemInAFolder() throws Exception {
        File dir = folder.newFolder();
        // A simple export writes only the item's data, named <contentId>.yaml, and still blanks
        // the secure value by default.
        String shown = StandIn.run("vra content simple export --path " + dir + " --id " + CENTOS);
        assertTrue(shown, shown.contains("Content saved to " + new File(dir, "CentOS7.yaml").getCanonicalPath()));
        String data = new String(Files.readAllBytes(new File(dir, "CentOS7.yaml").toPath()), StandardCharsets.UTF_8);
        assertTrue(data, data.startsWith("id: CentOS7") && data.contains("admin_password: ''"));
    }

    @Test
    public void simpleImportStoresOneYamlFileAndReplacesItTheSecondTime() throws Exception {
        File yaml = folder.newFile("ubuntu.yaml");
        Files.write(yaml.toPath(), "id: Ubuntu16\nname: Ubuntu 16\n".getBytes(StandardCharsets.UTF_8));
        String shown = StandIn.run("vra content simple import --type composite-blueprint --path " + yaml);
        assertTrue(shown, shown.contains("SUCCESS: Import finished with status: Success"));
        assertTrue(shown, shown.contains("1 content item(s) imported."));
        assertEquals(1, stored("Ubuntu16").size());
        assertEquals("Ubuntu 16", stored("Ubuntu16").get(0).path("name").asText());

        // The same id with a new name: the second import replaces the stored item rather than
        // adding one, so the count stays at 1.
        Files.write(yaml.toPath(), "id: Ubuntu16\nname: Ubuntu 16.04\n".getBytes(StandardCharsets.UTF_8));
        shown = StandIn.run("vra content simple import --type composite-blueprint --path " + yaml + " --verbose");
        assertTrue(shown, shown.contains("Replaced the stored content"));
        assertEquals(1, stored("Ubuntu16").size());
        assertEquals("Ubuntu 16.04", stored("Ubuntu16").get(0).path("name").asText());

        // The path names a file that was never created.
        assertTrue(StandIn.run("vra content simple import --type composite-blueprint --path " + new File(folder.getRoot(), "none.yaml"))
                .contains("does not exist"));
    }

    @Test
    public void importDryRunChecksEveryItemAndStoresNothing() throws Exception {
        File zip = zip(folder.newFile("p.zip"), "DryRunGroup", "property-group", "Dry run group");
        // A dry run checks the package and reports the result, but stores nothing, so the later
        // real import of the same zip is the first one to store DryRunGroup.
        String shown = StandIn.run("vra content import --path " + zip + " --resolution OVERWRITE --dry-run");
        assertTrue(shown, shown.contains("SUCCESS: Import dry run finished with status: Success"));
        assertTrue(shown, shown.contains("1 content item(s) passed the check."));
        assertTrue(shown, shown.contains("No content was imported."));
        assertTrue(stored("DryRunGroup").isEmpty());

        shown = StandIn.run("vra content import --path " + zip + " --resolution OVERWRITE");
        assertTrue(shown, shown.contains("SUCCESS: Import finished with status: Success"));
        assertTrue(shown, shown.contains("1 content item(s) imported."));
        assertEquals("Dry run group", stored("DryRunGroup").get(0).path("name").asText());
    }

    @Test
    public void aConflictIsOverwrittenOnlyPastTheWarningOrSkippedKeepingTheStoredItem() throws Exception {
        zip(folder.newFile("first.zip"), "ConflictGroup", "property-group", "First");
        // The first import finds nothing to conflict with, so SKIP still stores the item, and its
        // id is kept for the checks below.
        StandIn.run("vra content import --path " + new File(folder.getRoot(), "first.zip") + " --resolution SKIP");
        String id = stored("ConflictGroup").get(0).path("id").asText();
        // Same contentId, different name and a new random id, so the server has to treat this as a
        // conflict found by contentId.
        File second = zip(folder.newFile("second.zip"), "ConflictGroup", "property-group", "Second");

        // OVERWRITE: the precheck (ON) warns and stops
        String shown = StandIn.run("vra content import --path " + second + " --resolution OVERWRITE");
        // With the default precheck, a conflict counts as a warning, and OVERWRITE stops before
        // importing anything.
        assertTrue(shown, shown.contains("1 content item(s) passed the check with warnings."));
        assertTrue(shown, shown.contains("The precheck found warnings, so nothing was imported."));
        assertEquals("First", stored("ConflictGroup").get(0).path("name").asText());

        // SKIP: the stored item is kept
        shown = StandIn.run("vra content import --path " + second + " --resolution SKIP --verbose");
        assertTrue(shown, shown.contains("The stored content " + id + " is kept."));
        assertEquals("First", stored("ConflictGroup").get(0).path("name").asText());

        // OVERWRITE with --precheck WARN: overwritten in place
        shown = StandIn.run("vra content import --path " + second + " --resolution OVERWRITE --precheck WARN");
        assertTrue(shown, shown.contains("WARNING: Import finished with status: Completed with warnings"));
        assertEquals(1, stored("ConflictGroup").size());
        // The overwrite replaces the item in place: it keeps the stored id, and only the name
        // changes.
        assertEquals(id, stored("ConflictGroup").get(0).path("id").asText());
        assertEquals("Second", stored("ConflictGroup").get(0).path("name").asText());
    }

    @Test
    public void aFailedItemIsShownAndOnlyTheOthersAreImported() throws Exception {
        // Two triples: a valid property group and an item of an unknown type. --precheck OFF lets
        // the import run, so the good item is stored and the bad one is reported as failed.
        File zip = zip(folder.newFile("mixed.zip"), "GoodGroup", "property-group", "Good", "BadItem", "no-such-type", "Bad");
        String shown = StandIn.run("vra content import --path " + zip + " --resolution SKIP --precheck OFF");
        assertTrue(shown, shown.contains("Failure Details"));
        assertTrue(shown, shown.contains("Unknown content type no-such-type"));
        assertTrue(shown, shown.contains("Some of the content was imported, but not all of it."));
        assertTrue(shown, shown.contains("1 content item(s) failed."));
        assertEquals(1, stored("GoodGroup").size());
        assertTrue(stored("BadItem").isEmpty());

        // A file named .zip that holds plain text, so it cannot be read as a package.
        File notAPackage = folder.newFile("not.zip");
        Files.write(notAPackage.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(StandIn.run("vra content import --path " + notAPackage + " --resolution SKIP").contains("not a content package"));
    }

    /**
     * Fails the test if the entry is absent. Otherwise it copies the entry's stream in 4096-byte
     * chunks until read signals the end, and returns all the bytes read.
     */
    private static byte[] readAll(ZipFile file, String entry) throws IOException {
        ZipEntry found = file.getEntry(entry);
        assertTrue(entry, found != null);
        try (java.io.InputStream in = file.getInputStream(found)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

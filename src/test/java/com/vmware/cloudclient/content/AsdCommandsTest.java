/*
 * Checks vra asd validate and import with zip files built in the test, then looks in the server's
 * items collection to see whether anything was stored. Validation alone stores nothing. An import
 * whose zip holds any invalid entry reports every error and stores none of the entries, not even
 * the valid one.
 */
package com.vmware.cloudclient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** vra asd validate and import: a zip of advanced service items, one JSON file each. */
public class AsdCommandsTest {
    /**
     * Collection of advanced service items on the server; items are read back by their id, such as
     * asd-user.
     */
    static final String ITEMS = "/advanced-designer-service/api/items";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /**
     * Writes one entry per string, named item0.json, item1.json and so on by position. For
     * example, the third string lands in item2.json, which is the name the import error message
     * quotes.
     */
    private File zip(String name, String... items) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < items.length; i++) {
                out.putNextEntry(new ZipEntry("item" + i + ".json"));
                out.write(items[i].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void aValidZipIsImportedAndAnInvalidOneOnlyReported() throws Exception {
        File good = zip("good.zip", "{\"id\":\"asd-user\",\"name\":\"Create AD user\",\"type\":\"ServiceBlueprint\"}");
        assertTrue(StandIn.run("vra asd validate --importFile " + good).contains("VALID"));
        // After validation the item is still absent, which proves that validate does not store
        // anything.
        assertNull(StandIn.SERVER.collection(ITEMS).get("asd-user"));
        assertTrue(StandIn.run("vra asd import --importFile " + good).contains("The advanced service items were imported."));
        assertEquals("Create AD user", StandIn.SERVER.collection(ITEMS).get("asd-user").path("name").asText());

        // Three entries: a valid ResourceAction, an item of an unknown type, and an entry that is
        // not JSON. The last two must both be reported in the same run.
        File bad = zip("bad.zip", "{\"id\":\"asd-reset\",\"name\":\"Reset\",\"type\":\"ResourceAction\"}",
                "{\"name\":\"Odd\",\"type\":\"Other\"}", "not json");
        String shown = StandIn.run("vra asd import --importFile " + bad);
        assertTrue(shown, shown.contains("Import Validation Failed"));
        assertTrue(shown, shown.contains("ERROR Unknown item type Other. Odd"));
        assertTrue(shown, shown.contains("ERROR The entry is not a JSON object. item2.json"));
        // The valid first entry is not stored either, because a failed validation stops the whole
        // import.
        assertNull(StandIn.SERVER.collection(ITEMS).get("asd-reset"));
    }

    @Test
    public void onlyAZipFileIsSent() throws Exception {
        // An empty file whose extension is the upper-case .ZIP. It is refused before anything is
        // sent, so this check does not accept that spelling.
        File text = folder.newFile("items.ZIP");
        assertTrue(StandIn.run("vra asd validate --importFile " + text).contains("The importFile must be a .zip file."));
    }
}

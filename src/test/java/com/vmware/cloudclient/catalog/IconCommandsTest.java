/*
 * Drives the icon commands through the shell and reads the results back from the server's
 * /catalog-service/icons collection after each command. Each test writes its image files into its
 * own TemporaryFolder, and the class logs in once before any test runs.
 */
package com.vmware.cloudclient.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.JLineShellComponent;

import stubserver.Collection;

/** vra icon add, update and remove. */
public class IconCommandsTest {
    /**
     * Content written as the image file; the add test compares the stored image field with the
     * Base64 encoding of these bytes, so the file must reach the server unchanged.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static Collection icons() {
        return StandIn.SERVER.collection("/catalog-service/icons");
    }

    @Test
    public void anIconIsAddedUpdatedAndRemoved() throws Exception {
        File image = folder.newFile("logo.gif");
        Files.write(image.toPath(), GIF);
        // Add prints the new icon's id, and trim drops the surrounding whitespace so the id can be
        // used as the lookup key.
        String id = StandIn.run("vra icon add --image " + image + " --media gif --tenantId vsphere.local").trim();
        JsonNode icon = icons().get(id);
        assertEquals("logo.gif", icon.path("fileName").asText());
        assertEquals("image/gif", icon.path("contentType").asText());
        assertEquals(Base64.getEncoder().encodeToString(GIF), icon.path("image").asText());
        assertEquals("vsphere.local", icon.path("organization").path("tenantRef").asText());

        // Update sends the same file with a different media type, and only contentType is checked
        // afterwards, so the stored type must follow --media and not the file name.
        StandIn.run("vra icon update --id " + id + " --image " + image + " --media png");
        assertEquals("image/png", icons().get(id).path("contentType").asText());

        StandIn.run("vra icon remove --id " + id);
        assertNull(icons().get(id));
    }

    /** Whichever of the shell's file converters the parser takes, the image path keeps its characters. */
    @Test
    public void anImagePathIsTakenAsTyped() {
        String path = new File(folder.getRoot(), "logó.gif").getPath();
        // Every converter the simple parser holds is asked, but only those that claim File support
        // are checked; the converter's toString is the failure message, so a failure names the
        // converter that altered the path.
        for (Converter<?> converter : StandIn.bean(JLineShellComponent.class).getSimpleParser().getConverters()) {
            if (converter.supports(File.class, "")) {
                assertEquals(converter.toString(), path, ((File) converter.convertFromText(path, File.class, "")).getPath());
            }
        }
    }

    @Test
    public void aMissingImageFileIsReported() {
        // none.png is never created, so reading it fails and the command must print the error in
        // place of an id.
        String printed = StandIn.run("vra icon add --image " + new File(folder.getRoot(), "none.png") + " --media png");
        assertTrue(printed, printed.contains("Could not read the icon from the file"));
    }
}

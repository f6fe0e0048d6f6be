/*
 * Runs the main methods of CloudClientTest and CloudClientExportor with a properties file built
 * from StandIn's server and user, then reads the files they wrote. It also checks that
 * CloudClientLauncher refuses to start when the licence has not been accepted, both when the
 * config file says so and when there is no config file. In neither case may the launcher write the
 * config. The shared config under StandIn.HOME is changed only inside withConfig, which always
 * restores it and reloads the accepted settings, and user.home is restored in a finally block.
 */
package com.vmware.cloudclient.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.cloudclient.CloudClientExportor;
import com.vmware.cloudclient.CloudClientTest;
import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.core.utils.CloudClientLauncher;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.startup.CloudClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two programs CloudClientTest and CloudClientExportor, run through their main as written, and
 * the licence check of the launcher they use.
 */
public class ExportProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared config file of the logged-in client; any test that changes it must restore it.
     */
    private final File config = new File(StandIn.HOME, ".cloudclient/cloudclient.config");

    /** The programs' properties file: where to write, and the server and user to log in with. */
    private File properties(String pathKey, String path) throws IOException {
        // The properties are written with the key names as the programs read them, so they must
        // match those names exactly.
        Properties properties = new Properties();
        properties.setProperty(pathKey, path);
        properties.setProperty("fromUsername", StandIn.USER);
        properties.setProperty("fromTenant", "vsphere.local");
        properties.setProperty("fromVRASever", StandIn.HOST);
        properties.setProperty("fromVraPassword", StandIn.PASSWORD);
        // newFile fails if the file already exists, so this helper can be called only once per
        // test.
        File file = folder.newFile("export.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
        return file;
    }

    /** Runs with the config file changed as given, then puts it and its settings back. */
    private void withConfig(String text, Runnable run) throws Exception {
        // The original bytes are restored in finally even when run fails. Reloading the config
        // afterwards lets later tests run with the accepted settings again.
        byte[] saved = Files.readAllBytes(config.toPath());
        try {
            Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
            run.run();
        } finally {
            Files.write(config.toPath(), saved);
            CloudClient.loadAcceptedConfig();
        }
    }

    @Test
    public void cloudClientTestWritesTheCompositeBlueprintsAsCsv() throws Exception {
        File csv = new File(folder.getRoot(), "blueprints.csv");
        String props = properties("csvPath", csv.getPath()).getPath();
        // CloudClientTest takes a single argument, the path of the properties file.
        CloudClientTest.main(new String[] {props});
        String written = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.startsWith("id,contentId,name,contentTypeId"));
        assertTrue(written, written.contains(ContentCommandsTest.CENTOS + ",CentOS7,CentOS 7,composite-blueprint"));
        assertTrue(written, written.contains("Win2012"));
        assertFalse(written, written.contains("Apache"));
    }

    @Test
    public void cloudClientExportorWritesTheZipOfOneItemWithItsSecureValues() throws Exception {
        File dir = folder.newFolder();
        String props = properties("toPath", dir.getPath()).getPath();
        // Arguments are the item's id, its contentId, and the properties path; the zip is named
        // after the contentId and type, as with vra content export.
        CloudClientExportor.main(new String[] {ContentCommandsTest.CENTOS, "CentOS7", props});
        try (ZipFile zip = new ZipFile(new File(dir, "CentOS7-composite-blueprint.zip"))) {
            assertTrue(zip.getEntry("software-component/c0a8e1f2-0002-4c6e-9a51-6f1d2b3c4d02.yaml") != null);
            byte[] data = new byte[4096];
            int length = zip.getInputStream(zip.getEntry("composite-blueprint/" + ContentCommandsTest.CENTOS + ".yaml")).read(data);
            // Unlike vra content export, whose default blanks it, this program writes the password
            // in plain text.
            assertTrue(new String(data, 0, length, StandardCharsets.UTF_8).contains("admin_password: s3cret"));
        }
    }

    @Test
    public void theLauncherRunsOnlyOnceTheLicenceIsAcceptedAndNeverAcceptsIt() throws Exception {
        String refused = "The license agreement has not been accepted.";
        String notAccepted = "EULA = false\npersist.session = true\n";
        // A Runnable cannot throw checked exceptions, so unexpected ones are wrapped in
        // IllegalStateException.
        withConfig(notAccepted, () -> {
            try {
                new CloudClientLauncher();
                fail("started without the licence");
            } catch (CloudClientException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(refused));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            try {
                // The config is byte-for-byte unchanged, so the refused launcher did not accept
                // the licence or rewrite the file.
                assertArrayEquals(notAccepted.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(config.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        String home = System.getProperty("user.home");
        File emptyHome = folder.newFolder();
        // Pointing user.home at an empty folder means no config file exists at all; the old value
        // is put back in finally.
        System.setProperty("user.home", emptyHome.getPath());
        try {
            new CloudClientLauncher();
            fail("started without a config file");
        } catch (CloudClientException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(refused));
        } finally {
            System.setProperty("user.home", home);
        }
        // The launcher did not create a config folder in the empty home.
        assertFalse(new File(emptyHome, ".cloudclient").exists());
    }
}

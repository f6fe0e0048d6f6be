/*
 * Runs commands that need no server, some through StandIn and one in a separate shell process
 * driven by Console, and checks key-file encryption, the auto-login template and the JSON and
 * export output options. decrypt builds its own Spring context around CredentialEncrypt to read a
 * key file the way a later log-in does. Tests that change the user.home or app.home system
 * properties set them back in finally, because other tests in the same JVM read them.
 */
package com.vmware.cloudclient.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.startup.Console;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;

/**
 * The commands that need no server, and the --format and --export options, typed into the shell.
 */
public class LocalCommandsTest {

    /**
     * A fresh temporary folder for each test method, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What a log-in command later reads from the key file, with the key and IV of the config folder. */
    private static String decrypt(File keyFile) {
        // The placeholder configurer, loaded from project.properties, is added before refresh so
        // it applies when the CredentialEncrypt bean is created; the finally block closes the
        // context even if decrypt throws.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        PropertySourcesPlaceholderConfigurer placeholders = new PropertySourcesPlaceholderConfigurer();
        placeholders.setLocation(new ClassPathResource("project.properties"));
        context.addBeanFactoryPostProcessor(placeholders);
        context.register(CredentialEncrypt.class);
        context.refresh();
        try {
            return context.getBean(CredentialEncrypt.class).decrypt(keyFile);
        } finally {
            context.close();
        }
    }

    /** Runs a command whose result the shell prints (through its logger); returns that result. */
    private static String result(String command) {
        // StandIn.logged is used because these commands report their result through the logger
        // rather than the text StandIn.run returns.
        return StandIn.logged(command);
    }

    @Test
    public void keyfileStoresThePasswordEncryptedWithTheKeyOfTheConfigFolder() throws Exception {
        // The file name holds a space, so the command quotes the path.
        File keyFile = new File(folder.getRoot(), "my pass.txt");

        String shown = StandIn.run("login keyfile --file \"" + keyFile.getPath() + "\" --password s3cret!");

        assertEquals("The password was encrypted and saved to the key file." + System.lineSeparator(), shown);
        // ISO-8859-1 maps every byte to a character, so any file content can be searched for the
        // plain password.
        assertFalse(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.ISO_8859_1).contains("s3cret"));
        // The key and IV are created in the .cloudclient folder under the shell's home.
        assertTrue(new File(StandIn.HOME, ".cloudclient/cloudclient.key").isFile());
        assertTrue(new File(StandIn.HOME, ".cloudclient/cloudclient.iv").isFile());
        // Round trip: the stored text decrypts back to the typed password.
        assertEquals("s3cret!", decrypt(keyFile));
    }

    @Test
    public void keyfileAsksForThePasswordWithoutEchoWhenNoneIsGiven() throws Exception {
        // A separate home gets a config file with EULA=true before the console starts, and the
        // test then expects the shell prompt directly.
        File home = folder.newFolder("home");
        new File(home, ".cloudclient").mkdir();
        Files.write(new File(home, ".cloudclient/cloudclient.config").toPath(), "EULA=true\n".getBytes(StandardCharsets.UTF_8));
        File keyFile = new File(folder.getRoot(), "asked.txt");
        // Console is closed by try-with-resources even when an expect fails.
        try (Console console = new Console(home)) {
            console.expect("shell>");
            console.type("login keyfile --file " + keyFile.getPath() + "\n");
            console.expect("Enter password: ");
            console.type("typed-Pw1\n");
            // expect returns the text shown up to the message, which must not contain the password
            // typed at the prompt.
            String shown = console.expect("The password was encrypted and saved to the key file.");
            assertFalse(shown, shown.contains("typed-Pw1"));
            console.type("quit\n");
            console.waitForEnd();
        }
        // decrypt must use the key and IV of the console's home, so user.home points there for the
        // call and is restored afterwards.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            assertEquals("typed-Pw1", decrypt(keyFile));
        } finally {
            System.setProperty("user.home", userHome);
            // the key is shared by all CredentialEncrypt beans: take the shell's own back
            StandIn.bean(CredentialEncrypt.class).initializeKey();
        }
    }

    @Test
    public void autologinfileWritesTheTemplateToAppHomeOnceAndNeverOverwritesIt() throws Exception {
        // The app.home value that is restored when the test ends.
        String appHome = new File(StandIn.HOME, "app").getPath();
        File app = folder.newFolder("app");
        File properties = new File(app, "CloudClient.properties");
        System.setProperty("app.home", app.getPath());
        try {
            // The first run writes the template and reports the file path.
            assertEquals("The auto-login file was written to " + properties.getPath() + ".", result("login autologinfile"));
            String template = new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8);
            for (String key : new String[] { "vra_server", "vra_tenant", "vra_username", "vra_password", "vra_keyfile",
                    "vra_iaas_server", "vra_iaas_username", "vra_iaas_password", "vra_iaas_keyfile", "vco_server",
                    "vco_username", "vco_password", "vco_keyfile" }) {
                // Each key stands on a line of its own with an empty value, bounded by line
                // separators on both sides.
                assertTrue(key, template.contains(System.lineSeparator() + key + "=" + System.lineSeparator()));
            }

            // The file is replaced with user content; a second run must leave it untouched.
            Files.write(properties.toPath(), "vra_server=mine\n".getBytes(StandardCharsets.UTF_8));

            assertEquals("The file " + properties.getPath() + " already exists and was not changed.", result("login autologinfile"));
            assertEquals("vra_server=mine\n", new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8));
        } finally {
            System.setProperty("app.home", appHome);
        }
    }

    @Test
    public void formatJsonWrapsTheResultAndExportWritesItToTheFile() throws Exception {
        File export = new File(folder.getRoot(), "state.json");

        // With --export, the screen shows only the plain result and the JSON goes to the file.
        String shown = StandIn.run("vra login isauthenticated catalog --format JSON --export " + export.getPath());

        assertEquals("Success" + System.lineSeparator(), shown);
        String written = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
        // The exported JSON is indented two spaces, uses \n line breaks and wraps the result as
        // Success and a Data string.
        assertTrue(written, written.startsWith("{\n  \"Success\": true,\n  \"Data\": \""));
        // Without --export, the same JSON is printed, followed by a line separator.
        assertEquals(written + System.lineSeparator(), StandIn.run("vra login isauthenticated catalog --format JSON"));
    }
}

package com.vmware.cloudclient.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.core.utils.CloudClientLauncher;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.startup.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.shell.core.CommandResult;

/**
 * The two commands that need no server, run by the shell (CloudClientLauncher, in this process) as
 * a user with an accepted licence and a fresh home folder.
 */
public class LocalLoginCommandsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String userHome;
    private String appHome;
    private File home;
    private File app;

    @Before
    public void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        appHome = System.getProperty("app.home");
        home = folder.newFolder("home");
        app = folder.newFolder("app");
        new File(home, ".cloudclient").mkdir();
        Files.write(new File(home, ".cloudclient/cloudclient.config").toPath(), "EULA=true\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("user.home", home.getPath());
        System.setProperty("app.home", app.getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", userHome);
        if (appHome == null) {
            System.clearProperty("app.home");
        } else {
            System.setProperty("app.home", appHome);
        }
    }

    /** Runs the command lines in one shell; returns, per line, what it printed and then its result. */
    private String[] shell(String... lines) throws Exception {
        String[] shown = new String[lines.length * 2];
        CloudClientLauncher launcher = new CloudClientLauncher();
        PrintStream out = System.out;
        try {
            for (int i = 0; i < lines.length; i++) {
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed, true, "UTF-8"));
                CommandResult result = launcher.executeCommand(lines[i]);
                System.setOut(out);
                assertTrue(lines[i] + ": " + result, result.isSuccess());
                shown[2 * i] = new String(printed.toByteArray(), StandardCharsets.UTF_8);
                shown[2 * i + 1] = result.getResult() == null ? null : result.getResult().toString();
            }
        } finally {
            System.setOut(out);
            launcher.Dispose();
        }
        return shown;
    }

    /** What a log-in command later reads from the key file, with the key and IV of the config folder. */
    private String decrypt(File keyFile) {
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

    @Test
    public void keyfileStoresThePasswordEncryptedWithTheKeyOfTheConfigFolder() throws Exception {
        File keyFile = new File(folder.getRoot(), "my pass.txt");

        String[] shown = shell("login keyfile --file \"" + keyFile.getPath() + "\" --password s3cret!");

        assertEquals("The password was encrypted and saved to the key file." + System.lineSeparator(), shown[0]);
        assertFalse(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.ISO_8859_1).contains("s3cret"));
        assertTrue(new File(home, ".cloudclient/cloudclient.key").isFile());
        assertTrue(new File(home, ".cloudclient/cloudclient.iv").isFile());
        assertEquals("s3cret!", decrypt(keyFile));
    }

    @Test
    public void keyfileAsksForThePasswordWithoutEchoWhenNoneIsGiven() throws Exception {
        File keyFile = new File(folder.getRoot(), "asked.txt");
        try (Console console = new Console(home)) {
            console.expect("shell>");
            console.type("login keyfile --file " + keyFile.getPath() + "\n");
            console.expect("Enter password: ");
            console.type("typed-Pw1\n");
            String shown = console.expect("The password was encrypted and saved to the key file.");
            assertFalse(shown, shown.contains("typed-Pw1"));
            console.type("quit\n");
            console.waitForEnd();
        }
        assertEquals("typed-Pw1", decrypt(keyFile));
    }

    @Test
    public void autologinfileWritesTheTemplateToAppHomeOnceAndNeverOverwritesIt() throws Exception {
        File properties = new File(app, "CloudClient.properties");

        String[] shown = shell("login autologinfile");

        assertEquals("The auto-login file was written to " + properties.getPath() + ".", shown[1]);
        String template = new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8);
        for (String key : new String[] { "vra_server", "vra_tenant", "vra_username", "vra_password", "vra_keyfile",
                "vra_iaas_server", "vra_iaas_username", "vra_iaas_password", "vra_iaas_keyfile", "vco_server",
                "vco_username", "vco_password", "vco_keyfile" }) {
            assertTrue(key, template.contains(System.lineSeparator() + key + "=" + System.lineSeparator()));
        }

        Files.write(properties.toPath(), "vra_server=mine\n".getBytes(StandardCharsets.UTF_8));
        shown = shell("login autologinfile");

        assertEquals("The file " + properties.getPath() + " already exists and was not changed.", shown[1]);
        assertEquals("vra_server=mine\n", new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8));
    }
}

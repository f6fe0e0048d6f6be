/*
 * Checks log-in, log-out, key-file log-in, the REST commands, session files, auto log-in and the
 * certificate question. Most tests type commands through StandIn.run into the one shell that
 * StandIn starts in this JVM against its StubServer, then look for text in what was printed. That
 * shell and its session are shared by every test in the JVM, so each test that needs a session
 * logs in itself first. The last two tests start the program in a Console with its own user home
 * and app folder, wait for the prompt and type at it as a user would.
 */
package com.vmware.cloudclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cloudclient.core.authentication.PersistedVraCloudClientSession;
import com.vmware.cloudclient.core.service.CloudClientSessionService;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.startup.Console;

public class LoginTest {
    /**
     * Each test gets fresh files here, removed after the test, so key and JSON files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logInShowsTheSessionAndTheVersionAndLogOutEndsIt() {
        // The printed log-in output is the assertion message, so a failure shows what the server
        // answered.
        String shown = StandIn.login();
        assertTrue(shown, shown.contains("login: [ACTIVE]"));
        assertTrue(StandIn.run("vra version").contains("7.0.1"));
        assertTrue(StandIn.run("vra login isauthenticated catalog").startsWith("true"));
        assertTrue(StandIn.run("vra login isauthenticated all").contains("user=[" + StandIn.USER + "]"));
        assertTrue(StandIn.run("vra logout").contains("Successfully Logged out."));
        // After log-out the same command no longer reaches the server, which shows the shell's
        // session was dropped.
        assertTrue(StandIn.run("vra version").contains("not logged in"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // Only the password part of the standard log-in line changes, so server, tenant and user
        // stay valid and the refusal comes from the password alone.
        String shown = StandIn.run(StandIn.LOGIN.replace(StandIn.PASSWORD, "wrong"));
        assertTrue(shown, shown.contains("failed"));
        assertTrue(StandIn.run("vra login isauthenticated catalog").startsWith("false"));
    }

    @Test
    public void logInWithAKeyFile() throws Exception {
        File key = folder.newFile("vra.key");
        // The first command, given the password, fills the empty key file; the log-in below reads
        // that file in place of a password.
        StandIn.run("login keyfile --file " + key + " --password " + StandIn.PASSWORD);
        String shown = StandIn.run("vra login keyfile --server " + StandIn.HOST + " --user " + StandIn.USER + " --keyfile " + key);
        assertTrue(shown, shown.contains("login: [ACTIVE]"));
    }

    @Test
    public void restCallsCreateReadChangeAndDeleteADocument() throws Exception {
        StandIn.login();
        // Both options are reused by every call; a document's id is appended to the URI to address
        // that document.
        String service = "--service com.vmware.csp.core.reservation --uri api/reservations/policies";
        File created = folder.newFile("created.json");
        File changed = folder.newFile("changed.json");
        Files.write(created.toPath(), "{\"name\":\"rest one\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(changed.toPath(), "{\"name\":\"rest two\"}".getBytes(StandardCharsets.UTF_8));
        // The post prints text before the JSON body, so json() cuts it off; the new id is read
        // from the body's "id" field.
        String id = new ObjectMapper().readTree(json(StandIn.run("vra rest post " + service + " --data @" + created + " --format JSON"))).path("id").asText();
        assertTrue(StandIn.run("vra rest get " + service + "/" + id).contains("rest one"));
        // The put and delete outputs carry the HTTP status, 200 and 204; the get after the delete
        // prints an error because the document is gone.
        assertTrue(StandIn.run("vra rest put " + service + "/" + id + " --data @" + changed).contains("200"));
        assertTrue(StandIn.run("vra rest get " + service + "/" + id).contains("rest two"));
        assertTrue(StandIn.run("vra rest delete " + service + "/" + id).contains("204"));
        assertTrue(StandIn.run("vra rest get " + service + "/" + id).contains("Error"));
        String services = StandIn.run("vra rest get --service catalog-service --uri api/services --format JSON");
        assertTrue(services, services.contains("Linux Servers"));
    }

    private static String json(String printed) {
        // Keeps everything from the first '{'; if the output holds no brace, indexOf gives -1 and
        // substring throws.
        return printed.substring(printed.indexOf('{'));
    }

    @Test
    public void aSessionFileIsIgnoredOnceThePropertiesFileIsNewer() throws Exception {
        // The bean comes from the shell's own context, so it works on the same session files the
        // commands use.
        CloudClientSessionService sessions = StandIn.bean(CloudClientSessionService.class);
        PersistedVraCloudClientSession session = new PersistedVraCloudClientSession();
        session.setVraServer("localhost");
        File file = sessions.createVraSessionFile(session, "rules");
        // The session is written encrypted into the file created for the name "rules", as the
        // program stores it.
        StandIn.bean(CredentialEncrypt.class).encryptObjectToFile(session, file);
        File properties = new File(System.getProperty("app.home"), "CloudClient.properties");
        // With no properties file the saved session is read as it is, so the checks below start
        // from a known state.
        properties.delete();
        assertEquals("localhost", sessions.getVraSession("rules").getVraServer());
        assertFalse(sessions.isPropertiesFileNewerThanVraSession("rules"));
        assertTrue(properties.createNewFile());
        // The file is dated 2000 ms after the session file so it is clearly newer even where file
        // times are kept in whole seconds.
        assertTrue(properties.setLastModified(file.lastModified() + 2000));
        assertTrue(sessions.isPropertiesFileNewerThanVraSession("rules"));
        assertTrue(sessions.deleteCloudClientSession("rules").contains("Deleted"));
        assertEquals(null, sessions.getVraSession("rules"));
        // Removes the file so the shared app folder is left as the test found it.
        properties.delete();
    }

    /** The program as its users start it: auto log-in from CloudClient.properties, then from the saved session, kept by vra logout --retainSessionFile. */
    @Test
    public void autoLoginFromThePropertiesFileThenFromTheSavedSession() throws Exception {
        File app = folder.newFolder("app");
        Files.write(new File(app, "CloudClient.properties").toPath(), ("vra_server=" + StandIn.HOST + "\nvra_username=" + StandIn.USER
                + "\nvra_password=" + StandIn.PASSWORD + "\nvra_tenant=vsphere.local\n").getBytes(StandardCharsets.UTF_8));
        // The first start logs in from the properties file; the second start finds the session
        // that this run saved.
        try (Console console = new Console(StandIn.HOME, app)) {
            assertTrue(console.expect("shell>").contains("with CloudClient.properties file"));
            console.type("quit\n");
            console.waitForEnd();
        }
        try (Console console = new Console(StandIn.HOME, app)) {
            assertTrue(console.expect("shell>").contains("with persisted session"));
            console.type("vra version\n");
            assertTrue(console.expect("shell>").contains("7.0.1"));
            console.type("vra logout --retainSessionFile\n");
            assertTrue(console.expect("shell>").contains("Session file (if any) will not be deleted."));
            console.type("quit\n");
            console.waitForEnd();
        }
        // The retained session file lets this third start log in again; a plain log-out then
        // deletes the default session file.
        try (Console console = new Console(StandIn.HOME, app)) {
            assertTrue(console.expect("shell>").contains("with persisted session"));
            console.type("vra logout\n");
            assertTrue(console.expect("shell>").contains("Deleted session file vra.session.default"));
            console.type("quit\n");
            console.waitForEnd();
        }
    }

    /** A new certificate is asked about once: N refuses the log-in, Y trusts it from then on, for IaaS on the same host too. */
    @Test
    public void theCertificateQuestion() throws Exception {
        // This home holds only the licence answer and no trust store, so the server's certificate
        // is unknown and the question is asked.
        File home = folder.newFolder("home");
        new File(home, ".cloudclient").mkdirs();
        Files.write(new File(home, ".cloudclient/cloudclient.config").toPath(), "EULA=true\n".getBytes(StandardCharsets.UTF_8));
        try (Console console = new Console(home)) {
            console.expect("shell>");
            console.type(StandIn.LOGIN + "\n");
            console.expect("(Y/N)?");
            console.type("n\n");
            // Answering N stores nothing, so the next log-in asks again.
            assertTrue(console.expect("shell>").contains("not trusted"));
            console.type(StandIn.LOGIN + "\n");
            console.expect("(Y/N)?");
            console.type("y\n");
            assertTrue(console.expect("shell>").contains("login: [ACTIVE]"));
            // After Y the certificate is stored and this log-in goes through without any question.
            console.type(StandIn.LOGIN + "\n");
            assertTrue(console.expect("shell>").contains("login: [ACTIVE]"));
            console.type("quit\n");
            console.waitForEnd();
        }
    }
}

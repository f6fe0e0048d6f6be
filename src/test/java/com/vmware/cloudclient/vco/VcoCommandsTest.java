/*
 * Exercises the orchestrator commands: log-in by password, key file, properties file and saved
 * session, logout, the certificate question, and the workflow list, detail and request commands.
 * Requests are checked by reading the execution back with http get. Tests that use the shared
 * shell call login() first so they do not depend on another test's session. The start-up tests
 * instead run the program in its own process through Console, with StandIn.HOME or a fresh folder
 * as home.
 */
package com.vmware.cloudclient.vco;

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
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.core.authentication.PersistedVcoCloudClientSession;
import com.vmware.cloudclient.core.service.CloudClientSessionService;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.startup.Console;

/** vco login, logout and the workflow commands against the stand-in's orchestrator (stubs/data/vco.json). */
public class VcoCommandsTest {
    /**
     * The three workflows used below: one with five input parameters, one whose only input is
     * userName, and one with no inputs, as the tests show.
     */
    private static final String CREATE_USER = "b2c9a1e0-5f6d-4c1e-9a2b-0c1d2e3f4a01";
    private static final String REMOVE_USER = "b2c9a1e0-5f6d-4c1e-9a2b-0c1d2e3f4a02";
    private static final String CLEAN_UP = "b2c9a1e0-5f6d-4c1e-9a2b-0c1d2e3f4a03";
    /**
     * Each caller appends the password, so the same command serves both right and wrong passwords.
     */
    private static final String LOGIN = "vco login userpass --server " + StandIn.HOST + " --user " + StandIn.USER + " --password ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String login() {
        return StandIn.run(LOGIN + StandIn.PASSWORD);
    }

    /** Starts the workflow and returns the execution's address (without "state"), after checking its state. */
    private static String request(String options) {
        // For example, a printed …/workflows/…/state becomes …/workflows/…/ with its trailing
        // slash kept.
        String location = StandIn.run("vco workflow request " + options).trim();
        assertTrue(location, location.startsWith("https://" + StandIn.HOST + "/vco/api/workflows/") && location.endsWith("/state"));
        assertTrue(StandIn.run("vco workflow http get --url " + location).contains("completed"));
        return location.substring(0, location.length() - "state".length());
    }

    /** The execution's input parameters by name, read back with http get. */
    private static JsonNode inputs(String execution) throws Exception {
        String printed = StandIn.run("vco workflow http get --url " + execution + " --format JSON");
        // The printed text may have other text before the JSON, so parsing starts at the first
        // brace.
        JsonNode parameters = new ObjectMapper().readTree(printed.substring(printed.indexOf('{'))).path("input-parameters");
        ObjectNode byName = new ObjectMapper().createObjectNode();
        for (JsonNode parameter : parameters) {
            // If two parameters had the same name, the later value would replace the earlier.
            byName.set(parameter.path("name").asText(), parameter.path("value"));
        }
        return byName;
    }

    @Test
    public void logInCheckAndLogOut() {
        assertTrue(login().contains("VCO login: [ACTIVE]"));
        assertTrue(StandIn.run("vco login isauthenticated").contains("user=[" + StandIn.USER + "], server=[" + StandIn.HOST + "]"));
        assertTrue(StandIn.run("vco logout").contains("vCO Successfully Logged out."));
        assertTrue(StandIn.run("vco login isauthenticated").contains("VCO login: [INACTIVE]"));
        // After logout, workflow list prints a not-logged-in message.
        assertTrue(StandIn.run("vco workflow list").contains("not logged in"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        String shown = StandIn.run(LOGIN + "wrong");
        assertTrue(shown, shown.contains("Log-in to the vRealize Orchestrator server " + StandIn.HOST + " as user " + StandIn.USER + " failed."));
        // A refused log-in leaves no active session.
        assertTrue(StandIn.run("vco login isauthenticated").contains("VCO login: [INACTIVE]"));
    }

    @Test
    public void logInWithAKeyFile() throws Exception {
        File key = folder.newFile("vco.key");
        // The general keyfile command first fills the empty key file from the password, and the
        // orchestrator log-in then needs no password option.
        StandIn.run("login keyfile --file " + key + " --password " + StandIn.PASSWORD);
        String shown = StandIn.run("vco login keyfile --server " + StandIn.HOST + " --user " + StandIn.USER + " --keyfile " + key);
        assertTrue(shown, shown.contains("VCO login: [ACTIVE]"));
    }

    /**
     * The program as its users start it: a saved session that no longer logs in gives way to
     * CloudClient.properties, whose log-in is saved and used at the next start.
     */
    @Test
    public void autoLoginFromThePropertiesFileThenFromTheSavedSession() throws Exception {
        File app = folder.newFolder("app");
        File properties = new File(app, "CloudClient.properties");
        Files.write(properties.toPath(), ("vco_server=" + StandIn.HOST + "\nvco_username=" + StandIn.USER
                + "\nvco_password=" + StandIn.PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        // A saved session with an outdated password is written, in the program's encrypted form,
        // under the session key default.
        PersistedVcoCloudClientSession stale = new PersistedVcoCloudClientSession();
        stale.setServer(StandIn.HOST);
        stale.setUsername(StandIn.USER);
        stale.setPassword("changed since");
        File saved = StandIn.bean(CloudClientSessionService.class).createVcoSessionFile(stale, "default");
        StandIn.bean(CredentialEncrypt.class).encryptObjectToFile(stale, saved);
        // The properties file is dated two seconds before the session file. In that setup the
        // saved session is tried first and the properties are used only after it fails, as the
        // messages below show.
        assertTrue(properties.setLastModified(saved.lastModified() - 2000));
        // StandIn.HOME is the user home, so this process finds the session file just written; app
        // is the application home that holds the properties.
        try (Console console = new Console(StandIn.HOME, app)) {
            String shown = console.expect("shell>");
            assertTrue(shown, shown.contains("Unable to login to vRealize Orchestrator using sessionKey 'default'"));
            assertTrue(shown, shown.contains("logging in vRealize Orchestrator with CloudClient.properties file"));
            assertTrue(shown, shown.contains("VCO login: [ACTIVE], session: [ACTIVE], sessionKey=[default]"));
            // --retainSessionFile keeps the session file saved from the properties log-in, so the
            // second start can use it.
            console.type("vco logout --retainSessionFile\n");
            assertTrue(console.expect("shell>").contains("Session file (if any) will not be deleted."));
            console.type("quit\n");
            console.waitForEnd();
        }
        // The second start logs in from the saved session and proves it with a workflow detail. A
        // plain logout then deletes the file, which is checked after the process ends.
        try (Console console = new Console(StandIn.HOME, app)) {
            assertTrue(console.expect("shell>").contains("logging in vRealize Orchestrator with persisted session"));
            console.type("vco workflow detail --id " + CLEAN_UP + "\n");
            assertTrue(console.expect("shell>").contains("Clean up temporary files"));
            console.type("vco logout\n");
            assertTrue(console.expect("shell>").contains("Deleted session file vco.session.default"));
            console.type("quit\n");
            console.waitForEnd();
        }
        assertFalse(new File(StandIn.HOME, ".cloudclient/vco.session.default").exists());
    }

    /** A new certificate is asked about: N refuses the log-in, Y trusts it. */
    @Test
    public void theCertificateQuestion() throws Exception {
        // A fresh home whose config holds only EULA=true skips the licence question, so the first
        // prompt is the shell's.
        File home = folder.newFolder("home");
        new File(home, ".cloudclient").mkdirs();
        Files.write(new File(home, ".cloudclient/cloudclient.config").toPath(), "EULA=true\n".getBytes(StandardCharsets.UTF_8));
        try (Console console = new Console(home)) {
            console.expect("shell>");
            console.type(LOGIN + StandIn.PASSWORD + "\n");
            assertTrue(console.expect("(Y/N)?").contains("vRealize Orchestrator host"));
            console.type("n\n");
            assertTrue(console.expect("shell>").contains("not trusted"));
            // After n the certificate is not kept, so the same log-in asks again.
            console.type(LOGIN + StandIn.PASSWORD + "\n");
            console.expect("(Y/N)?");
            console.type("y\n");
            assertTrue(console.expect("shell>").contains("VCO login: [ACTIVE]"));
            console.type("quit\n");
            console.waitForEnd();
        }
    }

    @Test
    public void workflowsAreListedByNameAndPage() throws Exception {
        login();
        // The name filter USER yields exactly the two user-account workflows, in this order; the
        // second attribute of each holds its name.
        JsonNode named = new ObjectMapper().readTree(StandIn.run("vco workflow list --name USER --format JSON"));
        assertEquals(2, named.size());
        assertEquals("Create a user account", named.get(0).path("attributes").get(1).path("value").asText());
        assertEquals("Remove a user account", named.get(1).path("attributes").get(1).path("value").asText());

        // With two per page, page 1 holds Remove a user account but not Clean up and says more
        // pages follow; page 2 of 2 holds the clean-up workflow but not Create a user.
        String first = StandIn.run("vco workflow list --pageSize 2");
        assertTrue(first, first.contains("Remove a user account") && !first.contains("Clean up") && first.contains("[page=1 (more pages available)]"));
        String second = StandIn.run("vco workflow list --pageSize 2 --page 2");
        assertTrue(second, second.contains(CLEAN_UP) && !second.contains("Create a user") && second.contains("[page=2 of 2]"));
    }

    @Test
    public void detailShowsTheParametersAndWritesTheRequestTemplate() throws Exception {
        login();
        String detail = StandIn.run("vco workflow detail --id " + CREATE_USER);
        assertTrue(detail, detail.contains("Create a user account") && detail.contains("Collection: input-parameters") && detail.contains("SSH:Host"));

        File template = new File(folder.getRoot(), "request.json");
        // With --requestfile, detail writes a JSON template whose values are @name placeholders:
        // strings under string/value, the SecureString password the same way, and the SSH:Host as
        // an sdk-object id.
        assertTrue(StandIn.run("vco workflow detail --id " + CREATE_USER + " --requestfile " + template).contains("written to " + template));
        JsonNode parameters = new ObjectMapper().readTree(template).path("parameters");
        assertEquals(5, parameters.size());
        assertEquals("{\"scope\":\"local\",\"name\":\"userName\",\"type\":\"string\",\"value\":{\"string\":{\"value\":\"@userName\"}}}", parameters.get(0).toString());
        assertEquals("SecureString", parameters.get(3).path("type").asText());
        assertEquals("@password", parameters.get(3).path("value").path("string").path("value").asText());
        assertEquals("{\"sdk-object\":{\"type\":\"SSH:Host\",\"id\":\"@host\"}}", parameters.get(4).path("value").toString());

        // A workflow without inputs is reported as having none, and an unknown ID shows the
        // server's Not Found.
        assertTrue(StandIn.run("vco workflow detail --id " + CLEAN_UP + " --requestfile " + template).contains("has no input parameters"));
        assertTrue(StandIn.run("vco workflow detail --id no-such-workflow").contains("Error: Not Found"));
    }

    @Test
    public void aRequestFromInputsIsAcceptedAndReadBack() throws Exception {
        login();
        // Inputs are name=value pairs separated by semicolons, and a double quote in a value is
        // kept as typed. Each value takes its parameter's type: quota goes in as a number, host as
        // an sdk-object id.
        String execution = request("--id " + CREATE_USER + " --inputs userName=bob;shell=/bin/sh;quota=5;password=p\"w;host=h1");
        JsonNode inputs = inputs(execution);
        assertEquals("bob", inputs.path("userName").path("string").path("value").asText());
        assertEquals("p\"w", inputs.path("password").path("string").path("value").asText());
        assertEquals("/bin/sh", inputs.path("shell").path("string").path("value").asText());
        assertEquals("5", inputs.path("quota").path("number").path("value").asText());
        assertEquals("h1", inputs.path("host").path("sdk-object").path("id").asText());
        // A URL starting at workflows/ is accepted too, and the execution records the logged-in
        // user as the one who started it.
        String relative = execution.substring(execution.indexOf("workflows/"));
        assertTrue(StandIn.run("vco workflow http get --url " + relative + " --format JSON").contains("\"started-by\" : \"" + StandIn.USER + "\""));
    }

    @Test
    public void aRequestFromARequestFileTakesInputsForItsRemainingPlaceholders() throws Exception {
        login();
        File template = new File(folder.getRoot(), "request.json");
        StandIn.run("vco workflow detail --id " + CREATE_USER + " --requestfile " + template);
        // Three placeholders are filled in the file while @password and @host stay, and --inputs
        // supplies those two, so file values and inputs are merged into one request.
        String filled = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
                .replace("@userName", "carol").replace("@shell", "/bin/bash").replace("@quota", "7");
        Files.write(template.toPath(), filled.getBytes(StandardCharsets.UTF_8));

        JsonNode inputs = inputs(request("--id " + CREATE_USER + " --requestfile " + template + " --inputs password=s3;host=h2"));
        assertEquals("carol", inputs.path("userName").path("string").path("value").asText());
        assertEquals("/bin/bash", inputs.path("shell").path("string").path("value").asText());
        assertEquals("s3", inputs.path("password").path("string").path("value").asText());
        assertEquals("h2", inputs.path("host").path("sdk-object").path("id").asText());
    }

    /** Inputs that name no parameter are dropped; a parameter given no input is sent empty. */
    @Test
    public void inputsThatNameNoParameter() throws Exception {
        login();
        // nosuch names no parameter and is dropped, while userName, given nothing, is still sent
        // as an empty string. A workflow without parameters receives no inputs at all.
        JsonNode inputs = inputs(request("--id " + REMOVE_USER + " --inputs nosuch=x"));
        assertEquals(1, inputs.size());
        assertEquals("", inputs.path("userName").path("string").path("value").asText());
        assertFalse(inputs(request("--id " + CLEAN_UP + " --inputs userName=x")).fieldNames().hasNext());
    }

    @Test
    public void requestsThatAreRefused() {
        login();
        assertTrue(StandIn.run("vco workflow request --id no-such-workflow --inputs a=b").contains("Error: Not Found"));
        // An input without an equals sign is refused, and the message names it.
        assertTrue(StandIn.run("vco workflow request --id " + REMOVE_USER + " --inputs userName").contains("The input userName is not in the form name=value."));
        // shell accepts only /bin/bash or /bin/sh, so /bin/zsh is refused and the allowed values
        // are listed.
        String shown = StandIn.run("vco workflow request --id " + CREATE_USER + " --inputs userName=bob;shell=/bin/zsh;host=h1");
        assertTrue(shown, shown.contains("The value of the input parameter shell must be one of: /bin/bash,/bin/sh"));
    }
}

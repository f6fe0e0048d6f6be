/*
 * Runs the email server commands through StandIn.run and checks their effect by reading the
 * providers collection on StandIn.SERVER, not by trusting the printed text. The single test adds
 * an outbound and an inbound server and checks their stored fields and defaults. It then lists the
 * servers and removes both, using the ids read back from the stored documents, so the collection
 * ends as it started. Login happens once for the class, before any test runs.
 */
package com.vmware.cloudclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Collection;

/** vra emailserver outbound add, inbound add, list and remove. */
public class EmailServerCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /**
     * This is fetched again on every call, so each lookup sees the state left by the command that
     * ran last.
     */
    private static Collection providers() {
        return StandIn.SERVER.collection("/notification-service/api/providers");
    }

    /**
     * Scans every provider with no filter and returns the first whose name matches exactly. It
     * returns null when none does, which the removal checks at the end rely on.
     */
    private static JsonNode named(String name) {
        for (JsonNode provider : providers().find(null)) {
            if (provider.path("name").asText().equals(name)) {
                return provider;
            }
        }
        return null;
    }

    @Test
    public void emailServersAreAddedListedAndRemoved() {
        StandIn.run("vra emailserver outbound add --name mailout --emailaddress vra@example.com --servername smtp.example.com"
                + " --protocol SMTPTLS --authentication true --username vra --password secret --port 587 --acceptselfsignedcerts false"
                + " --description Outgoing");
        StandIn.run("vra emailserver inbound add --name mailin --emailaddress vra@example.com --servername imap.example.com"
                + " --protocol IMAP --authentication true --username vra --password secret --port 143 --acceptselfsignedcerts true");
        JsonNode out = named("mailout");
        assertEquals("OUTBOUND", out.path("providerDirection").asText());
        assertEquals("EMAIL_PROVIDER", out.path("type").asText());
        assertTrue(out.path("providerMode").path("global").asBoolean());
        assertEquals(587, out.path("port").asInt());
        JsonNode in = named("mailin");
        assertEquals("INBOUND", in.path("providerDirection").asText());
        // the inbound defaults: the INBOX folder, messages kept
        assertEquals("INBOX", in.path("folder").asText());
        // asBoolean(true) reads a missing field as true, so this only passes when the field is
        // present and false.
        assertEquals(false, in.path("deleteMessagesAfterRead").asBoolean(true));

        // the tenant sees the global servers and its own (from the start-up data)
        String listed = StandIn.run("vra emailserver list");
        assertTrue(listed, listed.contains("mailout") && listed.contains("mailin") && listed.contains("Tenant mail"));

        // The ids come from the documents fetched before removal, because the names cannot be
        // looked up once the records are gone.
        StandIn.run("vra emailserver remove --id " + out.path("id").asText());
        StandIn.run("vra emailserver remove --id " + in.path("id").asText());
        assertNull(named("mailout"));
        assertNull(named("mailin"));
    }
}

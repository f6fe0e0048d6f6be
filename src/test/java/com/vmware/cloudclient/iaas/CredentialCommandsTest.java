/*
 * Runs the credential commands end to end through StandIn.run and checks both the printed text and
 * what Wapi.stored then finds in the Credentials collection. The class-wide set-up runs once, so
 * every test shares one session, and each test adds credentials under its own names.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vra credential list, add, update (through the IaaS OData service) and delete.
 */
public class CredentialCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
        // The IaaS login runs after StandIn.login, against the same StandIn.HOST, and its session
        // lasts for the whole class.
        StandIn.run("vra login iaas --server " + StandIn.HOST + " --user administrator --password Iaas!23");
    }

    @Test
    public void credentialsAreAddedListedUpdatedAndDeleted() {
        // printedId fails the test unless the add printed nothing but a 36-character id, so a
        // refused add stops the test here.
        String id = Wapi.printedId(StandIn.run("vra credential add --name cred-jobs --username svc --password S3cret --description 'for tests'"));
        String listed = StandIn.run("vra credential list --format CSV");
        // CSV rows begin with id, name and username in that order, so this finds the new row as a
        // whole.
        assertTrue(listed, listed.contains(id + ",cred-jobs,svc"));

        StandIn.run("vra credential update --id " + id + " --username svc2");
        // The update names only --username, so the stored item must still hold the password and
        // description given at add time; it is read from the collection, not through the CLI.
        JsonNode stored = Wapi.stored("Credentials", id);
        assertEquals("svc2", stored.path("UserName").asText());
        assertEquals("S3cret", stored.path("Password").asText());
        assertEquals("for tests", stored.path("Description").asText());

        assertTrue(StandIn.run("vra credential delete --id " + id).contains("Success"));
        // stored returns null once the item has left the collection.
        assertNull(Wapi.stored("Credentials", id));
    }

    @Test
    public void aSecondCredentialOfTheSameNameInAnyCaseIsRefused() {
        StandIn.run("vra credential add --name cred-twice --username a --password b");
        String printed = StandIn.run("vra credential add --name CRED-TWICE --username c --password d");
        assertTrue(printed, printed.contains("A credential named CRED-TWICE already exists."));
        // The count goes by lower-cased name, so exactly one match shows that the upper-case add
        // stored nothing.
        assertEquals(1, StandIn.SERVER.collection("/WAPI/api/Credentials").find("tolower(Name) eq 'cred-twice'").size());
    }

    @Test
    public void aCredentialAnEndpointUsesIsKeptAndTheServersReasonShown() {
        String id = Wapi.printedId(StandIn.run("vra credential add --name cred-used --username a --password b"));
        StandIn.run("vra endpoint add vcloud --name vcd-cred --credential " + id + " --address https://vcd.example --organization Org1");

        String printed = StandIn.run("vra credential delete --id " + id);
        assertTrue(printed, printed.contains("Error: The credential cred-used is used by the endpoint vcd-cred."));
        // The refused delete leaves the credential in place.
        assertNotNull(Wapi.stored("Credentials", id));
    }
}

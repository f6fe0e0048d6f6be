/*
 * Adds vSphere and vCloud endpoints through the CLI, then reads them back with detail, list and
 * the WAPI collection, and removes one. Both tests use one credential added once in the class
 * set-up, and the vSphere add also names that credential by its name for the VCNS settings.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vra endpoint add vsphere, add vcloud, detail and update (IaaS endpoints), and the kept
 * vra endpoint list and remove (the endpoint configuration service's commands) on them.
 */
public class EndpointCommandsTest {
    /**
     * Id of the credential added in logIn; both tests pass it as --credential, and its name is
     * what --vcnscredentials refers to.
     */
    private static String credential;

    @BeforeClass
    public static void logIn() {
        StandIn.login();
        // printedId fails the set-up unless the add printed only an id.
        credential = Wapi.printedId(StandIn.run("vra credential add --name cred-endpoints --username a --password b"));
    }

    @Test
    public void endpointsAreAddedShownUpdatedListedAndRemoved() throws Exception {
        String vsphere = Wapi.printedId(StandIn.run("vra endpoint add vsphere --name vc-jobs --credential " + credential
                + " --address https://vc.example/sdk --vcnsaddress https://nsx.example --vcnscredentials cred-endpoints"));
        String vcloud = Wapi.printedId(StandIn.run("vra endpoint add vcloud --name vcd-jobs --credential " + credential
                + " --address https://vcd.example --organization Org1 --description lab"));

        JsonNode shown = Wapi.json(StandIn.run("vra endpoint detail --id " + vsphere + " --format JSON"));
        assertEquals("vSphere", shown.path("PlatformTypeName").asText());
        assertEquals("cred-endpoints", shown.path("CredentialName").asText());
        // The VCNS credential was given by name, yet detail reports the same id as the main
        // credential, so the name was resolved to that credential.
        assertEquals(credential, shown.path("VCNSCredentialId").asText());

        // Only the address is changed, so the detail that follows must still carry Org1 as its
        // organization.
        StandIn.run("vra endpoint update --id " + vcloud + " --address https://vcd2.example");
        shown = Wapi.json(StandIn.run("vra endpoint detail --id " + vcloud + " --format JSON"));
        assertEquals("https://vcd2.example", shown.path("Address").asText());
        assertEquals("Org1", shown.path("Organization").asText());

        String listed = StandIn.run("vra endpoint list --format CSV --pageSize 100");
        // Both rows must appear in one listing; the vCloud row carries its description as the
        // third column.
        assertTrue(listed, listed.contains(vsphere + ",vc-jobs") && listed.contains(vcloud + ",vcd-jobs,lab"));

        StandIn.run("vra endpoint remove --id " + vsphere);
        // stored gives null once the endpoint is gone from the collection.
        assertEquals(null, Wapi.stored("Endpoints", vsphere));
        // Both list calls ask for a page size of 100, and the removed endpoint's name must no
        // longer appear.
        assertFalse(StandIn.run("vra endpoint list --format CSV --pageSize 100").contains("vc-jobs"));
    }

    @Test
    public void anEndpointNamesAnExistingVcnsCredential() {
        String printed = StandIn.run("vra endpoint add vsphere --name vc-nocred --credential " + credential
                + " --address https://vc2.example/sdk --vcnscredentials no-such-credential");
        assertTrue(printed, printed.contains("No CredentialItem was found with the name or ID no-such-credential."));
        // The refused add must not leave an endpoint of that name behind.
        assertTrue(StandIn.SERVER.collection("/WAPI/api/Endpoints").find("Name eq 'vc-nocred'").isEmpty());
    }
}

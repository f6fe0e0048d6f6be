/*
 * Runs the tenant, identity store and tenant admin commands through StandIn.run. Results are
 * checked in the printed text, in the parser's log through StandIn.logged, or in the
 * StandIn.SERVER collections. Each test that creates a tenant, store or principal removes it
 * again, so each test leaves the shared collections as it found them. The vsphere.local principals
 * collection is shared by the two admin tests, and the refused-update test expects ann to be
 * absent from it. Refusals are checked for their message and for leaving the stored data
 * unchanged.
 */
package com.vmware.cloudclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.cloudclient.StandIn;


import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Collection;

/** vra tenant list|add|remove, vra tenant identitystore add|list|remove, vra tenant admin list|update. */
public class TenantCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    private static Collection tenants() {
        return StandIn.SERVER.collection("/identity/api/tenants");
    }

    /**
     * Drops any text printed before the first brace and parses the rest as JSON. If no brace is
     * printed, indexOf gives -1 and substring throws.
     */
    private static JsonNode json(String printed) throws Exception {
        return new ObjectMapper().readTree(printed.substring(printed.indexOf('{')));
    }

    @Test
    public void aTenantIsAddedListedAndRemoved() {
        StandIn.run("vra tenant add --name Acme --url acme --description Rockets --email boss@acme.example");
        // The tenant is stored under its url, acme, while its name stays Acme.
        JsonNode tenant = tenants().get("acme");
        assertEquals("Acme", tenant.path("name").asText());
        assertEquals("Rockets", tenant.path("description").asText());
        assertEquals("boss@acme.example", tenant.path("contactEmail").asText());
        String listed = StandIn.run("vra tenant list");
        // The pipe and spaces around acme match a table cell, so the email address, which also
        // contains acme, cannot satisfy this part on its own.
        assertTrue(listed, listed.contains("| acme ") && listed.contains("boss@acme.example"));

        StandIn.run("vra tenant remove --tenantname acme");
        assertNull(tenants().get("acme"));
    }

    @Test
    public void removingATenantThatDoesNotExistIsRefused() {
        // Counted with no filter so the total after the refused removal can be compared with it.
        int before = tenants().find(null).size();
        // the shell reports an option it cannot convert through its parser's log
        String warned = StandIn.logged("vra tenant remove --tenantname nosuch");
        assertTrue(warned, warned.contains("The Tenant was not found."));
        assertEquals(before, tenants().find(null).size());
    }

    @Test
    public void anIdentityStoreIsAddedListedAndRemoved() {
        StandIn.run("vra tenant add --name Globex --url globex");
        StandIn.run("vra tenant identitystore add --tenantname globex --name GlobexAD --url ldap://dc.globex.example:389"
                + " --groupbasedn ou=groups,dc=globex --domain globex.example --userdn cn=admin,dc=globex --password secret --type AD");
        // The identity store is keyed by its domain, not by its name GlobexAD.
        JsonNode store = StandIn.SERVER.collection("/identity/api/tenants/globex/identitystores").get("globex.example");
        assertEquals("GlobexAD", store.path("name").asText());
        assertEquals("cn=admin,dc=globex", store.path("userNameDn").asText());
        // without a user search base, the group search base serves for both
        assertEquals("ou=groups,dc=globex", store.path("userBaseSearchDn").asText());
        String listed = StandIn.run("vra tenant identitystore list --tenantname globex");
        assertTrue(listed, listed.contains("GlobexAD") && listed.contains("ldap://dc.globex.example:389"));

        // The store is removed by name, then its tenant, so no test leaves globex behind.
        StandIn.run("vra tenant identitystore remove --tenantname globex --identitystore GlobexAD");
        assertTrue(StandIn.SERVER.collection("/identity/api/tenants/globex/identitystores").find(null).isEmpty());
        StandIn.run("vra tenant remove --tenantname globex");
    }

    @Test
    public void anAdminUpdateAddsAndRemovesPrincipalsByRole() throws Exception {
        // A single call can add several users to one role, given as a comma-separated list.
        StandIn.run("vra tenant admin update --tenantname vsphere.local --role TENANT_ADMIN --action ADD"
                + " --users ann@vsphere.local,ben@vsphere.local");
        StandIn.run("vra tenant admin update --tenantname vsphere.local --role SERVICE_ARCHITECT --action ADD --users ann@vsphere.local");
        JsonNode admins = json(StandIn.run("vra tenant admin list --format JSON"));
        // The comparison is on the whole JSON text, so the order of the users in the array matters
        // too.
        assertEquals("[\"ann@vsphere.local\",\"ben@vsphere.local\"]", admins.path("TenantAdmins").toString());
        assertEquals("[\"ann@vsphere.local\"]", admins.path("serviceArchitects").toString());
        // path on a missing key gives a missing node whose size() is 0, so this holds whether the
        // list is empty or absent.
        assertEquals(0, admins.path("InfrastuctureAdmins").size());

        StandIn.run("vra tenant admin update --tenantname vsphere.local --role TENANT_ADMIN --action REMOVE --users ann@vsphere.local");
        // This listing is narrowed to one role.
        admins = json(StandIn.run("vra tenant admin list --tenantname vsphere.local --role TENANT_ADMIN --format JSON"));
        assertEquals("[\"ben@vsphere.local\"]", admins.path("TenantAdmins").toString());
        // listing one role leaves the other lists empty
        assertEquals(0, admins.path("serviceArchitects").size());

        StandIn.run("vra tenant admin update --tenantname vsphere.local --role TENANT_ADMIN --action REMOVE --users ben@vsphere.local");
        StandIn.run("vra tenant admin update --tenantname vsphere.local --role SERVICE_ARCHITECT --action REMOVE --users ann@vsphere.local");
        // Removing every principal added above leaves the shared principals collection empty.
        assertTrue(StandIn.SERVER.collection("/authorization-service/api/tenants/vsphere.local/principals").find(null).isEmpty());
    }

    @Test
    public void anAdminUpdateThatCannotBeMadeIsRefused() {
        // ALL cannot be combined with ADD, and the message spells the role as All.
        String printed = StandIn.run("vra tenant admin update --tenantname vsphere.local --role ALL --action ADD --users ann@vsphere.local");
        assertTrue(printed, printed.contains("The action ADD is not supported for the role All."));
        // Removing a role the user does not hold is refused, and the message names the role by its
        // full name rather than IAAS_ADMIN.
        printed = StandIn.run("vra tenant admin update --tenantname vsphere.local --role IAAS_ADMIN --action REMOVE --users zed@vsphere.local");
        assertTrue(printed, printed.contains("does not hold the role COM_VMWARE_IAAS_IAAS_ADMINISTRATOR"));
        // Confirms that the refused ADD did not store ann as a principal.
        assertNull(StandIn.SERVER.collection("/authorization-service/api/tenants/vsphere.local/principals").get("ann@vsphere.local"));
    }
}

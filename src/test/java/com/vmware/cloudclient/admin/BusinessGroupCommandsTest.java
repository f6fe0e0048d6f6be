/*
 * Checks the vra businessgroup commands against the StubServer by reading both what each command
 * prints and the group documents the server then holds in its subtenants collection. One machine
 * prefix is created before all tests, and its id is passed to every add. The helpers extension and
 * members pull the stored option values and role members out of a group document, so the tests can
 * compare them with the options given. The refusal tests count the collection before and after to
 * show that nothing reached the server.
 */
package com.vmware.cloudclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Collection;

/** vra businessgroup list, detail, add, update and remove. */
public class BusinessGroupCommandsTest {
    /**
     * The id printed by machineprefix add, trimmed of its line break.
     */
    private static String prefixId;

    @BeforeClass
    public static void logIn() {
        StandIn.login();
        prefixId = StandIn.run("vra machineprefix add --prefix bg- --numberOfDigits 3 --nextNumber 1").trim();
    }

    /**
     * Looked up again on each call, so every check sees the collection as it is at that moment.
     */
    private static Collection groups() {
        return StandIn.SERVER.collection("/identity/api/tenants/vsphere.local/subtenants");
    }

    /** The value stored under the key in the group's extension data. */
    private static String extension(JsonNode group, String key) {
        // path yields a missing node for an absent field, and looping over it does nothing, so a
        // group without extension data gives null.
        for (JsonNode entry : group.path("extensionData").path("entries")) {
            if (entry.path("key").asText().equals(key)) {
                // Each stored value is wrapped in an object, so the text sits at value.value.
                return entry.path("value").path("value").asText();
            }
        }
        return null;
    }

    /** The group's principals (name@domain) in the role with this scope ref, comma-separated. */
    private static String members(JsonNode group, String scopeRoleRef) {
        // Members are joined in stored order; an absent role or an empty one gives "".
        StringBuilder members = new StringBuilder();
        for (JsonNode role : group.path("subtenantRoles")) {
            if (role.path("scopeRoleRef").asText().equals(scopeRoleRef)) {
                for (JsonNode principal : role.path("principalId")) {
                    members.append(members.length() == 0 ? "" : ",").append(principal.path("name").asText()).append('@')
                            .append(principal.path("domain").asText());
                }
            }
        }
        return members.toString();
    }

    @Test
    public void aBusinessGroupIsAddedShownUpdatedAndRemoved() {
        // The add prints only the new group's id; it is trimmed to use as a key.
        String id = StandIn.run("vra businessgroup add --name Research --description Lab --email lead@vsphere.local"
                + " --machinePrefixId " + prefixId + " --adContainer ou=research --admins lead@vsphere.local"
                + " --support help@vsphere.local --users ann@vsphere.local,ben@vsphere.local").trim();
        JsonNode group = groups().get(id);
        assertEquals("Research", group.path("name").asText());
        // The prefix id, AD container and email are stored as extension entries, and the admins
        // and users go into the manager and consumer roles.
        assertEquals(prefixId, extension(group, "iaas-machine-prefix"));
        assertEquals("ou=research", extension(group, "iaas-ad-container"));
        assertEquals("lead@vsphere.local", extension(group, "iaas-manager-emails"));
        assertEquals("lead@vsphere.local", members(group, "CSP_SUBTENANT_MANAGER"));
        assertEquals("ann@vsphere.local,ben@vsphere.local", members(group, "CSP_CONSUMER"));
        String listed = StandIn.run("vra businessgroup list");
        assertTrue(listed, listed.contains("| Research ") && listed.contains(id));
        String shown = StandIn.run("vra businessgroup detail --id " + id + " --format JSON");
        // The support user shows up in the JSON detail by name alone, as "help".
        assertTrue(shown, shown.contains("\"iaas-ad-container\"") && shown.contains("\"help\""));

        // removals go first: the emptied manager role is dropped, then filled again
        String updated = StandIn.run("vra businessgroup update --id " + id + " --description Laboratory --adContainer ou=lab"
                + " --removeadmins lead@vsphere.local --addadmins boss@vsphere.local --removeusers ann@vsphere.local"
                + " --addsharedaccessusers sam@vsphere.local");
        assertTrue(updated, updated.contains("Success"));
        group = groups().get(id);
        assertEquals("Laboratory", group.path("description").asText());
        assertEquals("ou=lab", extension(group, "iaas-ad-container"));
        // The email is unchanged because the update gave no --email.
        assertEquals("lead@vsphere.local", extension(group, "iaas-manager-emails"));
        // lead was removed and boss added, leaving boss alone in the manager role.
        assertEquals("boss@vsphere.local", members(group, "CSP_SUBTENANT_MANAGER"));
        assertEquals("ben@vsphere.local", members(group, "CSP_CONSUMER"));
        // The support and shared-access roles hold what the add and update gave them.
        assertEquals("help@vsphere.local", members(group, "CSP_SUPPORT"));
        assertEquals("sam@vsphere.local", members(group, "CSP_CONSUMER_WITH_SHARED_ACCESS"));

        StandIn.run("vra businessgroup remove --id " + id);
        // get returns null once the group is removed.
        assertNull(groups().get(id));
    }

    @Test
    public void aBusinessGroupNameAlreadyTakenIsRefused() {
        // find(null) returns every group, so the count shows whether the add stored anything.
        int before = groups().find(null).size();
        String printed = StandIn.run("vra businessgroup add --name development --email lead@vsphere.local"
                + " --machinePrefixId " + prefixId + " --adContainer ou=dev --admins lead@vsphere.local");
        assertTrue(printed, printed.contains("A business group named development already exists"));
        assertEquals(before, groups().find(null).size());
    }

    @Test
    public void aUserWithoutDomainIsRefusedBeforeAnythingIsSent() {
        int before = groups().find(null).size();
        String printed = StandIn.run("vra businessgroup add --name Nomads --email lead@vsphere.local"
                + " --machinePrefixId " + prefixId + " --adContainer ou=nomads --admins lead@vsphere.local --users nomad");
        assertTrue(printed, printed.contains("nomad is not a valid user name. Use the form name@domain."));
        assertEquals(before, groups().find(null).size());
        // A group loaded from the stub data, used to test the same check on update.
        String id = groups().find("name eq 'Development'").get(0).path("id").asText();
        // amy@ has nothing after the '@', so it is refused like a name with no domain.
        printed = StandIn.run("vra businessgroup update --id " + id + " --description Changed --addusers amy@");
        assertTrue(printed, printed.contains("amy@ is not a valid user name."));
        // The description stays unchanged, so the refused update sent nothing, not even the valid
        // description.
        assertFalse(groups().get(id).path("description").asText().equals("Changed"));
    }
}

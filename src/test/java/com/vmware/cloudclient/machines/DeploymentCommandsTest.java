/*
 * Runs the deployment commands against the deployment DEPLOYMENT and checks the printed CSV. For
 * action execute it checks the request that was submitted, read back as JSON through submitted,
 * which it shares with MachineCommandsTest. value() digs one property out of that request's
 * requestData, either at the top level or one level down inside a nested set of values. The tests
 * cover plain, nested and principal-typed properties, as well as the refusals for an unsupported
 * action, missing properties and misnamed properties.
 */
package com.vmware.cloudclient.machines;

import static com.vmware.cloudclient.machines.MachineCommandsTest.DEPLOYMENT;
import static com.vmware.cloudclient.machines.MachineCommandsTest.submitted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vra deployment list, detail, component list, action list, action form and action execute
 * against the stand-in's deployment Web Stack-01 (stubs/data/machines.json), whose Scale Out form
 * holds vm1 (1 machine) and the nested blueprint app (db1: 1 machine), and whose Change Owner form
 * asks for a principal.
 */
public class DeploymentCommandsTest {
    /**
     * Action ids on DEPLOYMENT, passed as --actionid to form and as --action to execute.
     */
    static final String CHANGE_OWNER = "6f7a8b9c-9999-4d2e-8f3a-00000000a004";
    static final String SCALE_OUT = "6f7a8b9c-9999-4d2e-8f3a-00000000a005";
    static final String CHANGE_SECURITY = "6f7a8b9c-9999-4d2e-8f3a-00000000a006";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** The value of a key inside a set of values of the request's data. */
    private static JsonNode value(JsonNode request, String outer, String key) {
        // For each top-level entry keyed outer: with key null its value is returned; otherwise its
        // values.entries are searched for key. For example, value(scaled, "app", "db1") returns
        // the db1 count held inside app.
        for (JsonNode entry : request.path("requestData").path("entries")) {
            if (entry.path("key").asText().equals(outer)) {
                if (key == null) {
                    return entry.path("value");
                }
                for (JsonNode inner : entry.path("value").path("values").path("entries")) {
                    if (inner.path("key").asText().equals(key)) {
                        return inner.path("value");
                    }
                }
            }
        }
        // path() never yields null, so null comes only from here, when no outer entry, or no inner
        // key under it, matches.
        return null;
    }

    @Test
    public void listDetailAndComponents() {
        String list = StandIn.run("vra deployment list --format CSV --columns name,id");
        assertTrue(list, list.contains("Web Stack-01," + DEPLOYMENT));
        // Machines are components, not deployments, so dev-centos-01 must not appear in the
        // deployment list.
        assertFalse(list, list.contains("dev-centos-01"));
        String detail = StandIn.run("vra deployment detail --id " + DEPLOYMENT + " --format CSV --columns name,status,catalogItem.label");
        assertTrue(detail, detail.contains("Web Stack-01,ACTIVE,Web Stack"));
        String components = StandIn.run("vra deployment component list --id " + DEPLOYMENT + " --format CSV --columns name,cpuCount");
        // Only this deployment's components are listed: dev-centos-01 with one CPU, and not
        // ops-web-01.
        assertTrue(components, components.contains("dev-centos-01,1") && !components.contains("ops-web-01"));
    }

    @Test
    public void actionsAreListedShownAndRunThroughTheDefaultMapper() {
        String actions = StandIn.run("vra deployment action list --id " + DEPLOYMENT + " --format CSV --columns name");
        // Actions that this deployment does not offer, such as Reconfigure, are left out.
        assertTrue(actions, actions.contains("Scale Out") && actions.contains("Change Owner") && !actions.contains("Reconfigure"));
        String form = StandIn.run("vra deployment action form --itemid " + DEPLOYMENT + " --actionid " + SCALE_OUT + " --format CSV");
        // The form row gives the field id, label, description and type, so vm1 expects an integer.
        assertTrue(form, form.contains("vm1,Machines of vm1,Number of vm1 machines,INTEGER"));

        JsonNode scaled = submitted(StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action " + SCALE_OUT
                + " --properties \"vm1=2,app~db1=3\""));
        // Each number is sent as a typed integer literal, the plain one at the top level and the
        // nested one inside app.
        assertEquals("{\"type\":\"integer\",\"value\":2}", value(scaled, "vm1", null).toString());
        assertEquals("{\"type\":\"integer\",\"value\":3}", value(scaled, "app", "db1").toString());

        // A principal field is sent as an entityRef of class principal whose id is the user given.
        JsonNode owner = value(submitted(StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action "
                + CHANGE_OWNER + " --properties provider-NewOwner=ops.user@vsphere.local")), "provider-NewOwner", null);
        assertEquals("entityRef", owner.path("type").asText());
        assertEquals("principal", owner.path("classId").asText());
        assertEquals("ops.user@vsphere.local", owner.path("id").asText());
    }

    @Test
    public void unsupportedMissingAndMisnamedPropertiesAreRefused() {
        String security = StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action " + CHANGE_SECURITY);
        // An action the deployment mapper does not handle is refused by name.
        assertTrue(security, security.contains("The action Change Security is not supported on deployments"));
        String scale = StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action " + SCALE_OUT);
        // Scale Out with no --properties is refused before any request is built.
        assertTrue(scale, scale.contains("This action needs properties."));
        String nested = StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action " + SCALE_OUT
                + " --properties vm1~db1=2");
        // vm1 holds a plain count, not a set of values, so nothing can be addressed inside it.
        assertTrue(nested, nested.contains("The property vm1~db1 names a value inside vm1"));
        String owner = StandIn.run("vra deployment action execute --id " + DEPLOYMENT + " --action " + CHANGE_OWNER);
        // Change Owner without its required field is refused, and the message names the field by
        // its label.
        assertTrue(owner, owner.contains("The field New owner of the action Change Owner needs a value."));
    }
}

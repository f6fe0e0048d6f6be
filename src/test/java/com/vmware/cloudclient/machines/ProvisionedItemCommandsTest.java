/*
 * Checks the older vra provisioneditem commands against the same stubbed machines, borrowing the
 * ids, the SHIM prefix and the submitted and value helpers from MachineCommandsTest. The class
 * logs in once, and each test runs shell commands through StandIn.run and checks either the
 * printed text or the recorded catalog request.
 */
package com.vmware.cloudclient.machines;

import static com.vmware.cloudclient.machines.MachineCommandsTest.DEPLOYMENT;
import static com.vmware.cloudclient.machines.MachineCommandsTest.OPS;
import static com.vmware.cloudclient.machines.MachineCommandsTest.SHIM;
import static com.vmware.cloudclient.machines.MachineCommandsTest.submitted;
import static com.vmware.cloudclient.machines.MachineCommandsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older vra provisioneditem commands, on the current machine, deployment and action services
 * (stubs/data/machines.json).
 */
public class ProvisionedItemCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void listDetailAndComponents() {
        // --allvms true lists every user's machines; machineType shows as Virtual.
        String list = StandIn.run("vra provisioneditem list --allvms true --format CSV --columns name,machineType");
        assertTrue(list, list.contains("dev-centos-01,Virtual") && list.contains("ops-web-01,Virtual"));
        // Filtering by request id returns both machines that request made.
        String byRequest = StandIn.run("vra provisioneditem list --requestId 3d4e5f60-5555-4a7b-9c8d-00000000d001 --format CSV --columns name");
        assertTrue(byRequest, byRequest.contains("dev-centos-01") && byRequest.contains("ops-web-01"));
        // Detail adds memoryMB and the reservation name to the row: ops-web-01,4096,Ops
        // reservation.
        String detail = StandIn.run("vra provisioneditem detail --id " + OPS + " --format CSV --columns name,memoryMB,reservation");
        assertTrue(detail, detail.contains("ops-web-01,4096,Ops reservation"));
        // Lists the components of the deployment id, which include dev-centos-01.
        String components = StandIn.run("vra provisioneditem component list --id " + DEPLOYMENT + " --format CSV --columns name");
        assertTrue(components, components.contains("dev-centos-01"));
    }

    @Test
    public void actionsAreListedShownByNameAndRunOnAnItemFoundByName() {
        String actions = StandIn.run("vra provisioneditem action list --id " + OPS + " --format CSV --columns name");
        assertTrue(actions, actions.contains("Reconfigure") && actions.contains("Reprovision"));
        // Action detail accepts the action name Reconfigure in place of its id.
        String form = StandIn.run("vra provisioneditem action detail --actionid Reconfigure --itemid " + OPS
                + " --format CSV --columns $.fields[*]:id,$.fields[*]:defaultValue");
        assertTrue(form, form.contains("Reconfigure.CpuCount,2"));

        // The item is named rather than given by id; the request still carries the OPS id in
        // resourceRef.
        JsonNode request = submitted(StandIn.run("vra provisioneditem action execute --id ops-web-01 --action Reconfigure --properties Cpu=4"));
        assertEquals(OPS, request.path("resourceRef").path("id").asText());
        assertEquals("4", value(request, SHIM + "Reconfigure.CpuCount"));
        // Only Cpu was given, so memory keeps the machine's 4096 MB and the power action selector
        // defaults to 0.
        assertEquals("4096", value(request, SHIM + "Reconfigure.MemorySize"));
        assertEquals("0", value(request, SHIM + "Reconfigure.PowerActionSelector"));
        // An unknown action name is reported in the printed output.
        String unknown = StandIn.run("vra provisioneditem action execute --id ops-web-01 --action Nope");
        assertTrue(unknown, unknown.contains("The action was not found for this item."));
    }
}

/*
 * Drives the vra machines commands as typed shell input through StandIn.run and checks either the
 * printed text or, for action execute, the catalog request that StandIn.SERVER recorded. The class
 * logs in once before all tests. submitted looks up the recorded request by the id on the last
 * printed line, and value reads one key's plain value out of that request's data. The corp test
 * switches tenants and logs back in inside finally, so the other tests still run as the default
 * user whatever order JUnit picks.
 */
package com.vmware.cloudclient.machines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Collection;
import stubserver.StubServer;

/**
 * vra machines list, detail, action list, action form and action execute against the stand-in's
 * machines (stubs/data/machines.json): dev-centos-01 (Development, the administrator's, part of
 * the deployment Web Stack-01; its schedule field hidden), ops-web-01 (Operations, another
 * user's), dev-gone-01 (the administrator's, no longer on the IaaS server) and corp-app-01 (tenant
 * corp, which has no business groups, and no managed-machine data).
 */
public class MachineCommandsTest {
    /**
     * Ids of the deployment and machines in the stubbed machine data; execute checks compare DEV
     * and OPS with the request's resourceRef id.
     */
    static final String DEPLOYMENT = "5e6f7a8b-7777-4c1d-9e2f-000000001001";
    static final String DEV = "5e6f7a8b-7777-4c1d-9e2f-000000001002";
    static final String OPS = "5e6f7a8b-7777-4c1d-9e2f-000000001003";
    static final String CORP = "5e6f7a8b-7777-4c1d-9e2f-000000001005";
    /**
     * Resource action ids, passed as --action or --actionid; the action list check pairs them with
     * their names.
     */
    static final String RECONFIGURE = "6f7a8b9c-9999-4d2e-8f3a-00000000a001";
    static final String REPROVISION = "6f7a8b9c-9999-4d2e-8f3a-00000000a002";
    static final String POWER_OFF = "6f7a8b9c-9999-4d2e-8f3a-00000000a003";
    static final String OPERATIONS = "c0a8f1d2-0002-4e5f-8a9b-000000000002";
    /**
     * Key prefix of the shim's request fields, so a full key reads like SHIM +
     * "Reconfigure.CpuCount".
     */
    static final String SHIM = "provider-Cafe.Shim.VirtualMachine.";

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /**
     * Catalog requests made by action execute land in this stubbed collection; submitted reads
     * from it and the memory test counts its entries.
     */
    private static Collection requests() {
        return StandIn.SERVER.collection("/catalog-service/api/consumer/requests");
    }

    /** The action request whose id the command printed (its last line), as the stand-in keeps it. */
    static JsonNode submitted(String printed) {
        // \R matches any line break, so the split works with Windows or Unix endings; for "Request
        // submitted\nabc" the last element is "abc".
        String[] lines = printed.trim().split("\\R");
        JsonNode request = requests().get(lines[lines.length - 1].trim());
        // The printed output is the assertion message, so a failure shows what the command
        // actually printed.
        assertNotNull(printed, request);
        return request;
    }

    /** The plain value of a key of the request's data. */
    static String value(JsonNode request, String key) {
        // path never returns null, so a request without requestData loops zero times and the
        // method returns null.
        for (JsonNode entry : request.path("requestData").path("entries")) {
            if (entry.path("key").asText().equals(key)) {
                // The plain value sits under value.value, and the first matching key wins.
                return entry.path("value").path("value").asText();
            }
        }
        return null;
    }

    @Test
    public void listShowsTheUsersMachinesOnTheIaaSServerFilteredAndPaged() {
        // The default list holds only the logged-in user's machines that are on the IaaS server,
        // so dev-gone-01 is left out even though the administrator owns it.
        String own = StandIn.run("vra machines list --format CSV --columns name");
        assertTrue(own, own.contains("dev-centos-01"));
        assertFalse(own, own.contains("ops-web-01") || own.contains("dev-gone-01") || own.contains("corp-app-01"));

        // With --allMachines and a page size of 1, page 2 holds the second machine, ops-web-01;
        // pages count from 1.
        String secondPage = StandIn.run("vra machines list --allMachines true --pageSize 1 --page 2 --format CSV --columns name");
        assertTrue(secondPage, secondPage.contains("ops-web-01") && !secondPage.contains("dev-centos-01"));

        String group = StandIn.run("vra machines list --businessGroupId " + OPERATIONS + " --format CSV --columns name");
        assertTrue(group, group.contains("ops-web-01") && !group.contains("dev-centos-01"));

        // Giving both filters is refused with a printed message rather than a thrown error, so the
        // check reads the output text.
        String both = StandIn.run("vra machines list --businessGroupId " + OPERATIONS + " --allMachines true");
        assertTrue(both, both.contains("Only one filter can be used at a time."));
    }

    @Test
    public void detailJoinsTheResourceTheIaaSMachineAndItsManagedMachine() {
        // The columns mix resource fields, the owner, usage and the nested organization label into
        // one CSV row: dev-centos-01,1,7,12.5,Development.
        String detail = StandIn.run("vra machines detail --id " + DEV + " --format CSV --columns "
                + "name,cpuCount,ownerId,resourceUsage.cpuUsageAverage,catalogResource.organization.subtenantLabel");
        assertTrue(detail, detail.contains("dev-centos-01,1,7,12.5,Development"));
        String json = StandIn.run("vra machines detail --id " + DEV + " --format JSON");
        // The JSON form also carries the machine's properties and its storage.
        assertTrue(json, json.contains("Backup.Policy") && json.contains("datastore1"));
    }

    @Test
    public void aConsumerSeesNoMachinePropertiesAndAMachineWithoutManagedDataHasNoUsage() {
        try {
            // Logs in as a user of tenant corp, which has no business groups; the finally block
            // restores the default login.
            StandIn.run("vra login userpass --server " + StandIn.HOST + " --tenant corp --user cloudadmin@corp.local --password Cloud!23");
            String own = StandIn.run("vra machines list --format CSV --columns name");
            assertTrue(own, own.contains("corp-app-01") && !own.contains("dev-centos-01"));
            String json = StandIn.run("vra machines detail --id " + CORP + " --format JSON");
            // The JSON is pretty-printed with " : " between key and value; a machine without
            // managed data shows ownerId 0 and a null resourceUsage.
            assertTrue(json, json.contains("\"ownerId\" : 0") && json.contains("\"resourceUsage\" : null"));
            // The corp machine's property must not be shown to this consumer.
            assertFalse(json, json.contains("Corp.Secret.Tag"));
        } finally {
            StandIn.login();
        }
    }

    @Test
    public void actionFormResolvesCallbackFieldsFromTheMachineAndDropsHiddenOnes() {
        // Each JSON-path column takes one value per form field, so every row pairs a field's id
        // with its default.
        String columns = " --format CSV --columns $.fields[*]:id,$.fields[*]:defaultValue";
        String dev = StandIn.run("vra machines action form --itemid " + DEV + " --actionid " + RECONFIGURE + columns);
        // The defaults come from the machine itself: 1 CPU and 1024 MB for dev-centos-01, against
        // 2 CPUs for ops-web-01.
        assertTrue(dev, dev.contains("Reconfigure.CpuCount,1") && dev.contains("Reconfigure.MemorySize,1024"));
        // dev-centos-01 hides its schedule field, so ExecutionSelector is dropped here but appears
        // for ops-web-01 with default 1.
        assertFalse(dev, dev.contains("ExecutionSelector"));

        String ops = StandIn.run("vra machines action form --itemid " + OPS + " --actionid " + RECONFIGURE + columns);
        assertTrue(ops, ops.contains("Reconfigure.CpuCount,2") && ops.contains("Reconfigure.ExecutionSelector,1"));
    }

    @Test
    public void reconfigureSendsTheGivenCpuWithTheMachinesMemoryDisksAndNetworks() {
        String actions = StandIn.run("vra machines action list --id " + DEV + " --format CSV --columns id,name");
        assertTrue(actions, actions.contains(RECONFIGURE + ",Reconfigure") && actions.contains(REPROVISION + ",Reprovision"));

        // Cpu=2 becomes Reconfigure.CpuCount, DoNotReboot becomes PowerActionSelector "2", and
        // --reason fills Reason.
        JsonNode request = submitted(StandIn.run("vra machines action execute --id " + DEV + " --action " + RECONFIGURE
                + " --properties Cpu=2 --powerActionSelector DoNotReboot --reason more"));
        assertEquals("Reconfigure", request.path("resourceActionRef").path("label").asText());
        assertEquals(DEV, request.path("resourceRef").path("id").asText());
        assertEquals("2", value(request, SHIM + "Reconfigure.CpuCount"));
        // Memory was not given, so the machine's own 1024 MB is sent.
        assertEquals("1024", value(request, SHIM + "Reconfigure.MemorySize"));
        assertEquals("2", value(request, SHIM + "Reconfigure.PowerActionSelector"));
        // The Requestor is the owner id 7 that the detail check shows.
        assertEquals("7", value(request, SHIM + "Reconfigure.Requestor"));
        assertEquals("more", value(request, SHIM + "Reason"));
        // Storages and networks are sent as JSON text built from the machine's disks and network
        // cards, and are checked by substring.
        String storages = value(request, SHIM + "Reconfigure.Storages");
        assertTrue(storages, storages.contains("\"StoragePath\":\"datastore1\"") && storages.contains("\"CapacityInGB\":20")
                && storages.contains("\"PropertyName\":\"VirtualMachine.Disk0.IsClone\""));
        assertTrue(value(request, SHIM + "Reconfigure.Networks").contains("\"MacAddress\":\"00:50:56:00:01:01\""));
    }

    @Test
    public void anotherActionTakesItsPropertiesTypedByTheFormFields() {
        // The property list is quoted because it holds a comma; these keys are sent exactly as
        // given, without the SHIM prefix.
        JsonNode request = submitted(StandIn.run("vra machines action execute --id " + DEV + " --action " + POWER_OFF
                + " --properties \"provider-ForceOff=TRUE,provider-Note=later\""));
        assertEquals("Power Off", request.path("resourceActionRef").path("label").asText());
        // TRUE is read through the boolean form field, so the request holds the JSON boolean true
        // rather than the text.
        assertEquals("true", value(request, "provider-ForceOff"));
        assertEquals("later", value(request, "provider-Note"));
        assertTrue(request.toString(), request.toString().contains("{\"type\":\"boolean\",\"value\":true}"));
    }

    @Test
    public void memoryMustBeAWholeNumberOfMegabytesAndAMultipleOfFour() {
        // find(null) returns every stored request, so an unchanged count afterwards shows that the
        // refused values submitted nothing.
        int before = requests().find(null).size();
        // 1022 is not a multiple of four, 12a is not a number, and -4 is negative.
        for (String memory : new String[] {"1022", "12a", "-4"}) {
            String printed = StandIn.run("vra machines action execute --id " + DEV + " --action " + RECONFIGURE
                    + " --properties MemoryMb=" + memory);
            assertTrue(printed, printed.contains("The memory size must be a whole number of MB"));
        }
        assertEquals(before, requests().find(null).size());

        // 4096 passes as 4 × 1024; the CPU count keeps the machine's 1, and the power action
        // selector falls back to 0 when no option is given.
        JsonNode request = submitted(StandIn.run("vra machines action execute --id " + DEV + " --action " + RECONFIGURE
                + " --properties MemoryMb=4096"));
        assertEquals("4096", value(request, SHIM + "Reconfigure.MemorySize"));
        assertEquals("1", value(request, SHIM + "Reconfigure.CpuCount"));
        assertEquals("0", value(request, SHIM + "Reconfigure.PowerActionSelector"));
    }

    @Test
    public void reprovisionMergesTheGivenPropertiesIntoTheMachinesPropertyBag() throws Exception {
        JsonNode request = submitted(StandIn.run("vra machines action execute --id " + DEV + " --action " + REPROVISION
                + " --properties \"Backup.Policy=hourly,New.Prop=x\""));
        // The bag arrives as JSON text under this key and is parsed with StubServer's mapper.
        JsonNode bag = StubServer.JSON.readTree(value(request, SHIM + "Reprovision.ProperyBag"));
        // Three entries: the existing owner property, the existing Backup.Policy updated in place
        // to hourly with IsRuntime true, then New.Prop appended at the end.
        assertEquals(3, bag.size());
        assertEquals("VirtualMachine.Admin.Owner", bag.get(0).path("PropertyName").asText());
        assertEquals("Backup.Policy", bag.get(1).path("PropertyName").asText());
        assertEquals("hourly", bag.get(1).path("PropertyValue").asText());
        assertTrue(bag.get(1).path("IsRuntime").asBoolean());
        assertEquals("New.Prop", bag.get(2).path("PropertyName").asText());
        assertEquals("x", bag.get(2).path("PropertyValue").asText());
        // The runtime bag is sent as an empty JSON array.
        assertEquals("[]", value(request, SHIM + "Reprovision.RuntimePropertyBag"));
    }
}

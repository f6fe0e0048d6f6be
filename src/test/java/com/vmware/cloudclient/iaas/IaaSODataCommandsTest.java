/*
 * Checks the IaaS login and the commands that work on the IaaS server's OData service. Each test
 * logs in again before it runs, because one test logs out. Results are checked in the printed text
 * and also by reading entities straight from the IaaSHelper that the login leaves in SessionInfo:
 * iaas() fetches it, and property() reads one property of one entity by a unique key. Some tests
 * call IaaSHelper methods directly to check what happens on bad input.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.core.authentication.ODataNtlmAuthentication;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.domain.RemoveInactiveHostsRequest;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.plugins.utils.WhatIf;
import com.vmware.vcac.platform.rest.jackson.jaxb.JaxbHelper;

/**
 * The IaaS log-in and the jobs on the IaaS server's OData service (stubs/data/iaas.json).
 */
public class IaaSODataCommandsTest {
    /**
     * Appended to StandIn.LOGIN, so it starts with a space; the doubled backslash gives a single
     * one in the user name.
     */
    private static final String IAAS_LOGIN = " --iaasUser corp\\iaasadmin --iaasPassword Secret!1";
    /**
     * The same id as Wapi.CLUSTER_A, here read as a HostID in the Hosts set.
     */
    private static final String CLUSTER_A = "8c3e2a51-7d1f-4b6e-a0c9-2e5f7b1d9a40";
    private static final String RES_A = "7a000000-0000-4000-8000-000000000031";
    private static final String RES_B = "7a000000-0000-4000-8000-000000000032";
    private static final String TEMPLATE = "7a000000-0000-4000-8000-000000000051";
    /** The catalog resource of the managed machine dev-centos-01 (stubs/data/machines.json). */
    private static final String DEV_CENTOS_RESOURCE = "5e6f7a8b-7777-4c1d-9e2f-000000001002";
    /**
     * The VirtualMachineID of dev-centos-01, which is not the same id as its catalog resource
     * above; property reads VirtualMachines by this one.
     */
    private static final String DEV_CENTOS = "a1b2c3d4-8888-4e5f-9a0b-000000000101";
    /**
     * The VirtualMachineID of the unmanaged machine that registers as legacy-db01.
     */
    private static final String LEGACY_DB = "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f61";
    /** The second of the two unmanaged machines named legacy-web02 with the reference vm-302. */
    private static final String LEGACY_WEB_COPY = "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f63";

    @Before
    public void logIn() {
        String shown = StandIn.run(StandIn.LOGIN + IAAS_LOGIN);
        // The login output must report the IaaS session as active, or the cast in iaas() would
        // have nothing to work on.
        assertTrue(shown, shown.contains("IaaS Model Manager login: [ACTIVE]"));
    }

    private static IaaSHelper iaas() {
        // Looks up the session object stored under ODataNtlmAuthentication.SessionName and casts
        // it to IaaSHelper.
        return (IaaSHelper) SessionInfo.GetSessionObject(ODataNtlmAuthentication.SessionName);
    }

    private static Object property(String set, String key, String id, String property) {
        // Finds the entity whose key column equals id and returns the raw value of one property,
        // for example property("Hosts", "HostID", CLUSTER_A, "IsVRMManaged") gives false after the
        // stop below.
        return iaas().GetEntityByUniqueKey(set, key, id).getProperty(property).getValue();
    }

    @Test
    public void logInToTheIaaSServerAlone() {
        // Logging out first means this login runs with no session left from logIn.
        StandIn.run("vra logout");
        String shown = StandIn.run("vra login iaas --server " + StandIn.HOST + " --user iaasadmin@corp.local --password Secret!1");
        assertTrue(shown, shown.contains("Logged in to IaaS Service.") && shown.contains("user=[iaasadmin@corp.local]"));
        // The isauthenticated check prints true first once the IaaS login has worked.
        assertTrue(StandIn.run("vra login isauthenticated iaas").startsWith("true"));
    }

    @Test
    public void dataCollectionOfAComputeResourceStopsAndStartsOnlyTheTypeAsked() {
        assertTrue(StandIn.run("vra computeresource datacollection stop --id " + CLUSTER_A).contains("Success"));
        // Stopping data collection clears IsVRMManaged on the host.
        assertEquals(false, property("Hosts", "HostID", CLUSTER_A, "IsVRMManaged"));

        String started = StandIn.run("vra computeresource datacollection start --id " + CLUSTER_A
                + " --waitforcompletion false --type State");
        assertTrue(started, started.contains("Success"));
        // Starting it again, even for the State type alone, sets IsVRMManaged back to true.
        assertEquals(true, property("Hosts", "HostID", CLUSTER_A, "IsVRMManaged"));
        // the state collection was started again (cleared, or already collected anew); the others not
        Object state = property("DataCollectionStatuses", "DataCollectionStatusID", "7a000000-0000-4000-8000-000000000092", "LastCollectedTime");
        // The State status was cleared or written again, so it is null or no longer carries its
        // old timestamp.
        assertTrue(String.valueOf(state), state == null || !state.toString().startsWith("2016"));
        Object inventory = property("DataCollectionStatuses", "DataCollectionStatusID", "7a000000-0000-4000-8000-000000000091", "LastCollectedTime");
        // The inventory status is of another type and keeps its old time.
        assertTrue(String.valueOf(inventory), inventory.toString().startsWith("2016-03-01T09:00"));

        // A type name the command does not know is refused with "not supported".
        assertTrue(StandIn.run("vra computeresource datacollection start --id " + CLUSTER_A + " --waitforcompletion false --type cpu")
                .contains("not supported"));
    }

    /**
     * The timeout of 120000 ms bounds the wait that --waitforcompletion true makes.
     */
    @Test(timeout = 120000)
    public void dataCollectionOfAnEndpointClearsItsStatusAndIsWaitedForUntilItHasFinished() {
        assertTrue(StandIn.run("vra endpoint datacollection start --endpointname vCenter --waitforcompletion false").contains("Success"));
        // A start without waiting clears the endpoint's DataCollectionStatus, so it reads null
        // right after.
        assertNull(property("ManagementEndpoints", "ManagementEndpointID", "7a000000-0000-4000-8000-000000000010", "DataCollectionStatus"));
        assertTrue(StandIn.run("vra endpoint datacollection start --endpointname vCenter --waitforcompletion true").contains("Success"));
        // With waiting, the command returns only after the status has been set to Succeeded.
        assertEquals("Succeeded", property("ManagementEndpoints", "ManagementEndpointID", "7a000000-0000-4000-8000-000000000010", "DataCollectionStatus"));
    }

    @Test
    public void changeTheReservationOfAMachineAndOfAProvisionedItem() {
        // --reservationName is given the reservation id RES_A here, and --ids takes the catalog
        // resource id, not the VirtualMachineID.
        String shown = StandIn.run("vra machines change reservation --ids " + DEV_CENTOS_RESOURCE + " --reservationName " + RES_A);
        assertTrue(shown, shown.contains("Machine dev-centos-01 was registered."));
        // The provisioned-item form of the command takes the same ids, plus a storage path.
        shown = StandIn.run("vra provisioneditem change reservation --ids " + DEV_CENTOS_RESOURCE + " --reservationName " + RES_A
                + " --storagePath datastore-1");
        assertTrue(shown, shown.contains("Machine dev-centos-01 was registered."));
        // Res-B reserves no storage
        shown = StandIn.run("vra machines change reservation --ids " + DEV_CENTOS_RESOURCE + " --reservationName " + RES_B);
        assertTrue(shown, shown.contains("was not found, or it has no storage"));
    }

    @Test
    public void forceUnregisterAMachine() {
        String shown = StandIn.run("vra machines forceunregister --name dev-centos-01");
        assertTrue(shown, shown.contains("Machine dev-centos-01 was unregistered."));
        assertEquals(false, property("VirtualMachines", "VirtualMachineID", DEV_CENTOS, "IsManaged"));
    }

    private static String register(String machine) {
        // Registers with a fixed template, owner and reservation RES_A; only --vmid changes
        // between calls.
        return StandIn.run("vra machines unmanaged register --owner admin@vsphere.local --blueprintid " + TEMPLATE
                + " --compositeBlueprintId CentOS7 --componentId vm --deploymentName Deployment-1 --reservationid " + RES_A
                + " --vmid " + machine);
    }

    @Test
    public void registerAnUnmanagedMachineCreatesTheMissingStorageReservation() {
        // legacy-db01 sits on datastore-2, which Res-A did not reserve, so the registration must
        // also add that storage reservation.
        String shown = register(LEGACY_DB);
        assertTrue(shown, shown.contains("Machine legacy-db01 was registered."));
        // datastore-2 of Cluster-A was not reserved by Res-A before
        assertEquals(1, iaas().client.getEntities("HostReservationToStorages")
                .filter("HostReservation/HostReservationID eq guid'" + RES_A + "' and HostToStorage/StoragePath eq 'datastore-2'")
                .execute().count());
        // After registration the machine is managed and points at RES_A.
        assertEquals(true, property("VirtualMachines", "VirtualMachineID", LEGACY_DB, "IsManaged"));
        assertEquals(RES_A, property("VirtualMachines", "VirtualMachineID", LEGACY_DB, "HostReservationID").toString());
        // the IaaS server's lists show the change, and the machine can be unregistered by name again
        assertFalse(StandIn.run("vra machines unmanaged list --format CSV").contains("legacy-db01"));
        // forceunregister by name works on the freshly registered machine and puts it back on the
        // unmanaged list.
        assertTrue(StandIn.run("vra machines forceunregister --name legacy-db01").contains("Machine legacy-db01 was unregistered."));
        assertTrue(StandIn.run("vra machines unmanaged list --format CSV").contains("legacy-db01"));
        // of two machines of the same name and reference, the one --vmid gives is registered, not the other
        assertTrue(register(LEGACY_WEB_COPY).contains("Machine legacy-web02 was registered."));
        assertEquals(true, property("VirtualMachines", "VirtualMachineID", LEGACY_WEB_COPY, "IsManaged"));
        // The other legacy-web02, the one the list test shows, stays unmanaged.
        assertEquals(false, property("VirtualMachines", "VirtualMachineID", "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62", "IsManaged"));
    }

    @Test
    public void registeringWithAMissingTemplateOrReservationSendsNothing() {
        IaaSHelper iaas = iaas();
        // Counts the WorkflowOperations before the calls, so that the check below can show none
        // was added.
        int operations = iaas.client.getEntities("WorkflowOperations").execute().count();
        String storageReservation = "7a000000-0000-4000-8000-000000000041";
        String missing = "7a000000-0000-4000-8000-0000000000ff";
        // Each call has one bad argument (template, reservation or machine name, in that order),
        // and RegisterMachine returns a message naming the check that failed instead of sending a
        // request.
        assertEquals("Invalid TemplateId", iaas.RegisterMachine("legacy-web02", "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62", "vm-302", missing, RES_A,
                storageReservation, "admin@vsphere.local", "admin@vsphere.local", WhatIf.Execute));
        assertEquals("Invalid HostReservationId", iaas.RegisterMachine("legacy-web02", "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62", "vm-302", TEMPLATE, missing,
                storageReservation, "admin@vsphere.local", "admin@vsphere.local", WhatIf.Execute));
        assertEquals("Invalid Machine", iaas.RegisterMachine("no-such-vm", "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62", "vm-302", TEMPLATE, RES_A,
                storageReservation, "admin@vsphere.local", "admin@vsphere.local", WhatIf.Execute));
        // No WorkflowOperations were added, so none of the three calls sent anything.
        assertEquals(operations, iaas.client.getEntities("WorkflowOperations").execute().count());
        // The machine named in the calls stays unmanaged.
        assertEquals(false, property("VirtualMachines", "VirtualMachineID", "e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62", "IsManaged"));
    }

    @Test
    public void listingInactiveHostsRemovesNone() throws Exception {
        // The list request is a dry run and the remove request is not; both are checked in the XML
        // that JaxbHelper produces.
        assertTrue(JaxbHelper.getXml(RemoveInactiveHostsRequest.LIST_ALL_INACTIVE_HOSTS).contains("<DryRun>true</DryRun>"));
        assertTrue(JaxbHelper.getXml(RemoveInactiveHostsRequest.REMOVE_ALL_INACTIVE_HOSTS).contains("<DryRun>false</DryRun>"));
        String listed = StandIn.run("vra computeresource inactive list");
        // The retired host is listed as inactive.
        assertTrue(listed, listed.contains("esx-retired-01"));
        // reserved themselves, or (a host of a cluster) through their cluster
        assertFalse(listed, listed.contains("Cluster-A") || listed.contains("esx-protected-01"));
        // a list is a dry run: the host is still there
        assertTrue(StandIn.run("vra computeresource inactive list").contains("esx-retired-01"));
    }

    @Test
    public void listTheDemAgentsAsATableAsJsonAndIntoAFile() throws Exception {
        // The default output is a table whose rows begin with "| ".
        String shown = StandIn.run("vra iaas agents dem list");
        assertTrue(shown, shown.contains("AgentName") && shown.contains("| DEM-Worker-01"));
        shown = StandIn.run("vra iaas agents dem list --format JSON");
        assertTrue(shown, shown.contains("\"AgentName\": \"DEM-Orchestrator\"") && shown.contains("DEM-Worker-02"));
        // The export target is a fresh temporary file, so what is read back can only come from
        // this command.
        File export = File.createTempFile("agents", ".csv");
        // With --export the command prints Success and writes the CSV to the file.
        assertTrue(StandIn.run("vra iaas agents dem list --format CSV --export " + export).contains("Success"));
        String written = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("7a000000-0000-4000-8000-0000000000a3,DEM-Worker-02"));
    }
}

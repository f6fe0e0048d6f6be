/*
 * Checks that each IaaS list command prints a known row from its data as CSV, after one shared
 * log-in. Where paging is checked, the test also reads the page footer.
 */
package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IaaS lists of stubs/data/wapi.json: vra provisioningworkflows list, vra computeresource list,
 * vra iaas machinetemplate list, vra machines unmanaged list and vra logs recentevents.
 */
public class IaaSListCommandsTest {

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void provisioningWorkflowsAreListed() {
        // Each check looks for a row that begins with the item's id followed by its name.
        assertTrue(StandIn.run("vra provisioningworkflows list --format CSV").contains("6c1f4e2a-1b3d-4a5e-9f60-7a8b9c0d1e21,CloneWorkflow"));
    }

    @Test
    public void computeResourcesAreListed() {
        assertTrue(StandIn.run("vra computeresource list --format CSV").contains(Wapi.CLUSTER_B + ",Cluster-B"));
    }

    @Test
    public void machineTemplatesAreListedAPageAtATime() {
        String second = StandIn.run("vra iaas machinetemplate list --format CSV --page 2 --pageSize 2");
        // Page 2 at two per page holds a single template. The output is cut at its first blank
        // line and line ends are turned into \n, so only the CSV header and that one row are
        // compared.
        assertEquals("Id,Name,InterfaceType,TotalStorageGB\nd4a7c9e1-2f3b-4c5d-8e6f-0a1b2c3d4e53,ubuntu-vapp-template,vCloud,20",
                second.trim().split("\\R\\R")[0].replaceAll("\\R", "\n"));
        // The footer reports 2 pages in all, so the templates fit on two pages of two.
        assertTrue(second, second.contains("[page=2 of 2] [pageSize=2]"));
    }

    @Test
    public void unmanagedMachinesAreListed() {
        assertTrue(StandIn.run("vra machines unmanaged list --format CSV").contains("e5b8d0f2-3a4c-4d6e-9f70-1b2c3d4e5f62,legacy-web02"));
    }

    @Test
    public void recentEventsAreListed() {
        assertTrue(StandIn.run("vra logs recentevents --format CSV").contains("ERROR,2016-03-01T09:20:00,admin@vsphere.local,"
                + "Data collection of Cluster-B failed: the endpoint did not answer."));
    }
}

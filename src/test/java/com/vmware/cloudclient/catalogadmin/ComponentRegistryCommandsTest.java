/*
 * Runs the component registry commands for endpoints and services and checks their CSV output and
 * the stored endpoints. --pageSize 50 is given so that one page holds every entry the checks look
 * for.
 */
package com.vmware.cloudclient.catalogadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.cloudclient.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/** vra componentregistry endpoint list and update, service list. */
public class ComponentRegistryCommandsTest {
    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    @Test
    public void endpointsAndServicesAreListed() {
        String endpoints = StandIn.run("vra componentregistry endpoint list --format CSV --pageSize 50");
        assertTrue(endpoints, endpoints.contains("com.vmware.csp.core.cafe.catalog.api,https://" + StandIn.HOST + "/catalog-service"));
        String services = StandIn.run("vra componentregistry service list --format CSV --pageSize 50");
        assertTrue(services, services.contains("approval-service,com.vmware.csp.core.approval"));
        // Page 2 with a size of 2 must print three lines, a header and two services, so the second
        // page has to be full.
        String page = StandIn.run("vra componentregistry service list --format CSV --pageSize 2 --page 2");
        assertEquals(3, page.trim().split("\\R").length);
    }

    @Test
    public void anEndpointGetsANewUrl() {
        String endpoints = StandIn.run("vra componentregistry endpoint list --format CSV --pageSize 50 --columns id,url");
        String id = null;
        // Takes the id from the row whose url ends with the content management path; if several
        // rows match, the last one wins.
        for (String line : endpoints.split("\\R")) {
            if (line.endsWith("/content-management-service")) {
                id = line.split(",")[0];
            }
        }
        String url = "https://" + StandIn.HOST + "/content-management-service";
        StandIn.run("vra componentregistry endpoint update --id " + id + " --url https://other.example/cms");
        assertEquals("https://other.example/cms", CatalogAdmin.stored("/component-registry/endpoints", id).path("url").asText());
        // Giving the id in upper case shows that the lookup ignores case, and the original url is
        // restored for the other tests.
        StandIn.run("vra componentregistry endpoint update --id " + id.toUpperCase() + " --url " + url);
        assertEquals(url, CatalogAdmin.stored("/component-registry/endpoints", id).path("url").asText());

        // An id that matches no stored endpoint must get the not-found message.
        String unknown = StandIn.run("vra componentregistry endpoint update --id 00000000-0000-4000-8000-000000000000 --url " + url);
        assertTrue(unknown, unknown.contains("The endpoint was not found."));
    }
}

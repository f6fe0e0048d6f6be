package com.vmware.cloudclient.iaas;

import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;

import stubserver.StubServer;

/**
 * What the IaaS tests share: the stand-in's WAPI store and the compute resources of
 * stubs/data/reservation.json.
 */
final class Wapi {
    static final String CLUSTER_A = "8c3e2a51-7d1f-4b6e-a0c9-2e5f7b1d9a40";
    static final String CLUSTER_B = "3f9d1b27-6a4c-4e2d-b8f1-7c0a5e3d2b18";

    private Wapi() {
    }

    /** The item the stand-in's WAPI stores under this resource and id, or null. */
    static ObjectNode stored(String resource, String id) {
        return StandIn.SERVER.collection("/WAPI/api/" + resource).get(id);
    }

    /** The id a command printed as its result. */
    static String printedId(String printed) {
        String id = printed.trim();
        assertTrue(printed, id.matches("[0-9a-f-]{36}"));
        return id;
    }

    /** The JSON document a command printed. */
    static JsonNode json(String printed) throws Exception {
        return StubServer.JSON.readTree(printed.substring(printed.indexOf('{')));
    }
}

package com.vmware.cloudclient.catalogadmin;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;
import com.vmware.cloudclient.startup.CloudClient;

import java.lang.reflect.Field;

/**
 * The start-up data of stubs/data/catalogadmin.json that the tests of this package use, and the
 * stand-in's stored items.
 */
final class CatalogAdmin {
    static final String LINUX = "5e7d0c11-2222-4a1b-8c3d-00000000b001";
    static final String WINDOWS = "5e7d0c11-2222-4a1b-8c3d-00000000b002";
    static final String BACKUP_JOB = "7f1c2a90-1111-4b6e-9d3a-00000000c101";
    static final String UBUNTU = "7f1c2a90-1111-4b6e-9d3a-00000000c102";
    static final String OPERATIONS = "c0a8f1d2-0002-4e5f-8a9b-000000000002";
    static final String WEB_TEAM = "9a0b1c2d-3333-4e4f-8a5b-00000000e101";
    static final String DIRECTOR_APPROVAL = "1e2f3a4b-4444-4c5d-8e6f-00000000a002";
    static final String TWO_LEVELS = "1e2f3a4b-4444-4c5d-8e6f-00000000a003";

    private CatalogAdmin() {
    }

    static ObjectNode stored(String path, String id) {
        return StandIn.SERVER.collection(path).get(id);
    }

    /** The last line printed (where the add commands print the new id). */
    static String lastLine(String printed) {
        String[] lines = printed.trim().split("\\R");
        return lines[lines.length - 1].trim();
    }

    /** Names given for option values are looked up only with auto-completion on (a config setting). */
    static void completion(boolean on) throws Exception {
        Field enabled = CloudClient.class.getDeclaredField("autoCompletionEnable");
        enabled.setAccessible(true);
        enabled.setBoolean(null, on);
    }
}

/*
 * Drives the vra reservation commands through StandIn and reads back what StandIn.SERVER's
 * reservations collection holds. reservationFile builds reservation JSON shaped like generate
 * template's output, with Cluster-A and one storage, and write saves JSON into the temporary
 * folder. printedId, json, labels and entry pick ids, JSON, labels and literal-map values out of
 * command output. Each test removes the reservations and policy it adds, so name filters on
 * ResTest find only that test's own entries.
 */
package com.vmware.cloudclient.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.cloudclient.StandIn;

/**
 * vra reservation … against the stand-in's reservation service (stubs/data/reservation.json: the
 * vSphere type and its schema, compute resources Cluster-A with datastore-1 and -2 and Cluster-B
 * with datastore-3, the business group Engineering).
 */
public class ReservationCommandsTest {
    /**
     * Reservations live at this path; the same path plus /info holds their info records.
     */
    static final String RESERVATIONS = "/reservation-service/api/reservations";
    /**
     * The business group and compute resource ids, compared with subTenantId and the
     * computeResource entry.
     */
    static final String GROUP = "5b0c9a3e-2f4d-4c1a-9e7b-3d2f1a0b6c11";
    static final String CLUSTER_A = "8c3e2a51-7d1f-4b6e-a0c9-2e5f7b1d9a40";
    static final String CLUSTER_B = "3f9d1b27-6a4c-4e2d-b8f1-7c0a5e3d2b18";
    /**
     * A plain mapper used for files and printed output.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void logIn() {
        StandIn.login();
    }

    /** A reservation file as generate template writes it, with the storage of Cluster-A. */
    private File reservationFile(String name) throws Exception {
        // One storage entry: a complex value holding an entityRef storagePath and a reserved size
        // of 50 GB.
        String storage = "{\"type\":\"complex\",\"classId\":\"Infrastructure.Reservation.Storage\",\"values\":{\"entries\":["
                + "{\"key\":\"storagePath\",\"value\":{\"type\":\"entityRef\",\"classId\":\"Storage\",\"id\":\"a1f0c2d4-0001-4e8b-9c3d-5f6a7b8c9d01\"}},"
                + "{\"key\":\"storageReservedSizeGB\",\"value\":{\"type\":\"integer\",\"value\":50}}]}}";
        // extensionData is a literal map of key/value entries: the compute resource and a list of
        // storages; the alert policy has one alert at 80 percent.
        String json = "{\"name\":\"" + name + "\",\"tenantId\":\"vsphere.local\",\"subTenantId\":\"" + GROUP + "\","
                + "\"enabled\":true,\"priority\":1,\"extensionData\":{\"entries\":["
                + "{\"key\":\"computeResource\",\"value\":{\"type\":\"entityRef\",\"classId\":\"ComputeResource\",\"id\":\"" + CLUSTER_A + "\"}},"
                + "{\"key\":\"reservationStorages\",\"value\":{\"type\":\"multiple\",\"elementTypeId\":\"COMPLEX\",\"values\":[" + storage + "]}}]},"
                + "\"alertPolicy\":{\"enabled\":true,\"alerts\":[{\"alertPercentLevel\":80,\"referenceResourceId\":\"cpu\"}],\"frequencyReminder\":3}}";
        // The file is named after the reservation, such as ResTest-plain.json.
        return write(name + ".json", JSON.readTree(json));
    }

    private File write(String name, JsonNode json) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), JSON.writeValueAsBytes(json));
        return file;
    }

    /** The id a command printed as its last line. */
    private static String printedId(String printed) {
        // The whole trimmed output must be a 36-character id of hex digits and dashes, so any
        // other printed text fails the check.
        String id = printed.trim();
        assertTrue(printed, id.matches("[0-9a-f-]{36}"));
        return id;
    }

    private static JsonNode json(String printed) throws Exception {
        // Skips text printed before the JSON: if the trimmed output starts with {, parsing begins
        // at the first {, otherwise at the first [, so "Warning\n[...]" is read from the [.
        return JSON.readTree(printed.substring(printed.indexOf(printed.trim().startsWith("{") ? '{' : '[')));
    }

    private static List<String> labels(JsonNode values) {
        List<String> labels = new ArrayList<String>();
        for (JsonNode value : values) {
            // A value without a label adds an empty string.
            labels.add(value.path("label").asText());
        }
        return labels;
    }

    /**
     * Returns the value node of the first entry with the key, or null; path keeps a missing
     * entries node from throwing.
     */
    private static JsonNode entry(JsonNode literalMap, String key) {
        for (JsonNode entry : literalMap.path("entries")) {
            if (entry.path("key").asText().equals(key)) {
                return entry.path("value");
            }
        }
        return null;
    }

    @Test
    public void aTemplateHoldsThePermissibleValuesAndIsAddedFromItsFile() throws Exception {
        File template = new File(folder.getRoot(), "template.json");
        // With --export, the template goes to the file and the screen reports where it was
        // written.
        String shown = StandIn.run("vra reservation generate template --type VSPHERE --name Templated --computeResourceId " + CLUSTER_A
                + " --tenant vsphere.local --businessGroupId " + GROUP + " --priority 2 --export " + template);
        assertTrue(shown, shown.contains("Output written to"));
        JsonNode written = JSON.readTree(template);
        assertEquals(GROUP, written.path("subTenantId").asText());
        JsonNode data = written.path("extensionData");
        assertEquals(CLUSTER_A, entry(data, "computeResource").path("id").asText());
        // asInt(-1) tells a missing value apart from the expected 0.
        assertEquals(0, entry(data, "machineQuota").path("value").asInt(-1));
        JsonNode storages = entry(data, "reservationStorages").path("values");
        // The template lists both storages of Cluster-A; the second is datastore-2 with a reserved
        // size of 0.
        assertEquals(2, storages.size());
        assertEquals("datastore-2", entry(storages.get(1).path("values"), "storagePath").path("label").asText());
        assertEquals(0, entry(storages.get(1).path("values"), "storageReservedSizeGB").path("value").asInt(-1));
        assertNull("a primitive with listed values is left to the user", entry(data, "provisioningType"));
        // The template's alert policy has four alerts.
        assertEquals(4, written.path("alertPolicy").path("alerts").size());

        // --name overrides the file's name, while the file's priority of 2 is kept.
        String id = printedId(StandIn.run("vra reservation add --type VSPHERE --name Templated-1 --inputfile " + template));
        JsonNode stored = StandIn.SERVER.collection(RESERVATIONS).get(id);
        assertEquals("Templated-1", stored.path("name").asText());
        assertEquals(2, stored.path("priority").asInt());
        assertEquals(2, entry(stored.path("extensionData"), "reservationStorages").path("values").size());
        StandIn.run("vra reservation remove --id " + id);
    }

    @Test
    public void reservationsAreAddedListedShownUpdatedAndRemoved() throws Exception {
        // The policy is created first so its id can be passed to add.
        String policy = printedId(StandIn.run("vra reservation policy add --type COMPUTE_RESOURCE --name ResTestGold"));
        // No --name is given, so the name comes from the file.
        String plain = printedId(StandIn.run("vra reservation add --type VSPHERE --inputfile " + reservationFile("ResTest-plain")));
        // The options override the file: the name (the file says ignored), priority 4, disabled,
        // and the policy.
        String id = printedId(StandIn.run("vra reservation add --type VSPHERE --name ResTest-gold --priority 4 --enable false"
                + " --reservationPolicyId " + policy + " --inputfile " + reservationFile("ignored")));

        // The name filter ResTest matches both reservations.
        JsonNode listed = json(StandIn.run("vra reservation list --name ResTest --format JSON"));
        assertEquals(2, listed.size());
        // Policy, business group and type together match only the gold one.
        listed = json(StandIn.run("vra reservation list --reservationPolicyId " + policy + " --subTenantId " + GROUP + " --type VSPHERE --format JSON"));
        assertEquals(1, listed.size());
        assertEquals("ResTest-gold", listed.get(0).path("name").asText());
        assertEquals(4, listed.get(0).path("priority").asInt());
        assertFalse(listed.get(0).path("enabled").asBoolean());
        // Two matches at a page size of 1 leave more pages after page 1; the default output ends
        // with the summary.
        String page = StandIn.run("vra reservation list --name ResTest --pageSize 1 --page 1 --columns name");
        assertTrue(page, page.contains("[page=1 (more pages available)] [pageSize=1]"));
        assertTrue(StandIn.run("vra reservation list --name ResTest --format CSV --columns name,priority").contains("ResTest-gold,4"));

        // --info true adds info fields such as machineAllocated to the extension data.
        String detail = StandIn.run("vra reservation detail --id " + id + " --info true --columns id,extensionData.entries");
        assertTrue(detail, detail.contains("machineAllocated") && detail.contains("computeResource"));
        // This id belongs to a reservation already in the stubbed data, not one added here.
        detail = StandIn.run("vra reservation detail --id 7a000000-0000-4000-8000-000000000031 --info true --columns id,extensionData.entries");
        assertTrue(detail, detail.contains("machineAllocated"));

        // The exported current state is the input for update; the options rename and enable it,
        // and the policy is kept from the file.
        File current = new File(folder.getRoot(), "current.json");
        StandIn.run("vra reservation detail --id " + id + " --format JSON --export " + current);
        assertTrue(StandIn.run("vra reservation update --id " + id + " --name ResTest-silver --enable true --inputfile " + current).contains("Success"));
        JsonNode stored = StandIn.SERVER.collection(RESERVATIONS).get(id);
        assertEquals("ResTest-silver", stored.path("name").asText());
        assertTrue(stored.path("enabled").asBoolean());
        assertEquals(policy, stored.path("reservationPolicyId").asText());

        assertTrue(StandIn.run("vra reservation remove --id " + id).contains("Success"));
        assertTrue(StandIn.run("vra reservation remove --id " + plain).contains("Success"));
        // After removal, get returns null and no info record with that id is left.
        assertNull(StandIn.SERVER.collection(RESERVATIONS).get(id));
        assertTrue(StandIn.SERVER.collection(RESERVATIONS + "/info").find("id eq '" + id + "'").isEmpty());
        // The policy goes last, after the reservation that used it.
        StandIn.run("vra reservation policy remove --id " + policy);
    }

    @Test
    public void theSchemaAndTheValuesOfAFieldComeFromTheService() throws Exception {
        File schema = new File(folder.getRoot(), "schema.json");
        // The exported schema's first field is computeResource, whose permissible values are
        // dynamic.
        StandIn.run("vra reservation schema --type VSPHERE --export " + schema);
        JsonNode fields = JSON.readTree(schema).path("fields");
        assertEquals("computeResource", fields.get(0).path("id").asText());
        assertEquals("dynamic", fields.get(0).path("permissibleValues").path("type").asText());

        // The values come in the service's order, Cluster-A then Cluster-B, with each id under
        // underlyingValue.
        JsonNode values = json(StandIn.run("vra reservation field values --type VSPHERE --fieldId computeResource"));
        assertEquals(java.util.Arrays.asList("Cluster-A", "Cluster-B"), labels(values));
        assertEquals(CLUSTER_B, values.get(1).path("underlyingValue").path("id").asText());
        // provisioningType has static values; the second is thick.
        values = json(StandIn.run("vra reservation field values --type VSPHERE --fieldId provisioningType"));
        assertEquals("thick", values.get(1).path("underlyingValue").path("value").asText());
    }

    @Test
    public void aFieldWithDependenciesNeedsTheirValues() throws Exception {
        // Without dependency values, the message lists the needed fields in brackets.
        String shown = StandIn.run("vra reservation field values --type VSPHERE --fieldId reservationStorages");
        assertTrue(shown, shown.contains("[computeResource]"));
        // Cluster-B has only datastore-3.
        JsonNode values = json(StandIn.run("vra reservation field values --type VSPHERE --fieldId reservationStorages --dependencyValues computeResource=" + CLUSTER_B));
        assertEquals(java.util.Arrays.asList("datastore-3"), labels(values));
        // A dotted field path reaches a nested field; the extra machineQuota dependency is
        // accepted alongside computeResource.
        values = json(StandIn.run("vra reservation field values --type VSPHERE --fieldId reservationStorages.storagePath --dependencyValues machineQuota=3,computeResource=" + CLUSTER_A));
        assertEquals(java.util.Arrays.asList("datastore-1", "datastore-2"), labels(values));
        assertEquals("Storage", values.get(0).path("underlyingValue").path("classId").asText());

        // A dependency given without a value is reported by name, and no datastores are listed.
        shown = StandIn.run("vra reservation field values --type VSPHERE --fieldId reservationStorages --dependencyValues computeResource");
        assertTrue(shown, shown.contains("computeResource") && !shown.contains("datastore"));
        // machineQuota has no nested size field, so the path is refused.
        shown = StandIn.run("vra reservation field values --type VSPHERE --fieldId machineQuota.size");
        assertTrue(shown, shown.contains("field ID path is not valid"));
    }

    @Test
    public void anUnknownReservationTypeIsReported() throws Exception {
        // VCLOUD is reported under its type id, Infrastructure.Reservation.Cloud.vCloud.
        String shown = StandIn.run("vra reservation schema --type VCLOUD --export " + new File(folder.getRoot(), "s.json"));
        assertTrue(shown, shown.contains("Reservation type Infrastructure.Reservation.Cloud.vCloud was not found"));
        shown = StandIn.run("vra reservation field values --type VCLOUD --fieldId computeResource");
        assertTrue(shown, shown.contains("Reservation type Infrastructure.Reservation.Cloud.vCloud was not found"));
        shown = StandIn.run("vra reservation add --type VCLOUD --inputfile " + reservationFile("ResTest-cloud"));
        assertTrue(shown, shown.contains("Failed to create the reservation") && shown.contains("Unknown reservation type"));
        // The failed add stored nothing under that name.
        assertTrue(StandIn.SERVER.collection(RESERVATIONS).find("name eq 'ResTest-cloud'").isEmpty());
    }

    @Test
    public void addFromAFileThatLacksAMandatoryFieldIsRefused() throws Exception {
        ObjectNode noStorage = (ObjectNode) JSON.readTree(reservationFile("ResTest-nostorage"));
        ((ArrayNode) noStorage.path("extensionData").path("entries")).remove(1);
        String shown = StandIn.run("vra reservation add --type VSPHERE --inputfile " + write("nostorage.json", noStorage));
        assertTrue(shown, shown.contains("A value for the field reservationStorages is required"));

        ObjectNode noName = (ObjectNode) JSON.readTree(reservationFile("ResTest-noname"));
        // A file without a name is refused unless --name supplies one, as the later add shows.
        noName.remove("name");
        File file = write("noname.json", noName);
        shown = StandIn.run("vra reservation add --type VSPHERE --inputfile " + file);
        assertTrue(shown, shown.contains("The reservation's name is required"));
        // substringof finds any name containing ResTest-no, covering both refused files.
        assertTrue(StandIn.SERVER.collection(RESERVATIONS).find("substringof('ResTest-no',name)").isEmpty());
        String id = printedId(StandIn.run("vra reservation add --type VSPHERE --name ResTest-named --inputfile " + file));
        StandIn.run("vra reservation remove --id " + id);

        // An unknown top-level field is refused, and the message names it.
        noName.put("size", 3);
        shown = StandIn.run("vra reservation add --type VSPHERE --name ResTest-odd --inputfile " + write("odd.json", noName));
        assertTrue(shown, shown.contains("size"));
        assertTrue(StandIn.SERVER.collection(RESERVATIONS).find("name eq 'ResTest-odd'").isEmpty());
    }
}

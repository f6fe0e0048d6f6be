/*
 * Part of the stand-in server (not the real product): the reservation service. It keeps
 * reservations, their allocation info and reservation policies, holds the reservation types
 * with their schemas, and answers the permissible values of a schema field from what it stores.
 *
 * Start-up data, under the key "reservation":
 *   "types":            [{"id", "name", "schemaClassId"}]
 *   "schemas":          {classId: {"fields": [...]}} in the schema JSON the clients read; two
 *                       keys are the server's own: a field's "mandatory": true (a reservation
 *                       must hold a value for it) and, in a dynamic permissible value list,
 *                       "source": the name of the stored list its values come from
 *   "computeResources": [{"id", "name", "reservationTypeId", and lists such as "storages",
 *                       "networks", each [{"id", "name"}]}]
 * A dynamic field without dependencies takes its values from the top-level list named by its
 * source (those of the field's reservation type); with dependencies, from that list inside the
 * stored item whose id is the value sent for the first dependency. A value is a reference to the
 * item (for a complex field: a complex value whose reference fields point to the item).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class Reservation {
    static final String API = "/reservation-service/api/reservations";
    static final String DATA = "/reservation-service/data-service/schema";

    private final JsonNode data;
    private final Collection reservations;
    private final Collection infos;
    private final Collection types;

    private Reservation(StubServer server) {
        this.data = server.data().path("reservation");
        this.reservations = server.collection(API);
        this.infos = server.collection(API + "/info");
        this.types = server.collection(API + "/types");
        server.collection(API + "/policies");
        for (JsonNode type : data.path("types")) {
            types.put((ObjectNode) type.deepCopy());
        }
        // the start-up reservations (under "collections") have allocated nothing yet either
        for (JsonNode reservation : server.data().path("collections").path(API)) {
            infos.put(newInfo(reservation.path("id").asText()));
        }
    }

    static void register(StubServer server) {
        Reservation area = new Reservation(server);
        server.route("POST", API, area::create);
        server.route("PUT", API + "/([^/]+)", area::update);
        server.route("DELETE", API + "/([^/]+)", area::delete);
        server.route("GET", DATA + "/([^/]+)/default", area::schema);
        server.route("POST", DATA + "/([^/]+)/default/([^/]+)/values", area::values);
    }

    private Response create(Request request) throws Exception {
        ObjectNode reservation = (ObjectNode) request.json();
        String invalid = invalid(reservation);
        if (invalid != null) {
            return Response.error(400, invalid);
        }
        reservation.remove("id");
        reservations.put(reservation);
        String id = reservation.get("id").asText();
        infos.put(newInfo(id));
        return Response.created(request, id, reservation);
    }

    private Response update(Request request) throws Exception {
        ObjectNode stored = reservations.get(request.param(0));
        if (stored == null) {
            return Response.error(404, "No reservation " + request.param(0));
        }
        ObjectNode reservation = (ObjectNode) request.json();
        String invalid = invalid(reservation);
        if (invalid != null) {
            return Response.error(400, invalid);
        }
        reservation.put("id", stored.get("id").asText());
        reservations.put(reservation);
        return Response.ok(reservation);
    }

    private Response delete(Request request) {
        ObjectNode removed = reservations.remove(request.param(0));
        if (removed == null) {
            return Response.error(404, "No reservation " + request.param(0));
        }
        infos.remove(removed.get("id").asText());
        return Response.empty(204);
    }

    /** Why the reservation cannot be stored, or null. */
    private String invalid(JsonNode reservation) {
        for (String key : new String[] { "name", "reservationTypeId", "tenantId", "subTenantId" }) {
            if (reservation.path(key).asText("").isEmpty()) {
                return "The reservation's " + key + " is required.";
            }
        }
        JsonNode type = types.get(reservation.get("reservationTypeId").asText());
        if (type == null) {
            return "Unknown reservation type " + reservation.get("reservationTypeId").asText() + ".";
        }
        List<String> keys = new ArrayList<String>();
        for (JsonNode entry : reservation.path("extensionData").path("entries")) {
            if (!entry.path("value").isNull() && !entry.path("value").isMissingNode()) {
                keys.add(entry.path("key").asText());
            }
        }
        for (JsonNode field : data.path("schemas").path(type.path("schemaClassId").asText()).path("fields")) {
            if (field.path("mandatory").asBoolean() && !keys.contains(field.path("id").asText())) {
                return "A value for the field " + field.path("id").asText() + " is required.";
            }
        }
        return null;
    }

    /** A new reservation has allocated nothing yet. */
    private static ObjectNode newInfo(String id) {
        ObjectNode info = StubServer.JSON.createObjectNode();
        info.put("id", id);
        ArrayNode entries = info.putObject("extensionData").putArray("entries");
        for (String key : new String[] { "machineAllocated", "memoryAllocatedMB", "storageAllocatedGB" }) {
            ObjectNode entry = entries.addObject();
            entry.put("key", key);
            entry.putObject("value").put("type", "integer").put("value", 0);
        }
        return info;
    }

    private Response schema(Request request) {
        JsonNode schema = findSchema(request.param(0));
        return schema == null ? Response.error(404, "No class " + request.param(0)) : Response.ok(schema);
    }

    private Response values(Request request) throws Exception {
        String classId = request.param(0);
        JsonNode schema = findSchema(classId);
        JsonNode field = schema == null ? null : fieldOf(schema, request.param(1));
        if (field == null) {
            return Response.error(404, "No field " + request.param(1) + " in class " + classId);
        }
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode values = answer.putArray("values");
        JsonNode list = field.path("permissibleValues");
        if ("static".equals(list.path("type").asText())) {
            values.addAll((ArrayNode) list.path("values"));
            return Response.ok(answer);
        }
        if (!"dynamic".equals(list.path("type").asText())) {
            return Response.error(400, "The field " + request.param(1) + " has no permissible values.");
        }
        JsonNode sent = request.json().path("dataValues");
        String source = list.path("source").asText();
        JsonNode items;
        if (list.path("dependencies").size() == 0) {
            items = data.path(source);
        } else {
            for (JsonNode dependency : list.path("dependencies")) {
                if (!sent.hasNonNull(dependency.asText())) {
                    return Response.error(400, "A value for " + dependency.asText() + " is required to list the values of "
                            + request.param(1) + ".");
                }
            }
            JsonNode owner = findItem(idOf(sent.get(list.path("dependencies").get(0).asText())));
            items = owner == null ? StubServer.JSON.createArrayNode() : owner.path(source);
        }
        String typeId = typeOfClass(classId);
        for (JsonNode item : items) {
            if (typeId != null && item.has("reservationTypeId") && !typeId.equals(item.get("reservationTypeId").asText())) {
                continue;
            }
            ObjectNode value = values.addObject();
            value.put("label", item.path("name").asText());
            value.set("underlyingValue", valueOf(field.path("dataType"), item));
        }
        return Response.ok(answer);
    }

    /** The item as a value of a field of this data type. */
    private static ObjectNode valueOf(JsonNode dataType, JsonNode item) {
        ObjectNode value = StubServer.JSON.createObjectNode();
        if ("complex".equals(dataType.path("type").asText())) {
            value.put("type", "complex");
            value.put("classId", dataType.path("classId").asText());
            ArrayNode entries = value.putObject("values").putArray("entries");
            for (JsonNode inner : dataType.path("schema").path("fields")) {
                if ("ref".equals(inner.path("dataType").path("type").asText())) {
                    ObjectNode entry = entries.addObject();
                    entry.put("key", inner.path("id").asText());
                    entry.set("value", valueOf(inner.path("dataType"), item));
                }
            }
            return value;
        }
        value.put("type", "entityRef");
        value.put("classId", dataType.path("classId").asText());
        value.put("id", item.path("id").asText());
        value.put("label", item.path("name").asText());
        return value;
    }

    /** The id a sent value names: a reference's id or a plain value. */
    private static String idOf(JsonNode literal) {
        return literal.has("id") ? literal.get("id").asText() : literal.path("value").asText();
    }

    /** The stored item (in any list of the start-up data) with this id, or null. */
    private JsonNode findItem(String id) {
        for (Iterator<JsonNode> lists = data.elements(); lists.hasNext();) {
            for (JsonNode item : lists.next()) {
                if (item.isObject() && id.equalsIgnoreCase(item.path("id").asText())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The reservation type whose schema has this class id, or null. */
    private String typeOfClass(String classId) {
        for (JsonNode type : types.find(null)) {
            if (classId.equals(type.path("schemaClassId").asText()) || classId.equals(type.path("id").asText())) {
                return type.path("id").asText();
            }
        }
        return null;
    }

    /** The schema of a class: a type's schema or that of a complex field within one. */
    private JsonNode findSchema(String classId) {
        JsonNode schemas = data.path("schemas");
        if (schemas.has(classId)) {
            return schemas.get(classId);
        }
        for (JsonNode schema : schemas) {
            JsonNode found = findNested(schema, classId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonNode findNested(JsonNode schema, String classId) {
        for (JsonNode field : schema.path("fields")) {
            JsonNode dataType = field.path("dataType");
            if ("complex".equals(dataType.path("type").asText())) {
                if (classId.equals(dataType.path("classId").asText())) {
                    return dataType.path("schema");
                }
                JsonNode found = findNested(dataType.path("schema"), classId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonNode fieldOf(JsonNode schema, String fieldId) {
        for (JsonNode field : schema.path("fields")) {
            if (fieldId.equals(field.path("id").asText())) {
                return field;
            }
        }
        return null;
    }
}

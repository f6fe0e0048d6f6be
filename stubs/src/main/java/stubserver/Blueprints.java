/*
 * Part of the stand-in server (not the real product): blueprints of the composition service, the
 * IaaS server's multi-machine blueprints and network profiles.
 *
 * - Blueprint documents: the collection /composition-service/blueprintdocuments (list paged by
 *   page and limit; PUT …/{id} creates or replaces one and needs a name). GET …/{id} answers JSON,
 *   or YAML when the request accepts application/yaml. A document stored with status PUBLISHED
 *   gets its catalog item in the catalog area's /catalog-service/api/catalogItems (named after
 *   it, in no service, providerBinding.bindingId = the document's id); a later publish renames
 *   that item. Deleting a document deletes its catalog item.
 * - The WAPI lists the blueprint documents as its Blueprints ({Id, Name, Description}; $filter,
 *   $top, $skip).
 * - Multi-machine blueprints: a POST to the WAPI's MultiMachineBluePrints stores the blueprint
 *   with its field names in PascalCase (as the WAPI reads them in any case), refuses a name that
 *   another one has, publishes it to the catalog as above and answers its new id as a JSON
 *   string. The IaaS API lists, shows and deletes them at
 *   /iaas-proxy-provider/api/MultiMachineBlueprints[/{id}] ({TotalCount, Items}; $skip, $top).
 * - Network profiles: the collection /iaas-proxy-provider/api/NetworkProfiles, keyed by "Id",
 *   listed as {TotalCount, Limit, Items} with $skip and $top.
 *
 * Start-up data: blueprint documents and network profiles under "collections".
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class Blueprints {
    static final String DOCUMENTS = "/composition-service/blueprintdocuments";
    static final String WAPI_BLUEPRINTS = Wapi.API + "Blueprints";
    static final String WAPI_MULTI_MACHINE = Wapi.API + "MultiMachineBluePrints";
    static final String MULTI_MACHINE = "/iaas-proxy-provider/api/MultiMachineBlueprints";
    static final String NETWORK_PROFILES = "/iaas-proxy-provider/api/NetworkProfiles";

    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory()
            .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER).enable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
            .enable(YAMLGenerator.Feature.ALWAYS_QUOTE_NUMBERS_AS_STRINGS));

    private final Collection documents;
    private final Collection multiMachine;
    private final Collection catalogItems;

    private Blueprints(StubServer server) {
        this.documents = server.collection(DOCUMENTS);
        this.multiMachine = server.collection(WAPI_MULTI_MACHINE).wapi();
        this.catalogItems = server.collection(Catalog.ITEMS);
        server.collection(WAPI_BLUEPRINTS).wapi();
        server.collection(NETWORK_PROFILES).wapi();
    }

    static void register(StubServer server) {
        Blueprints area = new Blueprints(server);
        server.route("GET", DOCUMENTS + "/([^/]+)", area::document);
        server.route("PUT", DOCUMENTS + "/([^/]+)", area::putDocument);
        server.route("DELETE", DOCUMENTS + "/([^/]+)", area::deleteDocument);
        server.route("GET", WAPI_BLUEPRINTS, request -> area.wapiBlueprints(server, request));
        server.route("POST", WAPI_MULTI_MACHINE, area::createMultiMachine);
        server.route("GET", MULTI_MACHINE, request -> Response.ok(area.multiMachine.page(request,
                area.multiMachine.find(null))));
        server.route("GET", MULTI_MACHINE + "/([^/]+)", area::multiMachine);
        server.route("DELETE", MULTI_MACHINE + "/([^/]+)", area::deleteMultiMachine);
    }

    // ---- blueprint documents

    private Response document(Request request) throws Exception {
        ObjectNode document = documents.get(request.param(0));
        if (document == null) {
            return Response.error(404, "No blueprint " + request.param(0) + ".");
        }
        String accept = request.header("Accept");
        if (accept != null && accept.contains("yaml")) {
            return new Response(200, YAML.writeValueAsBytes(document), "application/yaml");
        }
        return Response.ok(document);
    }

    private Response putDocument(Request request) throws Exception {
        ObjectNode document = (ObjectNode) request.json();
        if (document.path("name").asText().isEmpty()) {
            return Response.error(400, "The blueprint needs a name.");
        }
        ObjectNode existing = documents.get(request.param(0));
        document.put("id", existing == null ? request.param(0) : existing.get("id").asText());
        documents.put(document);
        if ("PUBLISHED".equals(document.path("status").asText())) {
            publish(request, document.get("id").asText(), document.path("name").asText(),
                    document.path("description").asText(null), "com.vmware.csp.component.cafe.composition.blueprint",
                    "Composite Blueprint");
        }
        return Response.ok(document);
    }

    private Response deleteDocument(Request request) {
        ObjectNode document = documents.remove(request.param(0));
        if (document == null) {
            return Response.error(404, "No blueprint " + request.param(0) + ".");
        }
        unpublish(document.get("id").asText());
        return Response.empty(204);
    }

    /** The documents as the WAPI's blueprints. */
    private Response wapiBlueprints(StubServer server, Request request) {
        String filter = request.query.get("$filter");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode document : documents.find(null)) {
            ObjectNode blueprint = StubServer.JSON.createObjectNode();
            blueprint.put("Id", document.path("id").asText());
            blueprint.put("Name", document.path("name").asText());
            blueprint.put("Description", document.path("description").asText(null));
            if (filter == null || filter.isEmpty() || Filter.matches(filter, blueprint)) {
                found.add(blueprint);
            }
        }
        return Response.ok(server.collection(WAPI_BLUEPRINTS).page(request, found));
    }

    // ---- catalog items of published blueprints

    /** Makes or renames the catalog item of the blueprint. */
    private void publish(Request request, String id, String name, String description, String typeId,
            String typeLabel) {
        ObjectNode item = itemOf(id);
        if (item == null) {
            item = StubServer.JSON.createObjectNode();
            String tenant = request.user.path("tenant").asText("vsphere.local");
            item.putObject("organization").put("tenantRef", tenant).put("tenantLabel", tenant);
            item.putObject("catalogItemTypeRef").put("id", typeId).put("label", typeLabel);
            item.putObject("providerBinding").put("bindingId", id);
            item.put("dateCreated", Catalog.now());
        }
        item.put("name", name);
        item.put("description", description);
        item.put("status", "PUBLISHED");
        catalogItems.put(item);
    }

    private void unpublish(String id) {
        ObjectNode item = itemOf(id);
        if (item != null) {
            catalogItems.remove(item.get("id").asText());
        }
    }

    /** The catalog item bound to the blueprint, or null. */
    private ObjectNode itemOf(String id) {
        for (ObjectNode item : catalogItems.find(null)) {
            if (item.path("providerBinding").path("bindingId").asText().equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    // ---- multi-machine blueprints

    private Response createMultiMachine(Request request) throws Exception {
        ObjectNode blueprint = (ObjectNode) pascalCase(request.json());
        String name = blueprint.path("Name").asText();
        if (name.isEmpty()) {
            return wapiError(400, "The multi-machine blueprint needs a Name.");
        }
        for (ObjectNode other : multiMachine.find(null)) {
            if (name.equalsIgnoreCase(other.path("Name").asText())) {
                return wapiError(409, "A multi-machine blueprint named " + name + " already exists.");
            }
        }
        blueprint.remove("Id");
        String id = multiMachine.put(blueprint).get("Id").asText();
        publish(request, id, name, blueprint.path("Description").asText(null), "Infrastructure.MultiMachine",
                "Multi-Machine Blueprint");
        return Response.created(request, id, TextNode.valueOf(id));
    }

    private Response multiMachine(Request request) {
        ObjectNode blueprint = multiMachine.get(request.param(0));
        return blueprint == null ? Response.error(404, "No multi-machine blueprint " + request.param(0) + ".")
                : Response.ok(blueprint);
    }

    private Response deleteMultiMachine(Request request) {
        ObjectNode blueprint = multiMachine.remove(request.param(0));
        if (blueprint == null) {
            return Response.error(404, "No multi-machine blueprint " + request.param(0) + ".");
        }
        unpublish(blueprint.get("Id").asText());
        return Response.empty(204);
    }

    /** The JSON with every field name starting in upper case. */
    private static JsonNode pascalCase(JsonNode json) {
        if (json.isArray()) {
            ArrayNode array = StubServer.JSON.createArrayNode();
            for (JsonNode element : json) {
                array.add(pascalCase(element));
            }
            return array;
        }
        if (!json.isObject()) {
            return json;
        }
        ObjectNode object = StubServer.JSON.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> fields = json.fields(); fields.hasNext();) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();
            object.set(key.isEmpty() ? key : Character.toUpperCase(key.charAt(0)) + key.substring(1),
                    pascalCase(field.getValue()));
        }
        return object;
    }

    private static Response wapiError(int status, String message) {
        ObjectNode body = StubServer.JSON.createObjectNode();
        body.putArray("Errors").addObject().put("Message", message);
        return Response.json(status, body);
    }
}

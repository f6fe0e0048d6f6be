/*
 * Part of the stand-in server (not the real product): the provisioned resources (machines,
 * deployments) the consumer sees, the actions on them with their request forms, action requests,
 * and the IaaS API's managed machines.
 *
 * - Resources: the collection /catalog-service/api/consumer/resources, a user seeing those of
 *   their tenant (organization.tenantRef). A $filter reads the resource as the server's query
 *   model names it: resourceType/id (resourceTypeRef.id), request/id (requestId),
 *   organization/subTenant/id (organization.subtenantRef), parentResource/id
 *   (parentResourceRef.id) and owners/ref (matched when any owner matches).
 * - Actions: the collection /catalog-service/api/resourceOperations; a resource offers those whose
 *   targetResourceTypeRef.id is its resourceTypeRef.id (GET …/resources/{id}/actions). An action's
 *   "form" ({values, fields}) is the request form (GET …/actions/{a}/forms/request). A facet whose
 *   value is {"type": "callback", "source": key} is answered by the metadata call (POST
 *   …/forms/request/elements/metadata, {elementIds}) with the resource's resourceData entry of
 *   that key.
 * - Action requests: a POST of a ResourceActionRequest to /catalog-service/api/consumer/requests
 *   is stored with the catalog's requests when the resource offers the action and every field the
 *   form marks mandatory (a constant true) has a value.
 * - Managed machines: the collection /iaas-proxy-provider/api/ManagedMachines, keyed by "Id"
 *   (the machine's IaaS id, as the resource's providerBinding.bindingId).
 *
 * Start-up data: resources, actions and managed machines under "collections".
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class Machines {
    static final String RESOURCES = "/catalog-service/api/consumer/resources";
    static final String ACTIONS = "/catalog-service/api/resourceOperations";
    static final String MANAGED_MACHINES = "/iaas-proxy-provider/api/ManagedMachines";

    private final StubServer server;
    private final Collection resources;
    private final Collection actions;

    private Machines(StubServer server) {
        this.server = server;
        this.resources = server.collection(RESOURCES);
        this.actions = server.collection(ACTIONS);
        server.collection(MANAGED_MACHINES).idField("Id");
    }

    static void register(StubServer server) {
        Machines area = new Machines(server);
        server.route("GET", RESOURCES, area::list);
        server.route("GET", RESOURCES + "/([^/]+)/actions", area::resourceActions);
        server.route("GET", RESOURCES + "/([^/]+)/actions/([^/]+)/forms/request", area::form);
        server.route("POST", RESOURCES + "/([^/]+)/actions/([^/]+)/forms/request/elements/metadata", area::metadata);
        server.route("POST", Catalog.REQUESTS, area::request);
    }

    // ---- resources

    private Response list(Request request) {
        String filter = request.query.get("$filter");
        String tenant = request.user.path("tenant").asText("vsphere.local");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode resource : resources.find(null)) {
            if (tenant.equalsIgnoreCase(resource.path("organization").path("tenantRef").asText(tenant))
                    && (filter == null || filter.isEmpty() || matches(filter, resource))) {
                found.add(resource);
            }
        }
        return Response.ok(resources.page(request, found));
    }

    /** Whether the resource, read as the query model names it, satisfies the filter. */
    private static boolean matches(String filter, ObjectNode resource) {
        ObjectNode query = resource.deepCopy();
        query.putObject("resourceType").put("id", resource.path("resourceTypeRef").path("id").asText(null));
        query.putObject("request").put("id", resource.path("requestId").asText(null));
        query.with("organization").putObject("subTenant").put("id",
                resource.path("organization").path("subtenantRef").asText(null));
        query.putObject("parentResource").put("id", resource.path("parentResourceRef").path("id").asText(null));
        List<JsonNode> owners = new ArrayList<JsonNode>();
        resource.path("owners").forEach(owners::add);
        if (owners.isEmpty()) {
            owners.add(StubServer.JSON.createObjectNode());
        }
        for (JsonNode owner : owners) {
            query.set("owners", owner);
            if (Filter.matches(filter, query)) {
                return true;
            }
        }
        return false;
    }

    // ---- actions and their forms

    /** The actions the resource offers, or null when there is no such resource. */
    private List<ObjectNode> offered(String resourceId) {
        ObjectNode resource = resources.get(resourceId);
        if (resource == null) {
            return null;
        }
        String type = resource.path("resourceTypeRef").path("id").asText();
        return actions.find("targetResourceTypeRef/id eq '" + type.replace("'", "''") + "'");
    }

    private Response resourceActions(Request request) {
        List<ObjectNode> offered = offered(request.param(0));
        if (offered == null) {
            return Response.error(404, "No resource " + request.param(0) + ".");
        }
        List<ObjectNode> operations = new ArrayList<ObjectNode>();
        for (ObjectNode action : offered) {
            ObjectNode operation = action.deepCopy();
            operation.remove("form");
            operation.remove("targetResourceTypeRef");
            operations.add(operation);
        }
        return Response.ok(resources.page(request, operations));
    }

    /** The action of this id that the resource offers, or null. */
    private ObjectNode action(String resourceId, String actionId) {
        List<ObjectNode> offered = offered(resourceId);
        for (ObjectNode action : offered == null ? new ArrayList<ObjectNode>() : offered) {
            if (action.path("id").asText().equalsIgnoreCase(actionId)) {
                return action;
            }
        }
        return null;
    }

    private static Response notOffered(Request request) {
        return Response.error(404, "The resource " + request.param(0) + " offers no action " + request.param(1) + ".");
    }

    private Response form(Request request) {
        ObjectNode action = action(request.param(0), request.param(1));
        if (action == null) {
            return notOffered(request);
        }
        ObjectNode form = action.path("form").isObject() ? (ObjectNode) action.get("form").deepCopy()
                : StubServer.JSON.createObjectNode();
        if (!form.has("values")) {
            form.putObject("values").putArray("entries");
        }
        return Response.ok(form);
    }

    private Response metadata(Request request) throws Exception {
        ObjectNode action = action(request.param(0), request.param(1));
        if (action == null) {
            return notOffered(request);
        }
        JsonNode data = resources.get(request.param(0)).path("resourceData").path("entries");
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode updates = answer.putArray("elementUpdates");
        for (JsonNode id : request.json().path("elementIds")) {
            for (JsonNode field : action.path("form").path("fields")) {
                if (!field.path("id").asText().equals(id.asText())) {
                    continue;
                }
                ObjectNode update = updates.addObject();
                update.put("id", id.asText());
                ObjectNode facetValues = update.putObject("facetValues");
                for (JsonNode facet : field.path("state").path("facets")) {
                    JsonNode value = facet.path("value");
                    if ("callback".equals(value.path("type").asText())) {
                        facetValues.set(facet.path("type").asText(), entry(data, value.path("source").asText()));
                    } else if (value.has("constantValue")) {
                        facetValues.set(facet.path("type").asText(), value.get("constantValue"));
                    }
                }
            }
        }
        return Response.ok(answer);
    }

    /** The value of the entry of this key in a LiteralMap's entries, or null. */
    private static JsonNode entry(JsonNode entries, String key) {
        for (JsonNode entry : entries) {
            if (entry.path("key").asText().equals(key)) {
                return entry.get("value");
            }
        }
        return null;
    }

    // ---- action requests

    private Response request(Request request) throws Exception {
        JsonNode asked = request.json();
        if (!"ResourceActionRequest".equals(asked.path("@type").asText())) {
            return server.collection(Catalog.REQUESTS).handle(request);
        }
        String resourceId = asked.path("resourceRef").path("id").asText();
        String actionId = asked.path("resourceActionRef").path("id").asText();
        ObjectNode action = action(resourceId, actionId);
        if (action == null) {
            return Response.error(400, "The resource " + resourceId + " offers no action " + actionId + ".");
        }
        JsonNode values = asked.path("requestData").path("entries");
        for (JsonNode field : action.path("form").path("fields")) {
            for (JsonNode facet : field.path("state").path("facets")) {
                JsonNode value = entry(values, field.path("id").asText());
                if ("mandatory".equals(facet.path("type").asText())
                        && facet.path("value").path("constantValue").path("value").asBoolean()
                        && (value == null || value.isNull())) {
                    return Response.error(400, "The field " + field.path("label").asText(field.path("id").asText())
                            + " of the action " + action.path("name").asText() + " needs a value.");
                }
            }
        }
        Response created = server.collection(Catalog.REQUESTS).handle(request);
        String location = created.headers.get("Location");
        ObjectNode stored = server.collection(Catalog.REQUESTS).get(location.substring(location.lastIndexOf('/') + 1));
        stored.with("resourceRef").put("label", resources.get(resourceId).path("name").asText());
        stored.with("resourceActionRef").put("label", action.path("name").asText());
        stored.put("requestedBy", request.user.path("username").asText());
        stored.put("requestedFor", request.user.path("username").asText());
        return created;
    }
}

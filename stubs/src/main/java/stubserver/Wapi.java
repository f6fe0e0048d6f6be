/*
 * Part of the stand-in server (not the real product): the IaaS server's WAPI, /WAPI/api/<Resource>,
 * in PascalCase JSON. A list answers {TotalCount, Limit, Items}, filtered by $filter and paged by
 * $top and $skip; one item is /WAPI/api/<Resource>/<Id> (or ?specificId=<Id>), JSON null when there
 * is none; errors answer {"Errors": [{"Message"}]}. Creates, updates and deletes keep these rules:
 *   Credentials      names unique (in any case); the password is kept but never shown; a POST
 *                    answers the new id as a JSON string; a credential that an endpoint uses is
 *                    not deleted
 *   EnterpriseGroups names unique; the compute resources they hold must exist
 *   NamingPolicies   prefixes unique; NumberOfDigits and NextNumber whole numbers
 *   Endpoints        names unique; their credentials must exist (CredentialName and
 *                    VCNSCredentialName are filled in); the endpoint configuration service lists
 *                    and removes them too (CatalogAdmin)
 *   Machines         the IaaS server's managed virtual machines (OData VirtualMachines, IsManaged),
 *                    with the details stored for them here (under Machines or UnmanagedMachines);
 *                    ?specificId= finds unmanaged machines (UnmanagedMachines) as well
 *   UnmanagedMachines the same, for the virtual machines that are not managed
 * Any other resource (ComputeResources, MachineTemplates, ProvisioningWorkflows, UserLogs, Blueprints,
 * MultiMachineBluePrints, ...) is kept as it is stored.
 *
 * Start-up data: "collections": {"/WAPI/api/<Resource>": [items]}; the compute resources are also
 * those of the reservation area ("reservation": {"computeResources": [{"id", "name"}]}).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class Wapi {
    static final String API = "/WAPI/api/";
    private static final List<String> MACHINES = Arrays.asList("Machines", "UnmanagedMachines");

    private final StubServer server;

    private Wapi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        Wapi wapi = new Wapi(server);
        // made here as WAPI collections before the start-up data fills them
        for (Iterator<String> paths = server.data().path("collections").fieldNames(); paths.hasNext();) {
            String path = paths.next();
            if (path.startsWith(API)) {
                server.collection(path).wapi();
            }
        }
        wapi.resource("Endpoints");
        for (JsonNode computeResource : server.data().path("reservation").path("computeResources")) {
            ObjectNode item = StubServer.JSON.createObjectNode();
            item.put("Id", computeResource.path("id").asText());
            item.put("Name", computeResource.path("name").asText());
            wapi.resource("ComputeResources").put(item);
        }
        server.route("GET", API + "([^/]+)", wapi::list);
        server.route("GET", API + "([^/]+)/([^/]+)", request -> wapi.one(request.param(0), request.param(1)));
        server.route("POST", API + "([^/]+)", wapi::create);
        server.route("PUT", API + "([^/]+)/([^/]+)", wapi::update);
        server.route("DELETE", API + "([^/]+)/([^/]+)", wapi::delete);
    }

    private Collection resource(String name) {
        return server.collection(API + name).wapi();
    }

    private Response list(Request request) {
        String name = request.param(0);
        String specificId = request.query.get("specificId");
        if (specificId != null) {
            Response found = one(name, specificId);
            return "Machines".equals(name) && "null".equals(StubServer.text(found.body))
                    ? one("UnmanagedMachines", specificId) : found;
        }
        String filter = request.query.get("$filter");
        List<ObjectNode> selected = new ArrayList<ObjectNode>();
        try {
            for (ObjectNode item : views(name)) {
                if (filter == null || filter.isEmpty() || Filter.matches(filter, item)) {
                    selected.add(item);
                }
            }
        } catch (RuntimeException e) {
            return error(400, "The filter " + filter + " cannot be read.");
        }
        int top = number(request.query.get("$top"), Integer.MAX_VALUE);
        int skip = Math.min(number(request.query.get("$skip"), 0), selected.size());
        ObjectNode page = StubServer.JSON.createObjectNode();
        page.put("TotalCount", selected.size());
        page.put("Limit", top);
        page.putArray("Items").addAll(new ArrayList<JsonNode>(
                selected.subList(skip, (int) Math.min((long) skip + top, selected.size()))));
        return Response.ok(page);
    }

    private Response one(String name, String id) {
        ObjectNode item = find(name, id);
        return Response.ok(item == null ? NullNode.getInstance() : view(name, item));
    }

    private Response create(Request request) throws Exception {
        String name = request.param(0);
        ObjectNode item = (ObjectNode) request.json();
        Response refused = check(name, item, null);
        if (refused != null) {
            return refused;
        }
        ObjectNode stored = resource(name).put(item);
        String id = stored.get("Id").asText();
        return Response.created(request, id, "Credentials".equals(name) ? TextNode.valueOf(id) : view(name, stored));
    }

    private Response update(Request request) throws Exception {
        String name = request.param(0);
        ObjectNode existing = find(name, request.param(1));
        if (existing == null) {
            return error(404, "There is no item " + request.param(1) + " in " + name + ".");
        }
        ObjectNode item = (ObjectNode) request.json();
        Response refused = check(name, item, existing);
        if (refused != null) {
            return refused;
        }
        item.put("Id", existing.get("Id").asText());
        if ("Credentials".equals(name) && !item.has("Password")) {
            item.set("Password", existing.get("Password"));
        }
        return Response.ok(view(name, resource(name).put(item)));
    }

    private Response delete(Request request) {
        String name = request.param(0);
        ObjectNode existing = find(name, request.param(1));
        if (existing == null) {
            return error(404, "There is no item " + request.param(1) + " in " + name + ".");
        }
        String id = existing.get("Id").asText();
        if ("Credentials".equals(name)) {
            for (ObjectNode endpoint : views("Endpoints")) {
                if (id.equalsIgnoreCase(endpoint.path("CredentialId").asText())
                        || id.equalsIgnoreCase(endpoint.path("VCNSCredentialId").asText())) {
                    return error(409, "The credential " + existing.path("Name").asText() + " is used by the endpoint "
                            + endpoint.path("Name").asText() + ".");
                }
            }
        }
        resource(name).remove(id);
        return Response.empty(204);
    }

    /** Refuses an item that breaks the resource's rules (existing: the item it replaces, or null). */
    private Response check(String name, ObjectNode item, ObjectNode existing) {
        switch (name) {
        case "Credentials":
            return unique(name, item, existing, "Name", "credential");
        case "EnterpriseGroups":
            for (JsonNode computeResource : item.path("ComputeResources")) {
                if (find("ComputeResources", computeResource.path("Id").asText()) == null) {
                    return error(400, "There is no compute resource " + computeResource.path("Id").asText() + ".");
                }
            }
            return unique(name, item, existing, "Name", "fabric group");
        case "NamingPolicies":
            for (String field : new String[] { "NumberOfDigits", "NextNumber" }) {
                if (!item.path(field).asText().matches("[0-9]+")) {
                    return error(400, field + " must be a whole number, not " + item.path(field).asText() + ".");
                }
            }
            return unique(name, item, existing, "Prefix", "machine prefix");
        case "Endpoints":
            for (String field : new String[] { "CredentialId", "VCNSCredentialId" }) {
                if (item.hasNonNull(field)) {
                    ObjectNode credential = find("Credentials", item.get(field).asText());
                    if (credential == null) {
                        return error(400, "There is no credential " + item.get(field).asText() + ".");
                    }
                    item.put(field.replace("Id", "Name"), credential.path("Name").asText());
                }
            }
            return unique(name, item, existing, "Name", "endpoint");
        default:
            return null;
        }
    }

    /** Refuses a value of the field that another item of the resource has (in any case). */
    private Response unique(String name, ObjectNode item, ObjectNode existing, String field, String kind) {
        String value = item.path(field).asText();
        if (value.isEmpty()) {
            return error(400, "The " + kind + " needs a " + field + ".");
        }
        for (ObjectNode other : views(name)) {
            boolean same = existing != null && view(name, existing).path("Id").equals(other.path("Id"));
            if (!same && value.equalsIgnoreCase(other.path(field).asText())) {
                return error(409, "A " + kind + " with the " + field + " " + value + " already exists.");
            }
        }
        return null;
    }

    /** The stored item of the resource with this id (in any case), or null. */
    private ObjectNode find(String name, String id) {
        if (MACHINES.contains(name)) {
            for (ObjectNode machine : views(name)) {
                if (machine.path("Id").asText().equalsIgnoreCase(id)) {
                    return machine;
                }
            }
            return null;
        }
        return resource(name).get(id);
    }

    /** The resource's items as the WAPI shows them. */
    private List<ObjectNode> views(String name) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        if (MACHINES.contains(name)) {
            Collection users = server.collection(OData.SERVICE + "/Users");
            for (ObjectNode machine : server.collection(OData.SERVICE + "/VirtualMachines").find(null)) {
                if (machine.path("IsManaged").asBoolean() == "Machines".equals(name)) {
                    String id = machine.path("VirtualMachineID").asText();
                    ObjectNode details = resource("Machines").get(id);
                    if (details == null) {
                        details = resource("UnmanagedMachines").get(id);
                    }
                    ObjectNode view = details == null ? StubServer.JSON.createObjectNode() : details.deepCopy();
                    view.put("Id", id);
                    view.put("Name", machine.path("VirtualMachineName").asText());
                    ObjectNode owner = machine.hasNonNull("OwnerID") ? users.get(machine.get("OwnerID").asText()) : null;
                    if (owner != null) {
                        view.put("Owner", owner.path("UserName").asText());
                    }
                    views.add(view);
                }
            }
            return views;
        }
        for (ObjectNode item : resource(name).find(null)) {
            views.add(view(name, item));
        }
        return views;
    }

    private static ObjectNode view(String name, ObjectNode item) {
        if (!"Credentials".equals(name)) {
            return item;
        }
        ObjectNode view = item.deepCopy();
        view.remove("Password");
        return view;
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static Response error(int status, String message) {
        ObjectNode body = StubServer.JSON.createObjectNode();
        body.putArray("Errors").addObject().put("Message", message);
        return Response.json(status, body);
    }
}

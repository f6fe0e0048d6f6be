/*
 * Part of the stand-in server (not the real product): tenant administration. Tenants (the
 * tenants of the start-up users exist from the start), their identity stores and business groups
 * (subtenants with their roles) under /identity/api/tenants; the principals of a tenant with the
 * roles they hold under /authorization-service/api/tenants/{tenant}; notification providers,
 * global ones under /notification-service/api/providers and a tenant's own under
 * /notification-service/api/tenants/{tenant}/providers.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Seeds one tenant for each distinct tenant of the start-up users (vsphere.local when a user names
 * none), then serves identity stores, business groups, principal role grants and notification
 * providers from collections kept per tenant, each route first going through inTenant so an
 * unknown tenant answers 404. A granted role lands in systemRoles or tenantRoles by its prefix,
 * and a principal left holding no role is removed. Business-group role names live in one static
 * map shared by all groups and tenants, so a role added again by its ref alone gets back the name
 * last seen for it.
 */
class Tenants {
    private static final String TENANTS = "/identity/api/tenants";
    private static final String PRINCIPALS = "/authorization-service/api/tenants";
    private static final String PROVIDERS = "/notification-service/api/providers";
    private static final String TENANT_PROVIDERS = "/notification-service/api/tenants";
    private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE" };

    private static StubServer server;
    /** The names of the business group roles seen, by scope role ref. */
    private static final Map<String, String> roleNames = new ConcurrentHashMap<String, String>();

    static void register(StubServer stubServer) {
        server = stubServer;
        for (JsonNode user : server.data().path("users")) {
            String tenant = user.path("tenant").asText("vsphere.local");
            if (tenants().get(tenant) == null) {
                ObjectNode item = StubServer.JSON.createObjectNode();
                item.put("id", tenant);
                item.put("urlName", tenant);
                item.put("name", tenant);
                tenants().put(item);
            }
        }
        server.collection(PROVIDERS);
        for (String method : METHODS) {
            server.route(method, TENANTS + "/([^/]+)/identitystores(/[^/]+)?",
                    request -> inTenant(request, () -> server.collection(TENANTS + "/" + request.param(0) + "/identitystores")
                            .idField("domain").handle(request)));
            server.route(method, TENANTS + "/([^/]+)/subtenants(/.*)?", request -> inTenant(request, () -> subtenants(request)));
        }
        server.route("GET", PRINCIPALS + "/([^/]+)/principals",
                request -> inTenant(request, () -> Response.ok(principals(request).page(request, principals(request).find(null)))));
        server.route("GET", PRINCIPALS + "/([^/]+)/roles/([^/]+)/principals", request -> inTenant(request, () -> {
            List<ObjectNode> holders = new ArrayList<ObjectNode>();
            for (ObjectNode principal : principals(request).find(null)) {
                if (holds(principal, request.param(1))) {
                    holders.add(principal);
                }
            }
            return Response.ok(principals(request).page(request, holders));
        }));
        server.route("PUT", PRINCIPALS + "/([^/]+)/principals/([^/]+)/roles/([^/]+)", request -> inTenant(request, () -> {
            ObjectNode principal = principals(request).get(request.param(1));
            if (principal == null) {
                principal = StubServer.JSON.createObjectNode();
                principal.put("id", request.param(1));
                principal.putArray("systemRoles");
                principal.putArray("tenantRoles");
                principals(request).put(principal);
            }
            String role = request.param(2);
            if (!holds(principal, role)) {
                ((ArrayNode) principal.get(isSystemRole(role) ? "systemRoles" : "tenantRoles")).addObject().put("id", role);
            }
            return Response.empty(204);
        }));
        server.route("DELETE", PRINCIPALS + "/([^/]+)/principals/([^/]+)/roles/([^/]+)", request -> inTenant(request, () -> {
            ObjectNode principal = principals(request).get(request.param(1));
            if (principal == null || !holds(principal, request.param(2))) {
                return Response.error(404, "Principal " + request.param(1) + " does not hold the role " + request.param(2)
                        + " in tenant " + request.param(0) + ".");
            }
            removeAll(principal.get("systemRoles"), "id", request.param(2));
            removeAll(principal.get("tenantRoles"), "id", request.param(2));
            if (principal.get("systemRoles").size() + principal.get("tenantRoles").size() == 0) {
                principals(request).remove(request.param(1));
            }
            return Response.empty(204);
        }));
        // a tenant sees the global providers and its own
        server.route("GET", TENANT_PROVIDERS + "/([^/]+)/providers", request -> inTenant(request, () -> {
            List<ObjectNode> providers = new ArrayList<ObjectNode>(server.collection(PROVIDERS).find(null));
            providers.addAll(server.collection(TENANT_PROVIDERS + "/" + request.param(0) + "/providers").find(null));
            return Response.ok(server.collection(PROVIDERS).page(request, providers));
        }));
        server.route("POST", TENANT_PROVIDERS + "/([^/]+)/providers", request -> inTenant(request,
                () -> server.collection(TENANT_PROVIDERS + "/" + request.param(0) + "/providers").handle(request)));
    }

    private interface Answer {
        Response get() throws Exception;
    }

    private static Collection tenants() {
        return server.collection(TENANTS);
    }

    /** The answer, if the request's first path parameter names a tenant; otherwise 404. */
    private static Response inTenant(Request request, Answer answer) throws Exception {
        if (tenants().get(request.param(0)) == null) {
            return Response.error(404, "Tenant " + request.param(0) + " not found.");
        }
        return answer.get();
    }

    private static Collection principals(Request request) {
        return server.collection(PRINCIPALS + "/" + request.param(0) + "/principals");
    }

    /** The platform's own roles (CSP_…, COM_VMWARE_…) are system roles; roles of services are tenant roles. */
    private static boolean isSystemRole(String role) {
        return role.startsWith("CSP_") || role.startsWith("COM_VMWARE_");
    }

    private static boolean holds(JsonNode principal, String role) {
        for (String kind : new String[] { "systemRoles", "tenantRoles" }) {
            for (JsonNode held : principal.path(kind)) {
                if (held.path("id").asText().equals(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes the array's objects whose field has this value; says whether any was. */
    private static boolean removeAll(JsonNode array, String field, String value) {
        boolean removed = false;
        for (Iterator<JsonNode> items = array.iterator(); items.hasNext();) {
            if (items.next().path(field).asText().equals(value)) {
                items.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Business groups: the generic routes, except that a new group's name must be free and that
     * replacing a group keeps its roles, and the roles of a group: POST …/{id}/roles (roles, merged by scopeRoleRef), DELETE
     * …/roles/{ref}, POST …/roles/{ref}/principals (principals {name, domain}, to a role the group has) and DELETE
     * …/roles/{ref}/principals/{name@domain}.
     */
    private static Response subtenants(Request request) throws Exception {
        Collection groups = server.collection(TENANTS + "/" + request.param(0) + "/subtenants");
        String rest = request.param(1) == null ? "" : request.param(1).substring(1);
        String[] parts = rest.isEmpty() ? new String[0] : rest.split("/");
        if (parts.length <= 1 && ("POST".equals(request.method) || "PUT".equals(request.method))) {
            for (JsonNode role : request.json().path("subtenantRoles")) {
                roleNames.put(role.path("scopeRoleRef").asText(), role.path("name").asText());
            }
        }
        if (parts.length == 0 && "POST".equals(request.method)) {
            String name = request.json().path("name").asText();
            for (ObjectNode group : groups.find(null)) {
                if (group.path("name").asText().equalsIgnoreCase(name)) {
                    return Response.error(409, "A business group named " + name + " already exists in tenant "
                            + request.param(0) + ".");
                }
            }
        }
        if (parts.length == 1 && "PUT".equals(request.method) && groups.get(parts[0]) != null) {
            // a group's roles change only through its roles' own paths
            ObjectNode replacement = (ObjectNode) request.json();
            replacement.set("subtenantRoles", groups.get(parts[0]).withArray("subtenantRoles"));
            replacement.put("id", groups.get(parts[0]).get("id").asText());
            return Response.ok(groups.put(replacement));
        }
        if (parts.length < 2) {
            return groups.handle(request);
        }
        ObjectNode group = groups.get(parts[0]);
        if (group == null || !"roles".equals(parts[1]) || parts.length > 5 || parts.length == 4 && !"principals".equals(parts[3])) {
            return Response.error(404, "No resource at " + request.path);
        }
        ArrayNode roles = group.withArray("subtenantRoles");
        if (parts.length == 2 && "POST".equals(request.method)) {
            for (JsonNode role : request.json()) {
                addPrincipals(role(roles, role.path("scopeRoleRef").asText(), role.path("name").asText(null)), role.path("principalId"));
            }
            return Response.ok(group);
        }
        if (parts.length == 3 && "DELETE".equals(request.method)) {
            return removeAll(roles, "scopeRoleRef", parts[2]) ? Response.empty(204)
                    : Response.error(404, "Business group " + group.path("name").asText() + " has no role " + parts[2] + ".");
        }
        if (parts.length == 4 && "POST".equals(request.method)) {
            for (JsonNode role : roles) {
                if (role.path("scopeRoleRef").asText().equals(parts[2])) {
                    addPrincipals((ObjectNode) role, request.json());
                    return Response.ok(group);
                }
            }
            return Response.error(404, "Business group " + group.path("name").asText() + " has no role " + parts[2] + ".");
        }
        if (parts.length == 5 && "DELETE".equals(request.method)) {
            for (JsonNode role : roles) {
                if (role.path("scopeRoleRef").asText().equals(parts[2])) {
                    for (Iterator<JsonNode> principals = role.withArray("principalId").iterator(); principals.hasNext();) {
                        JsonNode principal = principals.next();
                        if ((principal.path("name").asText() + "@" + principal.path("domain").asText()).equals(parts[4])) {
                            principals.remove();
                            return Response.empty(204);
                        }
                    }
                }
            }
            return Response.error(404, "Principal " + parts[4] + " does not hold the role " + parts[2] + " in business group "
                    + group.path("name").asText() + ".");
        }
        return Response.error(405, request.method + " is not allowed on " + request.path);
    }

    /**
     * The group's role with this scope role ref, added (empty) if it has none, named as given or as
     * a role with this ref was named before.
     */
    private static ObjectNode role(ArrayNode roles, String scopeRoleRef, String name) {
        if (name != null) {
            roleNames.put(scopeRoleRef, name);
        }
        for (JsonNode role : roles) {
            if (role.path("scopeRoleRef").asText().equals(scopeRoleRef)) {
                return (ObjectNode) role;
            }
        }
        ObjectNode role = roles.addObject();
        role.put("name", roleNames.getOrDefault(scopeRoleRef, scopeRoleRef));
        role.put("scopeRoleRef", scopeRoleRef);
        role.putArray("principalId");
        return role;
    }

    private static void addPrincipals(ObjectNode role, JsonNode principals) {
        ArrayNode held = role.withArray("principalId");
        for (JsonNode principal : principals) {
            boolean present = false;
            for (JsonNode existing : held) {
                present |= existing.path("name").asText().equals(principal.path("name").asText())
                        && existing.path("domain").asText().equals(principal.path("domain").asText());
            }
            if (!present) {
                held.add(principal);
            }
        }
    }
}

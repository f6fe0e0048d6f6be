/*
 * Part of the stand-in server (not the real product): catalog administration.
 *
 * - Catalog services: the collection /catalog-service/api/services; a new one needs a name and a
 *   status.
 * - Entitlements (the collection /catalog-service/api/entitlements of the catalog area, where the
 *   consumer catalog reads them): GET lists those of the tenant (?tenant=); POST makes a new one,
 *   of an existing business group, and refuses an id already in use; DELETE refuses an ACTIVE
 *   entitlement.
 * - Approval policies: /approval-service/api/policies; the server keeps who created and changed a
 *   policy, when, its version and its state's name; a new policy is a DRAFT unless it says
 *   otherwise; a RETIRED policy cannot be changed.
 * - Endpoint configuration under /endpoint-configuration-service/api: endpoints, endpoint-types,
 *   association-types and endpoint-type-categories. Lists are not paged (every item in one page).
 *   The endpoints listed also hold the IaaS server's endpoints (the WAPI collection
 *   /WAPI/api/Endpoints, shown as {id, name, description, typeId}), and DELETE removes one of
 *   either kind. A new endpoint's associations must name existing association types by id.
 *
 * Start-up data: services, policies, endpoints, types, association types and categories under
 * "collections".
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class CatalogAdmin {
    static final String SERVICES = Catalog.CATALOG + "/api/services";
    static final String POLICIES = "/approval-service/api/policies";
    static final String EPC = "/endpoint-configuration-service/api";
    static final String ENDPOINTS = EPC + "/endpoints";
    static final String TYPES = EPC + "/endpoint-types";
    static final String ASSOCIATION_TYPES = EPC + "/association-types";
    static final String CATEGORIES = EPC + "/endpoint-type-categories";
    static final String WAPI_ENDPOINTS = "/WAPI/api/Endpoints";

    private final StubServer server;
    private final Collection services;
    private final Collection entitlements;
    private final Collection policies;
    private final Collection endpoints;

    private CatalogAdmin(StubServer server) {
        this.server = server;
        this.services = server.collection(SERVICES);
        this.entitlements = server.collection(Catalog.ENTITLEMENTS);
        this.policies = server.collection(POLICIES);
        this.endpoints = server.collection(ENDPOINTS);
    }

    static void register(StubServer server) {
        CatalogAdmin area = new CatalogAdmin(server);
        server.route("POST", SERVICES, area::newService);
        server.route("GET", Catalog.ENTITLEMENTS, area::listEntitlements);
        server.route("POST", Catalog.ENTITLEMENTS, area::newEntitlement);
        server.route("DELETE", Catalog.ENTITLEMENTS + "/([^/]+)", area::deleteEntitlement);
        server.route("POST", POLICIES, area::newPolicy);
        server.route("PUT", POLICIES + "/([^/]+)", area::changePolicy);
        server.route("GET", ENDPOINTS, request -> area.all(area.allEndpoints()));
        server.route("GET", ENDPOINTS + "/([^/]+)", area::endpoint);
        server.route("POST", ENDPOINTS, area::newEndpoint);
        server.route("DELETE", ENDPOINTS + "/([^/]+)", area::deleteEndpoint);
        for (String path : new String[] { TYPES, ASSOCIATION_TYPES, CATEGORIES }) {
            server.route("GET", path, request -> area.all(server.collection(path).find(null)));
        }
    }

    private static String tenant(Request request) {
        return request.user.path("tenant").asText("vsphere.local");
    }

    private static Response created(Request request, Collection collection, ObjectNode item) {
        collection.put(item);
        return Response.created(request, item.path("id").asText(), item);
    }

    // ---- catalog services

    private Response newService(Request request) throws Exception {
        ObjectNode service = (ObjectNode) request.json();
        if (service.path("name").asText("").isEmpty() || !service.hasNonNull("status")) {
            return Response.error(400, "A service needs a name and a status.");
        }
        if (service.hasNonNull("id") && services.get(service.get("id").asText()) != null) {
            return Response.error(409, "A service with id " + service.get("id").asText() + " exists already.");
        }
        return created(request, services, service);
    }

    // ---- entitlements

    private Response listEntitlements(Request request) {
        String tenant = request.query.get("tenant");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode entitlement : entitlements.find(request.query.get("$filter"))) {
            if (tenant == null || tenant.equalsIgnoreCase(entitlement.path("organization").path("tenantRef").asText(tenant))) {
                found.add(entitlement);
            }
        }
        return Response.ok(entitlements.page(request, found));
    }

    private Response newEntitlement(Request request) throws Exception {
        ObjectNode entitlement = (ObjectNode) request.json();
        if (entitlement.hasNonNull("id") && entitlements.get(entitlement.get("id").asText()) != null) {
            return Response.error(409, "An entitlement with id " + entitlement.get("id").asText() + " exists already.");
        }
        if (entitlement.path("name").asText("").isEmpty()) {
            return Response.error(400, "An entitlement needs a name.");
        }
        JsonNode organization = entitlement.path("organization");
        String tenant = organization.path("tenantRef").asText(tenant(request));
        String group = organization.path("subtenantRef").asText("");
        if (server.collection("/identity/api/tenants/" + tenant + "/subtenants").get(group) == null) {
            return Response.error(400, "No business group " + group + " in tenant " + tenant + ".");
        }
        if (!entitlement.hasNonNull("status")) {
            entitlement.put("status", "DRAFT");
        }
        return created(request, entitlements, entitlement);
    }

    private Response deleteEntitlement(Request request) {
        ObjectNode entitlement = entitlements.get(request.param(0));
        if (entitlement == null) {
            return Response.error(404, "No entitlement " + request.param(0) + ".");
        }
        if ("ACTIVE".equalsIgnoreCase(entitlement.path("status").asText())) {
            return Response.error(409, "The entitlement " + entitlement.path("name").asText()
                    + " is active; make it inactive or a draft before deleting it.");
        }
        entitlements.remove(request.param(0));
        return Response.empty(204);
    }

    // ---- approval policies

    private static void changed(Request request, ObjectNode policy) {
        String state = policy.path("state").asText();
        policy.put("stateName", state.isEmpty() ? "" : state.charAt(0) + state.substring(1).toLowerCase());
        policy.put("lastModified", Catalog.now());
        policy.put("lastModifiedBy", request.user.path("username").asText());
    }

    private Response newPolicy(Request request) throws Exception {
        ObjectNode policy = (ObjectNode) request.json();
        if (policy.path("name").asText("").isEmpty()) {
            return Response.error(400, "An approval policy needs a name.");
        }
        if (policy.hasNonNull("id") && policies.get(policy.get("id").asText()) != null) {
            return Response.error(409, "An approval policy with id " + policy.get("id").asText() + " exists already.");
        }
        if (!policy.hasNonNull("state")) {
            policy.put("state", "DRAFT");
        }
        policy.put("createdBy", request.user.path("username").asText());
        policy.put("createdDate", Catalog.now());
        policy.put("version", 1);
        changed(request, policy);
        return created(request, policies, policy);
    }

    private Response changePolicy(Request request) throws Exception {
        ObjectNode stored = policies.get(request.param(0));
        if (stored == null) {
            return Response.error(404, "No approval policy " + request.param(0) + ".");
        }
        if ("RETIRED".equals(stored.path("state").asText())) {
            return Response.error(409, "The approval policy " + stored.path("name").asText() + " is retired and cannot be changed.");
        }
        ObjectNode policy = (ObjectNode) request.json();
        policy.put("id", stored.path("id").asText());
        for (String kept : new String[] { "createdBy", "createdDate" }) {
            policy.set(kept, stored.get(kept));
        }
        policy.put("version", stored.path("version").asInt() + 1);
        changed(request, policy);
        policies.put(policy);
        return Response.ok(policy);
    }

    // ---- endpoint configuration

    /** Every item in one page: the endpoint configuration service's lists are not paged. */
    private Response all(List<ObjectNode> items) {
        return Response.ok(endpoints.pageOf(items, items.size(), Math.max(items.size(), 1), 0));
    }

    /** The IaaS server's endpoints, as endpoint configurations. */
    private List<ObjectNode> iaasEndpoints() {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode item : server.collection(WAPI_ENDPOINTS).find(null)) {
            ObjectNode endpoint = StubServer.JSON.createObjectNode();
            endpoint.put("id", item.path("Id").asText());
            endpoint.put("name", item.path("Name").asText());
            endpoint.put("description", item.path("Description").asText(null));
            endpoint.put("typeId", item.path("PlatformTypeName").asText(null));
            found.add(endpoint);
        }
        return found;
    }

    private List<ObjectNode> allEndpoints() {
        List<ObjectNode> all = new ArrayList<ObjectNode>(endpoints.find(null));
        Set<String> ids = new LinkedHashSet<String>();
        for (ObjectNode endpoint : all) {
            ids.add(endpoint.path("id").asText().toLowerCase());
        }
        for (ObjectNode endpoint : iaasEndpoints()) {
            if (ids.add(endpoint.path("id").asText().toLowerCase())) {
                all.add(endpoint);
            }
        }
        return all;
    }

    private Response endpoint(Request request) {
        for (ObjectNode endpoint : allEndpoints()) {
            if (endpoint.path("id").asText().equalsIgnoreCase(request.param(0))) {
                return Response.ok(endpoint);
            }
        }
        return Response.error(404, "No endpoint " + request.param(0) + ".");
    }

    private Response newEndpoint(Request request) throws Exception {
        ObjectNode endpoint = (ObjectNode) request.json();
        if (endpoint.path("name").asText("").isEmpty()) {
            return Response.error(400, "An endpoint needs a name.");
        }
        Collection associationTypes = server.collection(ASSOCIATION_TYPES);
        for (JsonNode association : endpoint.path("associations")) {
            String type = association.path("associationTypeInfoId").asText("");
            if (associationTypes.get(type) == null) {
                return Response.error(400, "The endpoint " + endpoint.path("name").asText()
                        + " has an association of unknown type " + type + ".");
            }
        }
        return created(request, endpoints, endpoint);
    }

    private Response deleteEndpoint(Request request) {
        if (endpoints.remove(request.param(0)) == null && server.collection(WAPI_ENDPOINTS).remove(request.param(0)) == null) {
            return Response.error(404, "No endpoint " + request.param(0) + ".");
        }
        return Response.empty(204);
    }
}

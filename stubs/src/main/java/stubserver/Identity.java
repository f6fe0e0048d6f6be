/*
 * Part of the stand-in server (not the real product): the users it was started with, the tokens
 * it hands out, and the component registry that lists its services.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Issues bearer tokens to the users in the server's data and keeps them in a static in-memory map
 * that nothing here ever clears. It also fills the component registry with endpoints on first use,
 * and check sets request.user for the handlers that run after it.
 */
public class Identity {
    private static final Map<String, JsonNode> tokens = new ConcurrentHashMap<String, JsonNode>();
    private static StubServer server;

    static void register(StubServer stubServer) {
        server = stubServer;
        server.route("POST", "/identity/api/tokens", request -> {
            JsonNode asked = request.json();
            JsonNode user = user(asked.path("username").asText(), asked.path("password").asText());
            if (user == null || !user.path("tenant").asText("vsphere.local").equalsIgnoreCase(asked.path("tenant").asText())) {
                return Response.error(401, "Invalid username or password.");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            ObjectNode answer = StubServer.JSON.createObjectNode();
            answer.put("id", token);
            answer.put("tenant", asked.path("tenant").asText());
            return Response.ok(answer);
        });
        server.route("GET", "/identity/api/about", request -> {
            ObjectNode about = StubServer.JSON.createObjectNode();
            about.put("productVersion", server.data().path("version").asText(""));
            return Response.ok(about);
        });
        server.route("HEAD", "/identity/api/tokens/([^/]+)", request -> tokens.containsKey(request.param(0))
                ? Response.empty(204) : Response.empty(404));
        server.route("GET", "/component-registry/endpoints/servicetype/([^/]+)", request -> {
            registry(request);
            return Response.ok(endpoints().page(request, endpoints().find("serviceTypeId eq '" + request.param(0) + "'")));
        });
    }

    /** The registry's endpoints: one a service, at the address the client used to reach this server. */
    private static Collection endpoints() {
        return server.collection("/component-registry/endpoints");
    }

    static synchronized void registry(Request request) {
        if (endpoints().find(null).isEmpty()) {
            for (RegistryCatalog service : RegistryCatalog.values()) {
                ObjectNode info = StubServer.JSON.createObjectNode();
                info.put("id", service.getServiceTypeId());
                info.put("name", service.getPath());
                info.put("serviceTypeId", service.getServiceTypeId());
                server.collection("/component-registry/services").put(info);
                ObjectNode endpoint = StubServer.JSON.createObjectNode();
                endpoint.put("id", UUID.nameUUIDFromBytes(service.name().getBytes(StandardCharsets.UTF_8)).toString());
                endpoint.put("url", request.base() + "/" + service.getPath());
                endpoint.put("serviceTypeId", service.getServiceTypeId());
                endpoint.putObject("endPointType").put("typeId", service.getDefaultEndPointTypeId());
                endpoints().put(endpoint);
            }
        }
    }

    /** The user with this name and password, or null. */
    public static JsonNode user(String username, String password) {
        for (JsonNode user : server.data().path("users")) {
            if (user.path("username").asText().equalsIgnoreCase(username) && user.path("password").asText().equals(password)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Refuses a request that does not prove its user: a bearer token handed out here, or for the
     * orchestrator, Basic authentication. The IaaS repository (NTLM on the real server) and the
     * token requests themselves are not checked.
     */
    static Response check(Request request) {
        if (request.path.startsWith("/identity/api/tokens") || request.path.startsWith("/Repository")) {
            return null;
        }
        if (request.path.startsWith("/component-registry")) {
            registry(request);
        }
        String authorization = request.header("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            request.user = tokens.get(authorization.substring("Bearer ".length()).trim());
        } else if (authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            request.user = pair.length == 2 ? user(pair[0], pair[1]) : null;
        }
        return request.user == null ? Response.error(401, "Not authenticated.") : null;
    }
}

/*
 * Part of the stand-in server (not the real product): the SRM server's REST API under /srm/api,
 * signed in with Basic authentication as one of the server's users (a wrong password is refused),
 * and the advanced designer's resources that the recovery commands read and update.
 *
 * Recovery plans and their protected machines come from the start-up JSON file:
 *   "srm": {"recoveryPlans": [{"name", "vms": [{"moRef", "name",
 *                              "recovery": {"moRef", "hostId"}}]}]}
 * where "recovery" says where the machine runs after the plan's recovery: its managed object
 * reference at the recovery site and the IaaS host (cluster) it runs on there.
 *   POST   /srm/api/sessions                         opens a session: {"id", "user"}
 *   DELETE /srm/api/sessions/{id}                    closes it
 *   GET    /srm/api/recoveryplans/{name}             the plan: {"name", "state", "vms": [{"moRef", "name"}]}
 *   POST   /srm/api/recoveryplans/{name}/recovery    runs the plan's recovery (what the operator
 *                                                    starts on the SRM server): its machines now
 *                                                    run at the recovery site, under their new
 *                                                    references; the IaaS server sees them there at
 *                                                    its next data collection of that host
 * A request that names a session (header X-SRM-Session) must name an open session of its user.
 *
 * Advanced designer resources ("collections": {"/advanced-designer-service/resourceUpdate":
 * [{"id", "vcoType", "vcoId"}]}):
 *   GET /advanced-designer-service/resourceUpdate/types/{vcoType}?$filter=...  (paged)
 *   PUT /advanced-designer-service/resourceUpdate/{id}  {"vcoId", "resourceData"}: both replaced
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class Srm {
    private static final String API = "/srm/api/";
    private static final String RESOURCES = "/advanced-designer-service/resourceUpdate";

    private final Map<String, ObjectNode> plans = new LinkedHashMap<String, ObjectNode>();
    /** Open sessions: id to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /**
     * Machines moved by a recovery that the IaaS server has not collected yet: the reference before
     * the recovery to the machine's "recovery" (new reference and host).
     */
    private final Map<String, JsonNode> moved = new ConcurrentHashMap<String, JsonNode>();

    static void register(StubServer server) {
        Srm srm = new Srm();
        OData.COLLECTORS.add(srm::collected);
        for (JsonNode plan : server.data().path("srm").path("recoveryPlans")) {
            ObjectNode copy = plan.deepCopy();
            copy.put("state", "Ready");
            srm.plans.put(plan.path("name").asText().toLowerCase(), copy);
        }
        server.route("POST", API + "sessions", request -> {
            String id = UUID.randomUUID().toString();
            srm.sessions.put(id, request.user.path("username").asText());
            ObjectNode session = StubServer.JSON.createObjectNode();
            session.put("id", id);
            session.put("user", request.user.path("username").asText());
            return Response.created(request, id, session);
        });
        server.route("DELETE", API + "sessions/([^/]+)", request -> {
            Response refused = srm.refused(request);
            if (refused != null) {
                return refused;
            }
            return srm.sessions.remove(request.param(0)) == null ? Response.error(404, "No session " + request.param(0))
                    : Response.empty(204);
        });
        server.route("GET", API + "recoveryplans/([^/]+)", request -> {
            Response refused = srm.refused(request);
            if (refused != null) {
                return refused;
            }
            ObjectNode plan = srm.plans.get(request.param(0).toLowerCase());
            if (plan == null) {
                return Response.error(404, "No recovery plan named " + request.param(0) + ".");
            }
            ObjectNode answer = plan.deepCopy();
            for (JsonNode vm : answer.path("vms")) {
                ((ObjectNode) vm).remove("recovery");
            }
            return Response.ok(answer);
        });
        server.route("POST", API + "recoveryplans/([^/]+)/recovery", srm::recover);
        server.route("GET", RESOURCES + "/types/([^/]+)", request -> {
            Collection resources = server.collection(RESOURCES);
            List<ObjectNode> found = new ArrayList<ObjectNode>();
            for (ObjectNode resource : resources.find(request.query.get("$filter"))) {
                if (resource.path("vcoType").asText().equals(request.param(0))) {
                    found.add(resource);
                }
            }
            return Response.ok(resources.page(request, found));
        });
        server.route("PUT", RESOURCES + "/([^/]+)", request -> {
            ObjectNode resource = server.collection(RESOURCES).get(request.param(0));
            if (resource == null) {
                return Response.error(404, "No resource " + request.param(0));
            }
            JsonNode update = request.json();
            resource.set("vcoId", update.path("vcoId"));
            resource.set("resourceData", update.path("resourceData"));
            return Response.ok(resource);
        });
    }

    /** Refuses a request that names a session that is not open for its user. */
    private Response refused(Request request) {
        String session = request.header("X-SRM-Session");
        if (session != null && !request.user.path("username").asText().equalsIgnoreCase(sessions.get(session))) {
            return Response.error(401, "The session " + session + " is not open.");
        }
        return null;
    }

    /** Runs the plan's recovery: its machines get their references at the recovery site. */
    private synchronized Response recover(Request request) {
        Response refused = refused(request);
        if (refused != null) {
            return refused;
        }
        ObjectNode plan = plans.get(request.param(0).toLowerCase());
        if (plan == null) {
            return Response.error(404, "No recovery plan named " + request.param(0) + ".");
        }
        if ("Recovered".equals(plan.path("state").asText())) {
            return Response.error(409, "The recovery plan " + plan.path("name").asText() + " is recovered already.");
        }
        for (JsonNode vm : plan.path("vms")) {
            JsonNode recovery = vm.path("recovery");
            if (recovery.has("moRef")) {
                moved.put(vm.path("moRef").asText(), recovery);
                ((ObjectNode) vm).put("moRef", recovery.path("moRef").asText());
            }
        }
        plan.put("state", "Recovered");
        ObjectNode answer = plan.deepCopy();
        for (JsonNode vm : answer.path("vms")) {
            ((ObjectNode) vm).remove("recovery");
        }
        return Response.ok(answer);
    }

    /**
     * The IaaS server's inventory data collection of a host: the machines recovered onto it get their
     * new reference and host (a machine's IaaS row keeps its ExternalReferenceId and HostID).
     */
    synchronized void collected(String hostId, Collection machines) {
        for (ObjectNode machine : machines.find(null)) {
            JsonNode recovery = moved.get(machine.path("ExternalReferenceId").asText());
            if (recovery != null && recovery.path("hostId").asText().equalsIgnoreCase(hostId)) {
                moved.remove(machine.path("ExternalReferenceId").asText());
                machine.put("ExternalReferenceId", recovery.path("moRef").asText());
                machine.put("HostID", hostId);
            }
        }
    }
}

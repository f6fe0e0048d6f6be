/*
 * Part of the stand-in server (not the real product): the orchestrator's REST API under /vco/api,
 * signed in with Basic authentication as one of the server's users. Its workflows (with their
 * input parameters and presentation) come from the start-up JSON file:
 *   "vco": {"workflows": [{"id", "name", "description", "version",
 *                          "input-parameters": [{"name", "type", "description"}],
 *                          "presentation": {"steps": [...]}}]}
 * Started executions are stored and can be read back. Nothing runs them: an execution is stored
 * as completed with the parameters it was given.
 */
package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Each register call clears the static maps and copies the start-up workflows into them, then
 * serves the workflow list, one workflow without its presentation, the presentation (an empty
 * steps list when there is none), and the starting and reading of executions. Executions are keyed
 * by workflow id plus execution id, so reading an execution under another workflow's path answers
 * 404.
 */
public class Vco {
    /** The API's root; the client may put two slashes after it. */
    private static final String API = "/vco/api/+";
    private static final String[] LIST_ATTRIBUTES = { "id", "name", "description", "version" };

    private static final Map<String, ObjectNode> workflows = new LinkedHashMap<String, ObjectNode>();
    private static final Map<String, ObjectNode> executions = new LinkedHashMap<String, ObjectNode>();

    static void register(StubServer server) {
        workflows.clear();
        executions.clear();
        for (JsonNode workflow : server.data().path("vco").path("workflows")) {
            workflows.put(workflow.path("id").asText(), (ObjectNode) workflow.deepCopy());
        }
        server.route("GET", API + "workflows", Vco::list);
        server.route("GET", API + "workflows/([^/]+)", request -> {
            ObjectNode workflow = workflows.get(request.param(0));
            if (workflow == null) {
                return notFound(request);
            }
            ObjectNode answer = workflow.deepCopy();
            answer.remove("presentation");
            answer.put("href", href(request, "workflows/" + request.param(0) + "/"));
            return Response.ok(answer);
        });
        server.route("GET", API + "workflows/([^/]+)/presentation", request -> {
            ObjectNode workflow = workflows.get(request.param(0));
            if (workflow == null) {
                return notFound(request);
            }
            JsonNode presentation = workflow.path("presentation");
            if (presentation.isMissingNode()) {
                presentation = StubServer.JSON.createObjectNode().set("steps", StubServer.JSON.createArrayNode());
            }
            return Response.ok(presentation);
        });
        server.route("POST", API + "workflows/([^/]+)/executions", Vco::start);
        server.route("GET", API + "workflows/([^/]+)/executions/([^/]+)", request -> {
            ObjectNode execution = execution(request);
            return execution == null ? notFound(request) : Response.ok(execution);
        });
        server.route("GET", API + "workflows/([^/]+)/executions/([^/]+)/state", request -> {
            ObjectNode execution = execution(request);
            if (execution == null) {
                return notFound(request);
            }
            ObjectNode state = StubServer.JSON.createObjectNode();
            state.put("value", execution.path("state").asText());
            return Response.ok(state);
        });
    }

    /** The workflows as links with attributes, from startIndex, at most maxResult of them. */
    private static Response list(Request request) {
        List<ObjectNode> all;
        synchronized (workflows) {
            all = new ArrayList<ObjectNode>(workflows.values());
        }
        int start = Integer.parseInt(request.query.getOrDefault("startIndex", "0"));
        int max = Integer.parseInt(request.query.getOrDefault("maxResult", String.valueOf(all.size())));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode links = answer.putArray("link");
        for (int i = Math.max(start, 0); i < all.size() && i < start + max; i++) {
            ObjectNode workflow = all.get(i);
            ObjectNode link = links.addObject();
            ArrayNode attributes = link.putArray("attributes");
            for (String name : LIST_ATTRIBUTES) {
                if (workflow.has(name)) {
                    attributes.addObject().put("name", name).put("value", workflow.get(name).asText());
                }
            }
            link.put("href", href(request, "workflows/" + workflow.path("id").asText() + "/"));
            link.put("rel", "down");
        }
        answer.put("total", all.size());
        return Response.ok(answer);
    }

    /** Stores an execution of the workflow with the parameters given: 202, its address in Location. */
    private static Response start(Request request) throws Exception {
        ObjectNode workflow = workflows.get(request.param(0));
        if (workflow == null) {
            return notFound(request);
        }
        JsonNode body = request.json();
        if (!body.path("parameters").isArray()) {
            return Response.error(400, "The body must be an object with a \"parameters\" array.");
        }
        String id = UUID.randomUUID().toString();
        String now = Instant.now().toString();
        String path = "workflows/" + request.param(0) + "/executions/" + id + "/";
        ObjectNode execution = StubServer.JSON.createObjectNode();
        execution.put("id", id);
        execution.put("name", workflow.path("name").asText());
        execution.put("state", "completed");
        execution.put("start-date", now);
        execution.put("end-date", now);
        execution.put("started-by", request.user.path("username").asText());
        execution.set("input-parameters", body.get("parameters"));
        execution.put("href", href(request, path));
        synchronized (executions) {
            executions.put(request.param(0) + "/" + id, execution);
        }
        Response response = Response.empty(202);
        response.headers.put("Location", href(request, path));
        return response;
    }

    private static ObjectNode execution(Request request) {
        synchronized (executions) {
            return executions.get(request.param(0) + "/" + request.param(1));
        }
    }

    private static String href(Request request, String path) {
        return request.base() + "/vco/api/" + path;
    }

    private static Response notFound(Request request) {
        return Response.error(404, "No resource at " + request.path);
    }
}

/*
 * Part of the stand-in server (not the real product): one in-memory collection of JSON items
 * with the generic REST routes: list (filtered, paged), create, read, replace, delete.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class Collection {
    final String path;
    private String idField;
    private boolean wapi;
    private final Map<String, ObjectNode> items = new LinkedHashMap<String, ObjectNode>();
    private Consumer<ObjectNode> onCreate = item -> {
    };

    Collection(String path, String idField) {
        this.path = path;
        this.idField = idField;
    }

    /** Items are keyed by this field (default "id"). */
    public Collection idField(String idField) {
        this.idField = idField;
        return this;
    }

    /** Lists as the IaaS WAPI does, {TotalCount, Limit, Items}, and keys by "Id". */
    public Collection wapi() {
        this.wapi = true;
        this.idField = "Id";
        return this;
    }

    /** Runs on each item before it is stored by a POST. */
    public Collection onCreate(Consumer<ObjectNode> onCreate) {
        this.onCreate = onCreate;
        return this;
    }

    public synchronized ObjectNode get(String id) {
        ObjectNode item = items.get(id);
        if (item == null) {
            for (Map.Entry<String, ObjectNode> entry : items.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(id)) {
                    return entry.getValue();
                }
            }
        }
        return item;
    }

    /** Stores the item under its id, giving it a new one where it has none. */
    public synchronized ObjectNode put(ObjectNode item) {
        if (!item.hasNonNull(idField) || item.get(idField).asText().isEmpty()) {
            item.put(idField, UUID.randomUUID().toString());
        }
        items.put(item.get(idField).asText(), item);
        return item;
    }

    public synchronized ObjectNode remove(String id) {
        ObjectNode item = get(id);
        if (item != null) {
            items.remove(item.get(idField).asText());
        }
        return item;
    }

    /** The items that the OData filter (null: all) selects. */
    public synchronized List<ObjectNode> find(String filter) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode item : items.values()) {
            if (filter == null || filter.isEmpty() || Filter.matches(filter, item)) {
                found.add(item);
            }
        }
        return found;
    }

    Response handle(Request request) throws Exception {
        String rest = request.path.substring(path.length());
        if (rest.isEmpty()) {
            if ("GET".equals(request.method)) {
                return Response.ok(page(request, find(request.query.get("$filter"))));
            }
            if ("POST".equals(request.method)) {
                ObjectNode item = (ObjectNode) request.json();
                onCreate.accept(item);
                put(item);
                return Response.created(request, item.get(idField).asText(), item);
            }
            return Response.error(405, request.method + " is not allowed on " + request.path);
        }
        String id = rest.substring(1);
        if (id.contains("/")) {
            return Response.error(404, "No resource at " + request.path);
        }
        ObjectNode item = get(id);
        if (item == null && !"PUT".equals(request.method)) {
            return Response.error(404, "No item " + id + " at " + path);
        }
        switch (request.method) {
        case "GET":
        case "HEAD":
            return Response.ok(item);
        case "PUT":
            ObjectNode replacement = (ObjectNode) request.json();
            replacement.put(idField, item == null ? id : item.get(idField).asText());
            put(replacement);
            return Response.ok(replacement);
        case "DELETE":
            remove(id);
            return Response.empty(204);
        default:
            return Response.error(405, request.method + " is not allowed on " + request.path);
        }
    }

    /** One page of the items, 1-based, as the request's page and limit (or $top and $skip) ask. */
    public JsonNode page(Request request, List<? extends JsonNode> all) {
        int limit = intParam(request, wapi ? "$top" : "limit", Integer.MAX_VALUE);
        int first;
        if (wapi) {
            first = intParam(request, "$skip", 0);
        } else {
            int page = intParam(request, "page", 1);
            first = (int) Math.min((long) (page - 1) * limit, all.size());
        }
        int last = (int) Math.min((long) first + limit, all.size());
        List<? extends JsonNode> content = all.subList(Math.min(first, all.size()), last);
        return pageOf(content, all.size(), limit, first);
    }

    JsonNode pageOf(List<? extends JsonNode> content, int total, int limit, int first) {
        ObjectNode page = StubServer.JSON.createObjectNode();
        if (wapi) {
            page.put("TotalCount", total);
            page.put("Limit", limit);
            page.putArray("Items").addAll(new ArrayList<JsonNode>(content));
            return page;
        }
        page.putArray("links");
        page.putArray("content").addAll(new ArrayList<JsonNode>(content));
        ObjectNode metadata = page.putObject("metadata");
        metadata.put("size", limit);
        metadata.put("totalElements", total);
        metadata.put("totalPages", total == 0 ? 0 : (total + (long) limit - 1) / limit);
        metadata.put("number", limit == 0 ? 1 : first / limit + 1);
        metadata.put("offset", first);
        return page;
    }

    private static int intParam(Request request, String name, int otherwise) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }
}

/*
 * Part of the stand-in server (not the real product): the content management service (content
 * items, content types, packages, their export as a zip and the import of such a zip) and the
 * import of advanced service items.
 *
 * A content item is kept with its data (YAML text) in the field "data". A package zip holds
 * "contents.json", the list of its items (with their dependencies) without their data, and each
 * item's data as "<contentTypeId>/<id>.yaml". Values of YAML keys that contain "password" are
 * secure: an export with secureValueOperation=BLANKOUT empties them.
 *
 * An advanced service zip holds one JSON file per item: {"id", "name", "type"} with type
 * ServiceBlueprint or ResourceAction.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

class Content {
    private static final String CMS = "/content-management-service/api";
    private static final String ASD = "/advanced-designer-service";
    private static final String[] CONTENT_TYPES = { "composite-blueprint", "property-definition", "property-group",
            "software-component", "xaas-blueprint", "xaas-bundle-content", "xaas-resource-action",
            "xaas-resource-mapping", "xaas-resource-type" };
    private static final String[] ASD_TYPES = { "ServiceBlueprint", "ResourceAction" };
    private static final Pattern SECURE_LINE = Pattern.compile("(?im)^(\\s*[\\w.-]*password[\\w.-]*\\s*:)[ \\t]*\\S.*$");
    private static final Pattern TOP_LEVEL = Pattern.compile("(?m)^(id|name|description):[ \\t]*(.*?)\\s*$");

    private static StubServer server;

    static void register(StubServer stubServer) {
        server = stubServer;
        for (String type : CONTENT_TYPES) {
            server.collection(CMS + "/contenttypes").put(StubServer.JSON.createObjectNode().put("id", type));
        }
        server.collection(CMS + "/contents");
        server.collection(CMS + "/packages");

        server.route("GET", CMS + "/contents/([^/]+)/data", Content::data);
        server.route("POST", CMS + "/contents", Content::upload);
        server.route("POST", CMS + "/packages", request -> savePackage(request, null));
        server.route("PUT", CMS + "/packages/([^/]+)", request -> savePackage(request, request.param(0)));
        server.route("GET", CMS + "/packages/([^/]+)/contents", Content::packageContents);
        server.route("GET", CMS + "/packages/([^/]+)/validate", Content::validateExport);
        server.route("GET", CMS + "/packages/([^/]+)/zip", Content::exportZip);
        server.route("POST", CMS + "/packages/validate", request -> importZip(request, true));
        server.route("POST", CMS + "/packages/import", request -> importZip(request, false));

        server.route("POST", ASD + "/content/validation", request -> Response.ok(validateAsd(request)));
        server.route("POST", ASD + "/content", Content::importAsd);
    }

    private static Collection contents() {
        return server.collection(CMS + "/contents");
    }

    private static Collection packages() {
        return server.collection(CMS + "/packages");
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    /** The item's data; secure values emptied unless DECRYPT is asked for. */
    private static Response data(Request request) {
        ObjectNode item = contents().get(request.param(0));
        if (item == null) {
            return Response.error(404, "No content with id " + request.param(0));
        }
        String data = secure(item.path("data").asText(), request.query.get("secureValueOperation"));
        return new Response(200, data.getBytes(StandardCharsets.UTF_8), "application/yaml");
    }

    private static String secure(String data, String secureValueOperation) {
        return "DECRYPT".equals(secureValueOperation) ? data : SECURE_LINE.matcher(data).replaceAll("$1 ''");
    }

    /** One item of the given type from a YAML file: stored, or the stored one of that id replaced. */
    private static Response upload(Request request) throws IOException {
        Map<String, Part> parts = parts(request);
        Part file = parts.get("file");
        String typeId = parts.containsKey("contentTypeId") ? parts.get("contentTypeId").text() : null;
        if (file == null) {
            return Response.error(400, "The request has no file.");
        }
        String data = file.text();
        Map<String, String> fields = topLevel(data);
        String contentId = fields.containsKey("id") ? fields.get("id") : baseName(file.filename);
        ObjectNode result = result(contentId, fields.get("name"), typeId);
        if (!isContentType(typeId)) {
            return Response.ok(failed(result, "Unknown content type " + typeId + "."));
        }
        if (data.trim().isEmpty()) {
            return Response.ok(failed(result, "The file is empty."));
        }
        ObjectNode item = find(contentId, typeId);
        if (item == null) {
            item = StubServer.JSON.createObjectNode();
            item.put("contentId", contentId);
            item.put("contentTypeId", typeId);
            item.put("tenantId", request.user.path("tenant").asText(null));
            item.put("createdDate", now());
            result.withArray("messages").add("Created.");
        } else {
            result.withArray("messages").add("Replaced the stored content " + item.path("id").asText() + ".");
        }
        item.put("name", fields.containsKey("name") ? fields.get("name") : contentId);
        if (fields.containsKey("description")) {
            item.put("description", fields.get("description"));
        }
        item.put("data", data);
        item.put("lastUpdated", now());
        contents().put(item);
        result.put("operationStatus", "SUCCESS");
        return Response.ok(result);
    }

    /** Creates (id null) or replaces a package; its contents must be stored items. */
    private static Response savePackage(Request request, String id) throws IOException {
        ObjectNode pkg = (ObjectNode) request.json();
        if (id != null && packages().get(id) == null) {
            return Response.error(404, "No package with id " + id);
        }
        if (pkg.path("name").asText("").trim().isEmpty()) {
            return Response.error(400, "A package needs a name.");
        }
        for (JsonNode contentId : pkg.withArray("contents")) {
            if (contents().get(contentId.asText()) == null) {
                return Response.error(400, "No content with id " + contentId.asText());
            }
        }
        if (id == null) {
            pkg.remove("id");
            pkg.put("tenantId", request.user.path("tenant").asText(null));
            packages().put(pkg);
            return Response.created(request, pkg.get("id").asText(), pkg);
        }
        pkg.put("id", packages().get(id).get("id").asText());
        packages().put(pkg);
        return Response.ok(pkg);
    }

    private static Response packageContents(Request request) {
        ObjectNode pkg = packages().get(request.param(0));
        if (pkg == null) {
            return Response.error(404, "No package with id " + request.param(0));
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonNode id : pkg.withArray("contents")) {
            ids.add(id.asText());
        }
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode item : contents().find(request.query.get("$filter"))) {
            if (ids.contains(item.path("id").asText())) {
                found.add(item);
            }
        }
        return Response.ok(contents().page(request, found));
    }

    /**
     * The items an export of the package holds: its contents and, through their dependencies,
     * everything they need. A missing item fails the export; a missing dependency is left out
     * with a warning.
     */
    private static ObjectNode exportCheck(ObjectNode pkg, List<ObjectNode> items) {
        ObjectNode info = operation("EXPORT_DRY_RUN");
        Set<String> seen = new LinkedHashSet<String>();
        List<String> queue = new ArrayList<String>();
        for (JsonNode id : pkg.withArray("contents")) {
            queue.add(id.asText());
        }
        int listed = queue.size();
        for (int i = 0; i < queue.size(); i++) {
            String id = queue.get(i);
            if (!seen.add(id)) {
                continue;
            }
            ObjectNode item = contents().get(id);
            if (item == null) {
                ObjectNode result = result(id, null, null);
                if (i < listed) {
                    failed(result, "No content with id " + id + ".");
                } else {
                    result.put("operationStatus", "WARNING");
                    result.withArray("messages").add("The dependency " + id + " is missing and is left out.");
                }
                info.withArray("operationResults").add(result);
                continue;
            }
            items.add(item);
            ObjectNode result = result(item.path("contentId").asText(), item.path("name").asText(null),
                    item.path("contentTypeId").asText());
            result.put("operationStatus", "SUCCESS");
            info.withArray("operationResults").add(result);
            for (JsonNode dependency : item.withArray("dependencies")) {
                queue.add(dependency.asText());
            }
        }
        return overall(info);
    }

    private static Response validateExport(Request request) {
        ObjectNode pkg = packages().get(request.param(0));
        if (pkg == null) {
            return Response.error(404, "No package with id " + request.param(0));
        }
        return Response.ok(exportCheck(pkg, new ArrayList<ObjectNode>()));
    }

    private static Response exportZip(Request request) throws IOException {
        ObjectNode pkg = packages().get(request.param(0));
        if (pkg == null) {
            return Response.error(404, "No package with id " + request.param(0));
        }
        List<ObjectNode> items = new ArrayList<ObjectNode>();
        ObjectNode check = exportCheck(pkg, items);
        if ("FAILED".equals(check.path("operationStatus").asText())) {
            return Response.error(400, "The package cannot be exported: some of its content does not exist.");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ArrayNode manifest = StubServer.JSON.createArrayNode();
            for (ObjectNode item : items) {
                ObjectNode entry = item.deepCopy();
                entry.remove("data");
                manifest.add(entry);
                zip.putNextEntry(new ZipEntry(dataEntry(item)));
                zip.write(secure(item.path("data").asText(), request.query.get("secureValueOperation"))
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("contents.json"));
            zip.write(StubServer.JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(manifest));
            zip.closeEntry();
        }
        return new Response(200, bytes.toByteArray(), "application/zip");
    }

    private static String dataEntry(JsonNode item) {
        return item.path("contentTypeId").asText() + "/" + item.path("id").asText() + ".yaml";
    }

    /**
     * Checks (dry run) or imports each item of a package zip. An item whose contentId and type
     * are stored already is overwritten (a warning) or skipped (the stored one is kept), as the
     * resolution mode says; an item without data or of an unknown type fails. The others are
     * stored, even when some fail.
     */
    private static Response importZip(Request request, boolean dryRun) throws IOException {
        String mode = request.query.get("resolutionMode");
        if (!"OVERWRITE".equals(mode) && !"SKIP".equals(mode)) {
            return Response.error(400, "Unknown resolution mode " + mode + ".");
        }
        Part file = parts(request).get("file");
        Map<String, byte[]> entries = file == null ? null : unzip(file.bytes);
        if (entries == null || !entries.containsKey("contents.json")) {
            return Response.error(400, "The file is not a content package.");
        }
        JsonNode manifest = StubServer.JSON.readTree(entries.get("contents.json"));
        ObjectNode info = operation(dryRun ? "IMPORT_DRY_RUN" : "IMPORT");
        Map<String, String> ids = new LinkedHashMap<String, String>();
        List<ObjectNode> stored = new ArrayList<ObjectNode>();
        for (JsonNode entry : manifest) {
            String contentId = entry.path("contentId").asText(null);
            String typeId = entry.path("contentTypeId").asText(null);
            ObjectNode result = result(contentId, entry.path("name").asText(null), typeId);
            info.withArray("operationResults").add(result);
            byte[] data = entries.get(dataEntry(entry));
            if (contentId == null || !isContentType(typeId)) {
                failed(result, "Unknown content type " + typeId + ", or no contentId.");
                continue;
            }
            if (data == null) {
                failed(result, "The package has no data for " + contentId + ".");
                continue;
            }
            ObjectNode existing = find(contentId, typeId);
            ObjectNode item;
            if (existing == null) {
                item = ((ObjectNode) entry).deepCopy();
                if (contents().get(item.path("id").asText()) != null) {
                    item.remove("id");
                }
                item.put("tenantId", request.user.path("tenant").asText(null));
                item.put("createdDate", now());
                result.put("operationStatus", "SUCCESS");
            } else if ("SKIP".equals(mode)) {
                ids.put(entry.path("id").asText(), existing.path("id").asText());
                result.put("operationStatus", "SUCCESS");
                result.withArray("messages").add("The stored content " + existing.path("id").asText() + " is kept.");
                continue;
            } else {
                item = existing.deepCopy();
                item.put("name", entry.path("name").asText(null));
                item.set("description", entry.path("description"));
                result.put("operationStatus", "WARNING");
                result.withArray("messages").add("The stored content " + existing.path("id").asText()
                        + (dryRun ? " will be overwritten." : " was overwritten."));
            }
            item.set("dependencies", entry.path("dependencies").isArray() ? entry.get("dependencies").deepCopy()
                    : StubServer.JSON.createArrayNode());
            item.put("data", new String(data, StandardCharsets.UTF_8));
            item.put("lastUpdated", now());
            if (!item.hasNonNull("id")) {
                item.put("id", UUID.randomUUID().toString());
            }
            ids.put(entry.path("id").asText(), item.get("id").asText());
            stored.add(item);
        }
        if (!dryRun) {
            for (ObjectNode item : stored) {
                ArrayNode dependencies = StubServer.JSON.createArrayNode();
                for (JsonNode dependency : item.withArray("dependencies")) {
                    String id = ids.get(dependency.asText());
                    dependencies.add(id != null ? id : dependency.asText());
                }
                item.set("dependencies", dependencies);
                contents().put(item);
            }
        }
        return Response.ok(overall(info));
    }

    /** The advanced service items of the zip in the request, each checked: {status, data}. */
    private static ObjectNode validateAsd(Request request) throws IOException {
        return validateAsd(request, new ArrayList<ObjectNode>());
    }

    private static ObjectNode validateAsd(Request request, List<ObjectNode> items) throws IOException {
        ObjectNode info = StubServer.JSON.createObjectNode();
        ArrayNode data = info.putArray("data");
        Part file = parts(request).get("file");
        Map<String, byte[]> entries = file == null ? null : unzip(file.bytes);
        if (entries == null || entries.isEmpty()) {
            asdEntry(data, "ERROR", null, file == null ? null : file.filename, "asd.import.not.package",
                    "The file is not an advanced service package.");
        } else {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ObjectNode item;
                try {
                    item = (ObjectNode) StubServer.JSON.readTree(entry.getValue());
                } catch (IOException | ClassCastException e) {
                    asdEntry(data, "ERROR", null, entry.getKey(), "asd.import.not.json", "The entry is not a JSON object.");
                    continue;
                }
                String name = item.path("name").asText("");
                String type = item.path("type").asText("");
                if (name.trim().isEmpty()) {
                    asdEntry(data, "ERROR", item.path("id").asText(null), entry.getKey(), "asd.import.no.name",
                            "The item has no name.");
                } else if (!Arrays.asList(ASD_TYPES).contains(type)) {
                    asdEntry(data, "ERROR", item.path("id").asText(null), name, "asd.import.unknown.type",
                            "Unknown item type " + type + ".");
                } else if (item.hasNonNull("id") && asdItems().get(item.get("id").asText()) != null) {
                    asdEntry(data, "WARNING", item.get("id").asText(), name, "asd.import.replaces",
                            "The stored item will be replaced.");
                    items.add(item);
                } else {
                    asdEntry(data, "INFO", item.path("id").asText(null), name, "asd.import.new", "The item will be imported.");
                    items.add(item);
                }
            }
        }
        boolean invalid = false;
        for (JsonNode entry : data) {
            invalid |= "ERROR".equals(entry.path("logLevel").asText());
        }
        info.put("status", invalid ? "INVALID" : "VALID");
        return info;
    }

    private static Collection asdItems() {
        return server.collection(ASD + "/api/items");
    }

    private static void asdEntry(ArrayNode data, String level, String id, String name, String key, String message) {
        ObjectNode entry = data.addObject();
        entry.put("logLevel", level);
        entry.put("entityId", id);
        entry.put("entityName", name);
        entry.put("messageKey", key);
        entry.put("message", message);
    }

    /** Stores the items of a valid advanced service zip; an invalid one is refused whole. */
    private static Response importAsd(Request request) throws IOException {
        List<ObjectNode> items = new ArrayList<ObjectNode>();
        ObjectNode info = validateAsd(request, items);
        if ("INVALID".equals(info.path("status").asText())) {
            return Response.error(400, "The advanced service package is not valid.");
        }
        for (ObjectNode item : items) {
            item.put("tenantId", request.user.path("tenant").asText(null));
            asdItems().put(item);
        }
        info.remove("status");
        info.put("importStatus", "SUCCESSFUL");
        return Response.json(201, info);
    }

    private static boolean isContentType(String typeId) {
        return typeId != null && server.collection(CMS + "/contenttypes").get(typeId) != null;
    }

    private static ObjectNode find(String contentId, String typeId) {
        for (ObjectNode item : contents().find(null)) {
            if (contentId.equals(item.path("contentId").asText()) && typeId.equals(item.path("contentTypeId").asText())) {
                return item;
            }
        }
        return null;
    }

    private static ObjectNode operation(String type) {
        ObjectNode info = StubServer.JSON.createObjectNode();
        info.put("operationType", type);
        info.putArray("operationResults");
        return info;
    }

    /** The worst status of the results becomes the operation's. */
    private static ObjectNode overall(ObjectNode info) {
        String status = "SUCCESS";
        for (JsonNode result : info.withArray("operationResults")) {
            String one = result.path("operationStatus").asText();
            if ("FAILED".equals(one) || ("WARNING".equals(one) && "SUCCESS".equals(status))) {
                status = one;
            }
        }
        info.put("operationStatus", status);
        return info;
    }

    private static ObjectNode result(String contentId, String name, String typeId) {
        ObjectNode result = StubServer.JSON.createObjectNode();
        result.put("contentId", contentId);
        result.put("contentName", name);
        result.put("contentTypeId", typeId);
        result.putArray("messages");
        result.putArray("operationErrors");
        return result;
    }

    private static ObjectNode failed(ObjectNode result, String error) {
        result.put("operationStatus", "FAILED");
        result.withArray("operationErrors").add(error);
        return result;
    }

    private static Map<String, String> topLevel(String yaml) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher matcher = TOP_LEVEL.matcher(yaml);
        while (matcher.find()) {
            if (!fields.containsKey(matcher.group(1))) {
                fields.put(matcher.group(1), matcher.group(2).replaceAll("^(['\"])(.*)\\1$", "$2"));
            }
        }
        return fields;
    }

    private static String baseName(String filename) {
        String name = filename == null ? "content" : filename.replaceAll(".*[/\\\\]", "");
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The files of a zip, by name (folders left out); null if the bytes are not a zip. */
    private static Map<String, byte[]> unzip(byte[] bytes) {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), StubServer.read(zip));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return entries.isEmpty() && bytes.length > 0 && !isEmptyZip(bytes) ? null : entries;
    }

    private static boolean isEmptyZip(byte[] bytes) {
        return bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 5 && bytes[3] == 6;
    }

    /** One part of a multipart/form-data request. */
    private static class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Part> parts(Request request) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = request.header("Content-Type");
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] boundary = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part part = new Part();
                part.filename = filename.find() ? filename.group(1) : null;
                int contentStart = headersEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2);
                part.bytes = Arrays.copyOfRange(body, contentStart, contentEnd);
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer: for (int i = Math.max(from, 0); i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

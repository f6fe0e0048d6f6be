/*
 * Stand-in server (not the real product): answers, over HTTPS on one loopback address, for the
 * automation server, its IaaS server, the orchestrator and the recovery server, so that the
 * shell's commands can run here. Data lives in memory; what no command creates comes from the
 * JSON file given at start. Started with:
 *   java -cp target/cloudclient.jar stubserver.StubServer --data stubs/data [--address 127.0.0.1] [--port 443]
 * where --data names a JSON file, or a folder whose JSON files are merged.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {
    public static final ObjectMapper JSON = new ObjectMapper();

    /** What a route answers for one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, Collection> collections = new LinkedHashMap<String, Collection>();
    private final JsonNode data;
    private HttpsServer server;

    public StubServer(JsonNode data) {
        this.data = data;
        Identity.register(this);
        Areas.register(this);
        // initial data of the collections: {"collections": {"/path": [items]}}
        JsonNode initial = data.path("collections");
        for (java.util.Iterator<String> paths = initial.fieldNames(); paths.hasNext();) {
            String path = paths.next();
            Collection collection = collection(path);
            for (JsonNode item : initial.get(path)) {
                collection.put((ObjectNode) item.deepCopy());
            }
        }
    }

    /** The start-up data. */
    public JsonNode data() {
        return data;
    }

    /** Answers method on paths that match the regular expression; groups become path parameters. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    /** A collection at this path (made on first use), answered with the generic REST routes. */
    public Collection collection(String path) {
        Collection collection = collections.get(path);
        if (collection == null) {
            collection = new Collection(path, "id");
            collections.put(path, collection);
        }
        return collection;
    }

    public void start(String address, int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(address, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(address)));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A key pair and self-signed certificate (for localhost and the address) made with the JDK's keytool at each start. */
    private static SSLContext sslContext(String address) throws Exception {
        File keyStore = File.createTempFile("stubserver", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost", "-ext",
                "SAN=dns:localhost,ip:127.0.0.1,ip:" + address, "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", "stubserver", "-keypass", "stubserver").redirectErrorStream(true).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "stubserver".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "stubserver".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            response = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (response.body == null) {
            exchange.sendResponseHeaders(response.status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    Response dispatch(Request request) throws Exception {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(request.path);
            if (route.method.equals(request.method) && matcher.matches()) {
                for (int group = 1; group <= matcher.groupCount(); group++) {
                    request.params.add(matcher.group(group));
                }
                Response refused = Identity.check(request);
                return refused != null ? refused : route.handler.handle(request);
            }
        }
        // generic routes of the collections, the longest path first
        Collection found = null;
        for (Collection collection : collections.values()) {
            if ((request.path.equals(collection.path) || request.path.startsWith(collection.path + "/"))
                    && (found == null || collection.path.length() > found.path.length())) {
                found = collection;
            }
        }
        if (found == null) {
            return Response.error(404, "No resource at " + request.path);
        }
        Response refused = Identity.check(request);
        return refused != null ? refused : found.handle(request);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** One request: method, path, query, body, path parameters and the signed-in user. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final byte[] body;
        public final List<String> params = new ArrayList<String>();
        public final HttpExchange exchange;
        /** The user the request's token or password belongs to. */
        public JsonNode user;

        Request(HttpExchange exchange, byte[] body) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            this.path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").replaceAll("/+$", "");
            this.body = body;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                    query.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }

        public String param(int index) {
            return params.get(index);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonNode json() throws IOException {
            return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
        }

        /** The scheme, host and port the client used to reach this server. */
        public String base() {
            return "https://" + header("Host");
        }
    }

    /** One answer. */
    public static class Response {
        public final int status;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(int status, Object value) {
            try {
                return new Response(status, JSON.writeValueAsBytes(value), "application/json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static Response ok(Object value) {
            return json(200, value);
        }

        public static Response empty(int status) {
            return new Response(status, null, null);
        }

        /** Created, with the new item's address in Location. */
        public static Response created(Request request, String id, Object value) {
            Response response = json(201, value);
            response.headers.put("Location", request.base() + request.path + "/" + id);
            return response;
        }

        /** The error form the server's clients read: {errors: [{code, message, systemMessage}]}. */
        public static Response error(int status, String message) {
            ObjectNode body = JSON.createObjectNode();
            ObjectNode error = body.putArray("errors").addObject();
            error.put("code", status);
            error.put("message", message);
            error.put("systemMessage", message);
            return json(status, body);
        }
    }

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1";
        int port = 443;
        JsonNode data = JSON.createObjectNode();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--address".equals(args[i])) {
                address = args[i + 1];
            } else if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                data = readData(new File(args[i + 1]));
            }
        }
        new StubServer(data).start(address, port);
        System.out.println("Stand-in server listening on https://" + address + ":" + port + " (Ctrl-C stops it)");
    }

    /** The JSON file, or the JSON files of the folder merged: objects field by field, arrays joined. */
    public static JsonNode readData(File path) throws IOException {
        if (!path.isDirectory()) {
            return JSON.readTree(path);
        }
        ObjectNode data = JSON.createObjectNode();
        File[] files = path.listFiles((folder, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File file : files) {
            merge(data, (ObjectNode) JSON.readTree(file));
        }
        return data;
    }

    private static void merge(ObjectNode into, ObjectNode from) {
        for (java.util.Iterator<Map.Entry<String, JsonNode>> fields = from.fields(); fields.hasNext();) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode existing = into.get(field.getKey());
            if (existing instanceof ObjectNode && field.getValue() instanceof ObjectNode) {
                merge((ObjectNode) existing, (ObjectNode) field.getValue());
            } else if (existing != null && existing.isArray() && field.getValue().isArray()) {
                ((com.fasterxml.jackson.databind.node.ArrayNode) existing).addAll((com.fasterxml.jackson.databind.node.ArrayNode) field.getValue());
            } else {
                into.set(field.getKey(), field.getValue());
            }
        }
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

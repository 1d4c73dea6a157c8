// Stand-in for the IDM document service and its ION API sign-in (a host that can't be had here):
// a small HTTP server (JDK HttpServer) that keeps entities and items in memory, for the client in
// com.infor.daf.icp.
package stubs.idm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.LoopbackServer;

/**
 * Listens on 127.0.0.1. Sign-in: POST /&lt;tenant&gt;/as/token.oauth2 (form, password grant with
 * this server's client and service-account keys) gives a bearer token. IDM calls under
 * /&lt;tenant&gt;/IDM (JSON, bearer token):
 * <ul>
 * <li>GET  /api/datamodel/entities: {entities:[{name, desc, attrs:[{name}]}]}</li>
 * <li>POST /api/items/search {query: "/Entity[@Attr = \"value\"]"}: {items:[item]}; RESOURCENAME
 * matches a resource's file name</li>
 * <li>POST /api/items item: adds it (entity and attributes must be defined)</li>
 * <li>POST /api/items/&lt;pid&gt;/checkout, PUT /api/items/&lt;pid&gt; item (checked out only),
 * POST /api/items/&lt;pid&gt;/checkin (next version), POST /api/items/&lt;pid&gt;/undocheckout</li>
 * <li>GET  /api/items/&lt;pid&gt;/resource?name=&lt;resource name&gt;: the file</li>
 * </ul>
 * An item is {pid, entity, id, version, checkedOut, attrs:{name:value}, resources:[{name, filename,
 * url}]}; a resource sent with base64 replaces the stored file, one without keeps it. Errors answer
 * {error}.
 */
public class IdmServer extends LoopbackServer {

    private static final Pattern QUERY = Pattern.compile("^\\s*/([^\\[\\s]+)\\s*\\[\\s*@(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*\\]\\s*$");

    private final String tenant = "TENANT_TST";
    private final String clientId = "client-" + UUID.randomUUID();
    private final String clientSecret = UUID.randomUUID().toString();
    private final String accessKey = "saak-" + UUID.randomUUID();
    private final String secretKey = UUID.randomUUID().toString();
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, ObjectNode> entities = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private int counter = 0;

    private static class Item {
        String pid;
        String entity;
        String id;
        int version = 1;
        boolean checkedOut;
        Map<String, String> attrs = new LinkedHashMap<>();
        Map<String, String> filenames = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
    }

    public IdmServer(int port) throws IOException {
        super(port);
    }

    /**
     * Defines an entity with the names of its attributes.
     */
    public synchronized void addEntity(String name, String description, String... attributes) {
        ObjectNode entity = JSON.createObjectNode().put("name", name).put("desc", description);
        ArrayNode attrs = entity.putArray("attrs");
        for (String attribute : attributes) {
            attrs.addObject().put("name", attribute);
        }
        entities.put(name, entity);
    }

    /**
     * Writes the .ionapi key file that signs in to this server.
     */
    public void writeKeyFile(Path path) throws IOException {
        String base = "http://127.0.0.1:" + getPort();
        ObjectNode key = JSON.createObjectNode().put("ti", tenant).put("cn", "stand-in").put("ci", clientId)
                .put("cs", clientSecret).put("iu", base).put("pu", base + "/" + tenant + "/as/")
                .put("oa", "authorization.oauth2").put("ot", "token.oauth2").put("or", "revoke_token.oauth2")
                .put("saak", accessKey).put("sask", secretKey);
        Files.writeString(path, JSON.writerWithDefaultPrettyPrinter().writeValueAsString(key));
    }

    /**
     * The items stored, as their JSON form.
     */
    public synchronized List<JsonNode> getItems() {
        List<JsonNode> list = new ArrayList<>();
        for (Item item : items.values()) {
            list.add(toJson(item));
        }
        return list;
    }

    public synchronized byte[] getFile(String pid, String resourceName) {
        Item item = items.get(pid);
        return item == null ? null : item.files.get(resourceName);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/" + tenant + "/as/token.oauth2")) {
                token(ex);
                return;
            }
            String prefix = "/" + tenant + "/IDM";
            if (!path.startsWith(prefix + "/")) {
                answer(ex, 404, error("No such path " + path));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                answer(ex, 401, error("Not signed in"));
                return;
            }
            String[] parts = path.substring(prefix.length()).split("/");
            JsonNode body = readBody(ex);
            if (method.equals("GET") && path.endsWith("/api/datamodel/entities")) {
                ObjectNode out = JSON.createObjectNode();
                out.putArray("entities").addAll(new ArrayList<>(entities.values()));
                answer(ex, 200, out);
            } else if (method.equals("POST") && path.endsWith("/api/items/search")) {
                search(ex, body);
            } else if (method.equals("POST") && parts.length == 3 && parts[2].equals("items")) {
                add(ex, body);
            } else if (parts.length >= 4 && parts[2].equals("items")) {
                Item item = items.get(URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
                if (item == null) {
                    answer(ex, 404, error("No item " + parts[3]));
                } else if (parts.length == 5 && parts[4].equals("resource") && method.equals("GET")) {
                    resource(ex, item);
                } else if (parts.length == 5 && parts[4].equals("checkout") && method.equals("POST")) {
                    if (item.checkedOut) {
                        answer(ex, 409, error("Item " + item.pid + " is already checked out"));
                        return;
                    }
                    item.checkedOut = true;
                    answer(ex, 200, toJson(item));
                } else if (parts.length == 5 && parts[4].equals("checkin") && method.equals("POST")) {
                    if (!item.checkedOut) {
                        answer(ex, 409, error("Item " + item.pid + " is not checked out"));
                        return;
                    }
                    item.checkedOut = false;
                    item.version++;
                    answer(ex, 200, toJson(item));
                } else if (parts.length == 5 && parts[4].equals("undocheckout") && method.equals("POST")) {
                    item.checkedOut = false;
                    answer(ex, 200, toJson(item));
                } else if (parts.length == 4 && method.equals("PUT")) {
                    if (!item.checkedOut) {
                        answer(ex, 409, error("Item " + item.pid + " must be checked out to be updated"));
                        return;
                    }
                    String problem = fill(item, body);
                    answer(ex, problem == null ? 200 : 400, problem == null ? toJson(item) : error(problem));
                } else {
                    answer(ex, 405, error(method + " " + path + " is not supported"));
                }
            } else {
                answer(ex, 404, error("No such call " + method + " " + path));
            }
        } catch (RuntimeException e) {
            answer(ex, 500, error(String.valueOf(e)));
        }
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"password".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id"))
                || !clientSecret.equals(form.get("client_secret")) || !accessKey.equals(form.get("username"))
                || !secretKey.equals(form.get("password"))) {
            answer(ex, 401, JSON.createObjectNode().put("error", "invalid_grant"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(ex, 200, JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer")
                .put("expires_in", 7200));
    }

    private void search(HttpExchange ex, JsonNode body) throws IOException {
        Matcher m = QUERY.matcher(body == null ? "" : body.path("query").asText());
        if (!m.matches()) {
            answer(ex, 400, error("Query not understood: " + (body == null ? "" : body.path("query").asText())));
            return;
        }
        ObjectNode out = JSON.createObjectNode();
        ArrayNode found = out.putArray("items");
        for (Item item : items.values()) {
            boolean match = m.group(2).equals("RESOURCENAME") ? item.filenames.containsValue(m.group(3))
                    : m.group(3).equals(item.attrs.get(m.group(2)));
            if (item.entity.equals(m.group(1)) && match) {
                found.add(toJson(item));
            }
        }
        answer(ex, 200, out);
    }

    private void add(HttpExchange ex, JsonNode body) throws IOException {
        Item item = new Item();
        item.entity = body == null ? "" : body.path("entity").asText();
        if (!entities.containsKey(item.entity)) {
            answer(ex, 404, error("No entity " + item.entity));
            return;
        }
        item.id = body.path("id").asText(null);
        item.pid = item.entity + "-" + (++counter) + "-LATEST";
        String problem = fill(item, body);
        if (problem != null) {
            answer(ex, 400, error(problem));
            return;
        }
        items.put(item.pid, item);
        answer(ex, 201, toJson(item));
    }

    /**
     * Takes the attributes and resources of body; returns the problem, or null.
     */
    private String fill(Item item, JsonNode body) {
        List<String> defined = new ArrayList<>();
        for (JsonNode attr : entities.get(item.entity).path("attrs")) {
            defined.add(attr.path("name").asText());
        }
        Map<String, String> attrs = new LinkedHashMap<>(item.attrs);
        for (Map.Entry<String, JsonNode> attr : (Iterable<Map.Entry<String, JsonNode>>) () -> body.path("attrs").fields()) {
            if (!defined.contains(attr.getKey())) {
                return "Attribute " + attr.getKey() + " is not defined for entity " + item.entity;
            }
            attrs.put(attr.getKey(), attr.getValue().asText());
        }
        Map<String, String> filenames = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        for (JsonNode r : body.path("resources")) {
            String name = r.path("name").asText("");
            filenames.put(name, r.path("filename").asText());
            if (r.hasNonNull("base64")) {
                files.put(name, Base64.getDecoder().decode(r.path("base64").asText()));
            } else if (item.files.containsKey(name)) {
                files.put(name, item.files.get(name));
            } else {
                return "Resource " + name + " has no file";
            }
        }
        item.attrs = attrs;
        item.filenames = filenames;
        item.files = files;
        return null;
    }

    private void resource(HttpExchange ex, Item item) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("name=")
                ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        byte[] file = item.files.get(name);
        if (file == null) {
            answer(ex, 404, error("No resource " + name));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(file);
        }
    }

    private ObjectNode toJson(Item item) {
        ObjectNode out = JSON.createObjectNode().put("pid", item.pid).put("entity", item.entity).put("id", item.id)
                .put("version", item.version).put("checkedOut", item.checkedOut);
        ObjectNode attrs = out.putObject("attrs");
        item.attrs.forEach(attrs::put);
        ArrayNode res = out.putArray("resources");
        String base = "http://127.0.0.1:" + getPort() + "/" + tenant + "/IDM/api/items/"
                + URLEncoder.encode(item.pid, StandardCharsets.UTF_8) + "/resource?name=";
        item.filenames.forEach((name, filename) -> res.addObject().put("name", name).put("filename", filename)
                .put("url", base + URLEncoder.encode(name, StandardCharsets.UTF_8)));
        return out;
    }

    private static JsonNode readBody(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        return bytes.length == 0 ? null : JSON.readTree(bytes);
    }

    private static ObjectNode error(String message) {
        return JSON.createObjectNode().put("error", message);
    }


    /**
     * java stubs.idm.IdmServer &lt;port&gt; &lt;.ionapi file to write&gt; [Entity:attr1,attr2 ...]
     */
    public static void main(String[] args) throws IOException {
        IdmServer server = new IdmServer(Integer.parseInt(args[0]));
        for (int i = 2; i < args.length; i++) {
            String[] spec = args[i].split(":", 2);
            server.addEntity(spec[0], spec[0], spec.length > 1 && !spec[1].isEmpty() ? spec[1].split(",") : new String[0]);
        }
        server.start();
        server.writeKeyFile(Paths.get(args[1]));
        System.out.println("IDM stand-in on port " + server.getPort());
    }
}

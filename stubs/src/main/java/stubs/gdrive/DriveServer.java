// Stand-in for Google Drive's v3 API and its service-account token service (a sign-in host that
// can't be had here): a small HTTP server (JDK HttpServer) that keeps uploaded files and their
// permissions in memory, for com.draradex.noms.distribution.GoogleDrive.
package stubs.gdrive;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import stubs.LoopbackServer;

/**
 * Listens on 127.0.0.1.
 * <ul>
 * <li>POST /token (form grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer, assertion=JWT
 * signed RS256 by a known service account, scope with .../auth/drive): {access_token, token_type,
 * expires_in}; else 400 {error, error_description}</li>
 * <li>POST /upload/drive/v3/files?uploadType=resumable, JSON file metadata: 200 with a Location to
 * PUT the bytes to; that PUT stores the file and answers the file JSON (id, name, mimeType,
 * parents, webViewLink, webContentLink)</li>
 * <li>POST /drive/v3/files/&lt;id&gt;/permissions {type, role, emailAddress|domain}: the permission
 * with an id</li>
 * </ul>
 * Drive calls need "Authorization: Bearer &lt;access token&gt;"; errors answer {error: {code,
 * message}}.
 */
public class DriveServer extends LoopbackServer {

    private static final String SCOPE = "https://www.googleapis.com/auth/drive";

    private final Map<String, PublicKey> accounts = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, ObjectNode> pending = new HashMap<>();
    private final Map<String, ObjectNode> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, ArrayNode> permissions = new HashMap<>();

    public DriveServer(int port) throws IOException {
        super(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * A service account (its e-mail) and the public key of its signing key.
     */
    public synchronized void addServiceAccount(String email, PublicKey key) {
        accounts.put(email, key);
    }

    /**
     * The stored files' JSON, in upload order.
     */
    public synchronized List<JsonNode> getFiles() {
        return new ArrayList<>(files.values());
    }

    public synchronized byte[] getContent(String fileId) {
        return contents.get(fileId);
    }

    public synchronized ArrayNode getPermissions(String fileId) {
        return permissions.getOrDefault(fileId, JSON.createArrayNode());
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (RuntimeException | IOException e) {
            answer(ex, 500, error(500, String.valueOf(e)));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(ex.getRequestBody()).readAllBytes() : ex.getRequestBody().readAllBytes();
        if (method.equals("POST") && path.equals("/token")) {
            token(ex, new String(body, StandardCharsets.UTF_8));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            answer(ex, 401, error(401, "Request had invalid authentication credentials."));
            return;
        }
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            ObjectNode file = (ObjectNode) JSON.readTree(body.length == 0 ? "{}".getBytes() : body);
            String uploadId = UUID.randomUUID().toString();
            String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            file.put("mimeType", type == null ? "application/octet-stream" : type);
            pending.put(uploadId, file);
            ex.getResponseHeaders().set("Location", getUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            answer(ex, 200, JSON.createObjectNode());
        } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && pending.containsKey(query.get("upload_id"))) {
            ObjectNode file = pending.remove(query.get("upload_id"));
            String id = UUID.randomUUID().toString().replace("-", "");
            ArrayNode parents = JSON.createArrayNode();
            for (JsonNode parent : file.path("parents")) {
                if (parent.isTextual()) {
                    parents.add(parent.asText());
                }
            }
            if (parents.isEmpty()) {
                parents.add("root");
            }
            file.put("kind", "drive#file").put("id", id).set("parents", parents);
            file.put("webViewLink", getUrl() + "file/d/" + id + "/view");
            file.put("webContentLink", getUrl() + "uc?id=" + id + "&export=download");
            files.put(id, file);
            contents.put(id, body);
            answer(ex, 200, file);
        } else if (parts.length == 6 && path.startsWith("/drive/v3/files/") && parts[5].equals("permissions") && method.equals("POST")) {
            if (!files.containsKey(parts[4])) {
                answer(ex, 404, error(404, "File not found: " + parts[4] + "."));
                return;
            }
            ObjectNode permission = (ObjectNode) JSON.readTree(body);
            String type = permission.path("type").asText();
            boolean named = type.equals("user") || type.equals("group") ? permission.hasNonNull("emailAddress")
                    : type.equals("domain") ? permission.hasNonNull("domain") : type.equals("anyone");
            if (!named || !permission.path("role").asText().matches("owner|organizer|fileOrganizer|writer|commenter|reader")) {
                answer(ex, 400, error(400, "Invalid permission."));
                return;
            }
            permission.put("kind", "drive#permission").put("id", UUID.randomUUID().toString());
            permissions.computeIfAbsent(parts[4], k -> JSON.createArrayNode()).add(permission);
            answer(ex, 200, permission);
        } else {
            answer(ex, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    private void token(HttpExchange ex, String body) throws IOException {
        Map<String, String> params = form(body);
        String[] jwt = params.getOrDefault("assertion", "").split("\\.");
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(params.get("grant_type")) || jwt.length != 3) {
            answer(ex, 400, JSON.createObjectNode().put("error", "invalid_request").put("error_description", "Bad grant."));
            return;
        }
        Base64.Decoder b64 = Base64.getUrlDecoder();
        JsonNode header = JSON.readTree(b64.decode(jwt[0]));
        JsonNode claims = JSON.readTree(b64.decode(jwt[1]));
        PublicKey key = accounts.get(claims.path("iss").asText());
        boolean valid = false;
        if (key != null && header.path("alg").asText().equals("RS256")) {
            try {
                Signature rsa = Signature.getInstance("SHA256withRSA");
                rsa.initVerify(key);
                rsa.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
                valid = rsa.verify(b64.decode(jwt[2]));
            } catch (Exception e) {
                valid = false;
            }
        }
        if (!valid || claims.path("exp").asLong() * 1000 < System.currentTimeMillis()) {
            answer(ex, 400, JSON.createObjectNode().put("error", "invalid_grant").put("error_description", "Invalid JWT Signature."));
            return;
        }
        if (!List.of(claims.path("scope").asText().split(" ")).contains(SCOPE)) {
            answer(ex, 400, JSON.createObjectNode().put("error", "invalid_scope").put("error_description", "Bad scope."));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(ex, 200, JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonNode error(int code, String message) {
        ObjectNode out = JSON.createObjectNode();
        out.putObject("error").put("code", code).put("message", message);
        return out;
    }

}

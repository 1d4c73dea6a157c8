// Stand-in for a SharePoint site (a host that can't be had here): a small HTTP server (JDK
// HttpServer) that keeps lists, folders and the files it receives in memory, for the client in
// com.draradex.sharepoint.
package stubs.sharepoint;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.LoopbackServer;

/**
 * Listens on 127.0.0.1; any path before /_stub/ is the site. Calls (HTTP basic authentication with
 * this server's account, JSON, errors {error}):
 * <ul>
 * <li>GET  &lt;site&gt;/_stub/lists/&lt;name&gt;/columns?type=&lt;type&gt;: {columns:[name]}</li>
 * <li>POST &lt;site&gt;/_stub/lists/&lt;name&gt;/files {type, folder, filename, override,
 * createfolder, versioning, columns:[{name, type, value}], content (base64)}: {url, version}. An
 * existing file is refused unless override; it is replaced, or kept as an older version with
 * versioning. A missing folder is refused unless createfolder. Columns must be the list's.</li>
 * </ul>
 */
public class SharePointServer extends LoopbackServer {


    /** One file as received. */
    public static class StoredFile {
        public String site;
        public String list;
        public String folder;
        public String filename;
        public int version;
        public Map<String, String> columns = new LinkedHashMap<>();
        public byte[] content;
    }

    private static class SpList {
        String type;
        List<String> columns = new ArrayList<>();
        Set<String> folders = new HashSet<>();
    }

    private final String user;
    private final String password;
    private final Map<String, SpList> lists = new LinkedHashMap<>();
    private final List<StoredFile> files = new ArrayList<>();

    public SharePointServer(int port, String user, String password) throws IOException {
        super(port);
        this.user = user;
        this.password = password;
    }

    /**
     * Defines a list or library (type, e.g. "Document Library") with its columns and folders.
     */
    public synchronized void addList(String name, String type, List<String> columns, String... folders) {
        SpList list = new SpList();
        list.type = type;
        list.columns.addAll(columns);
        list.folders.add("");
        for (String folder : folders) {
            list.folders.add(normalize(folder));
        }
        lists.put(name, list);
    }

    /**
     * Every file received, older versions included, in arrival order.
     */
    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(auth)) {
                answer(ex, 401, error("Access denied"));
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            int at = path.indexOf("/_stub/lists/");
            String[] parts = at < 0 ? new String[0] : path.substring(at + "/_stub/lists/".length()).split("/");
            if (parts.length != 2) {
                answer(ex, 404, error("No such path " + path));
                return;
            }
            String name = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            SpList list = lists.get(name);
            if (list == null) {
                answer(ex, 404, error("List '" + name + "' does not exist at site " + path.substring(0, at)));
            } else if (parts[1].equals("columns") && ex.getRequestMethod().equals("GET")) {
                ObjectNode out = JSON.createObjectNode();
                list.columns.forEach(out.putArray("columns")::add);
                answer(ex, 200, out);
            } else if (parts[1].equals("files") && ex.getRequestMethod().equals("POST")) {
                upload(ex, path.substring(0, at), name, list, JSON.readTree(ex.getRequestBody().readAllBytes()));
            } else {
                answer(ex, 405, error(ex.getRequestMethod() + " " + path + " is not supported"));
            }
        } catch (RuntimeException e) {
            answer(ex, 500, error(String.valueOf(e)));
        }
    }

    private void upload(HttpExchange ex, String site, String name, SpList list, JsonNode body) throws IOException {
        String folder = normalize(body.path("folder").asText(""));
        String filename = body.path("filename").asText("");
        if (filename.isEmpty() || !body.hasNonNull("content")) {
            answer(ex, 400, error("No file name or content"));
            return;
        }
        if (!list.folders.contains(folder)) {
            if (!body.path("createfolder").asBoolean()) {
                answer(ex, 404, error("Folder '" + folder + "' does not exist in " + name));
                return;
            }
            for (String f = folder; !f.isEmpty(); f = f.contains("/") ? f.substring(0, f.lastIndexOf('/')) : "") {
                list.folders.add(f);
            }
        }
        StoredFile file = new StoredFile();
        for (JsonNode column : body.path("columns")) {
            if (!list.columns.contains(column.path("name").asText())) {
                answer(ex, 400, error("Column '" + column.path("name").asText() + "' does not exist in " + name));
                return;
            }
            file.columns.put(column.path("name").asText(), column.path("value").asText());
        }
        StoredFile existing = null;
        for (StoredFile f : files) {
            if (f.list.equals(name) && f.folder.equals(folder) && f.filename.equalsIgnoreCase(filename)) {
                existing = f;
            }
        }
        if (existing != null && !body.path("override").asBoolean()) {
            answer(ex, 409, error("The file " + folder + "/" + filename + " already exists"));
            return;
        }
        file.site = site;
        file.list = name;
        file.folder = folder;
        file.filename = filename;
        file.content = Base64.getDecoder().decode(body.path("content").asText());
        file.version = existing == null ? 1 : existing.version + 1;
        if (existing != null && !body.path("versioning").asBoolean()) {
            files.remove(existing);
        }
        files.add(file);
        String url = "http://127.0.0.1:" + getPort() + site + "/" + name + (folder.isEmpty() ? "" : "/" + folder) + "/" + filename;
        answer(ex, 201, JSON.createObjectNode().put("url", url).put("version", file.version));
    }

    private static String normalize(String folder) {
        return folder.replace('\\', '/').replaceAll("^/+|/+$", "");
    }

    private static ObjectNode error(String message) {
        return JSON.createObjectNode().put("error", message);
    }


    /**
     * java stubs.sharepoint.SharePointServer &lt;port&gt; &lt;user&gt; &lt;password&gt;
     * [List:col1,col2 ...] (document libraries with no folders)
     */
    public static void main(String[] args) throws IOException {
        SharePointServer server = new SharePointServer(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            String[] spec = args[i].split(":", 2);
            server.addList(spec[0], "Document Library",
                    spec.length > 1 && !spec[1].isEmpty() ? List.of(spec[1].split(",")) : List.of());
        }
        server.start();
        System.out.println("SharePoint stand-in on port " + server.getPort());
    }
}

package stubs.client;

/*
 * Stand-in for the desktop client (a separate Windows program that can't be had here).
 *
 * Command line: DesktopClient <server url> <login> <password> <base folder> [printer,printer,...]
 * It opens the server's websocket (<server url>/ws/client), signs in with "auth" after the server's
 * "welcome", pings every 30 s, and carries out the server's commands on its own folders: every path
 * the server names on the client (browsedir, checklocalfile/folder, getlocalfile/folder,
 * archivefile, sendmail's local attachments, runmacro's macro) is taken under the base folder
 * ('\' read as '/', a leading drive or '/' dropped). Its printers are the given names (the first is
 * the default; "Printer" when none are given).
 *  - printfile: the file is downloaded into print/<printer>/<filename>.
 *  - sendmail: the message is written to mail/<reqid>/message.txt (headers, blank line, body), the
 *    attachments beside it.
 *  - archivefile: the file(s) are downloaded (or copied, for fileslocal) into the named path.
 *  - launchfile / runmacro / update: the file(s) are downloaded into launch/, macro/, update/.
 *  - getlocalfile / getlocalfolder (zipped): uploaded to <server url>/api/client/upload with the
 *    session token in X-CLIENT-TOKEN; the answer carries the stored file's id.
 *  - autologin / wizardopen: the URL is appended to browser.txt (a browser would open it).
 *  - forcedisconnect: the socket is closed, and so is the program.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DesktopClient implements WebSocket.Listener {

    private static final String AGENT = "DesktopClient stand-in";

    private final String server;
    private final String login;
    private final String password;
    private final Path base;
    private final List<String> printers;
    private final HttpClient http = HttpClient.newHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutorService commands = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private final StringBuilder partial = new StringBuilder();
    private volatile WebSocket socket;
    private volatile String token = "";

    /** Completed with the close reason when the socket closes. */
    public final CompletableFuture<String> closed = new CompletableFuture<>();
    /** Completed with the server's answer to auth ("success" or "failed: message"). */
    public final CompletableFuture<String> authenticated = new CompletableFuture<>();

    public DesktopClient(String server, String login, String password, Path base, List<String> printers) {
        this.server = server.replaceAll("/+$", "");
        this.login = login;
        this.password = password;
        this.base = base.toAbsolutePath();
        this.printers = printers.isEmpty() ? List.of("Printer") : printers;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: DesktopClient <server url> <login> <password> <base folder> [printer,printer,...]");
            System.exit(2);
        }
        DesktopClient client = new DesktopClient(args[0], args[1], args[2], Paths.get(args[3]),
                args.length > 4 ? List.of(args[4].split(",")) : List.of());
        client.connect();
        System.out.println("Closed: " + client.closed.get());
        System.exit(0);
    }

    public void connect() throws Exception {
        Files.createDirectories(base);
        http.newWebSocketBuilder()
                .buildAsync(URI.create(server.replaceFirst("^http", "ws") + "/ws/client"), this)
                .get(30, TimeUnit.SECONDS);
        pinger.scheduleAtFixedRate(() -> send(frame(0, "ping", "ping", "")), 30, 30, TimeUnit.SECONDS);
    }

    public void close() {
        if (socket != null && !socket.isOutputClosed()) {
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "closed").join();
        }
    }

    /** Set here, not from buildAsync's result: the server's welcome may come before that completes. */
    @Override
    public void onOpen(WebSocket webSocket) {
        socket = webSocket;
        webSocket.request(1);
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        partial.append(data);
        if (last) {
            String text = partial.toString();
            partial.setLength(0);
            commands.execute(() -> {
                try {
                    handle(mapper.readTree(text));
                } catch (Exception e) {
                    log("Bad frame: " + text + " (" + e + ")");
                }
            });
        }
        webSocket.request(1);
        return null;
    }

    @Override
    public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
        log("Socket closed: " + statusCode + " " + reason);
        commands.execute(() -> finish("closed " + statusCode + " " + reason));
        return null;
    }

    @Override
    public void onError(WebSocket webSocket, Throwable error) {
        log("Socket error: " + error);
        commands.execute(() -> finish("error " + error));
    }

    private void finish(String reason) {
        pinger.shutdownNow();
        commands.shutdown();
        authenticated.complete("failed: " + reason);
        closed.complete(reason);
    }

    private void handle(JsonNode req) throws Exception {
        String method = req.path("method").asText();
        String status = req.path("status").asText();
        JsonNode p = req.path("parameters");
        if (status.equals("ping")) {
            return;
        }
        if (!method.equals("welcome")) {
            log("Received: " + method + " #" + req.path("reqid").asInt());
        }
        switch (method) {
            case "welcome":
                token = req.path("token").asText();
                ObjectNode auth = frame(0, "auth", "success", "");
                ObjectNode ap = (ObjectNode) auth.get("parameters");
                String hostname = InetAddress.getLocalHost().getHostName();
                ap.put("email", login);
                ap.put("password", password);
                ap.put("mac", "00-00-00-00-00-00");
                ap.put("uuid", UUID.nameUUIDFromBytes((hostname + base).getBytes(StandardCharsets.UTF_8)).toString());
                ap.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
                ap.put("pcinfo", System.getProperty("os.arch") + ", Java " + System.getProperty("java.version"));
                ap.put("hostname", hostname);
                ap.put("localdir", base.toString());
                ap.put("winuser", System.getProperty("user.name"));
                send(auth);
                return;
            case "auth":
                log("Sign-in: " + status + " " + req.path("message").asText());
                authenticated.complete(status.equals("success") ? status : status + ": " + req.path("message").asText());
                return;
            case "disconnect":
                log(req.path("message").asText());
                return;
            case "forcedisconnect":
                close();
                return;
            case "autologin":
            case "wizardopen":
                Files.writeString(base.resolve("browser.txt"), server + p.path("url").asText() + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return;
            default:
        }
        ObjectNode reply = frame(req.path("reqid").asInt(), method, "success", "");
        ObjectNode rp = (ObjectNode) reply.get("parameters");
        ArrayNode warnings = (ArrayNode) reply.get("warnings");
        try {
            switch (method) {
                case "printerslist":
                    ArrayNode list = rp.putArray("printers");
                    for (String name : printers) {
                        list.addObject().put("deviceid", name).put("name", name).put("description", name)
                                .put("status", "Ready").put("isNetwork", false).put("isDefault", name.equals(printers.get(0)));
                    }
                    break;
                case "printfile":
                    String printer = p.path("printer").asText();
                    if (!printers.contains(printer)) {
                        throw new IOException("Printer '" + printer + "' doesn't exist!");
                    }
                    download(p.path("fileurl").asText(), base.resolve("print").resolve(printer), p.path("filename").asText());
                    reply.put("message", "Printed " + p.path("copies").asInt(1) + " copies on " + printer + ".");
                    break;
                case "sendmail":
                    sendMail(req.path("reqid").asInt(), p, warnings);
                    reply.put("message", "Sent.");
                    break;
                case "archivefile":
                    Path dst = local(p.path("path").asText());
                    download(p.path("fileurl").asText(), dst, "");
                    for (JsonNode url : p.path("files")) {
                        download(url.asText(), dst, "");
                    }
                    for (JsonNode item : p.path("fileslocal")) {
                        String[] parts = item.asText().split(",", 2);
                        copyLocal(parts[0], dst.resolve(parts.length > 1 ? parts[1] : local(parts[0]).getFileName().toString()), warnings);
                    }
                    break;
                case "launchfile":
                    download(p.path("fileurl").asText(), base.resolve("launch"), "");
                    for (JsonNode url : p.path("files")) {
                        download(url.asText(), base.resolve("launch"), "");
                    }
                    break;
                case "runmacro":
                    Path macroDir = base.resolve("macro");
                    download(p.path("fileurl").asText(), macroDir, "");
                    if (p.path("onserver").asBoolean()) {
                        download(p.path("macrourl").asText(), macroDir, "");
                    } else if (!Files.isRegularFile(local(p.path("macro").asText()))) {
                        throw new IOException("Macro " + p.path("macro").asText() + " doesn't exist!");
                    }
                    if (p.hasNonNull("newfileurl")) {
                        download(p.path("newfileurl").asText(), macroDir, "");
                    }
                    reply.put("message", "Ran " + p.path("type").asText() + " macro " + p.path("macro").asText() + ".");
                    break;
                case "update":
                    download(p.path("fileurl").asText(), base.resolve("update"), "");
                    reply.put("message", "Updated to version " + p.path("version").asInt() + ".");
                    break;
                case "checklocalfile":
                    rp.put("exists", Files.isRegularFile(local(p.path("filepath").asText())));
                    break;
                case "checklocalfolder":
                    rp.put("exists", Files.isDirectory(local(p.path("folderpath").asText())));
                    break;
                case "getlocalfile":
                    Path file = local(p.path("filepath").asText());
                    if (!Files.isRegularFile(file)) {
                        throw new IOException("File " + p.path("filepath").asText() + " doesn't exist!");
                    }
                    rp.put("fileid", upload(file.getFileName().toString(), Files.readAllBytes(file)));
                    break;
                case "getlocalfolder":
                    Path folder = local(p.path("folderpath").asText());
                    if (!Files.isDirectory(folder)) {
                        throw new IOException("Folder " + p.path("folderpath").asText() + " doesn't exist!");
                    }
                    String zipName = p.path("filename").asText();
                    rp.put("fileid", upload(zipName.isBlank() ? folder.getFileName() + ".zip" : zipName, zip(folder)));
                    break;
                case "browsedir":
                    String dir = p.path("dir").asText();
                    reply.put("message", dir);
                    rp.set("dirs", browse(dir, p.path("foldersonly").asBoolean(), p.path("ext").asText("")));
                    break;
                default:
                    throw new IOException("Unknown method: " + method);
            }
        } catch (Exception e) {
            log(method + " failed: " + e.getMessage());
            reply.put("status", "failed");
            reply.put("message", String.valueOf(e.getMessage()));
        }
        send(reply);
    }

    private ObjectNode frame(int reqid, String method, String status, String message) {
        ObjectNode frame = mapper.createObjectNode();
        frame.put("token", token);
        frame.put("reqid", reqid);
        frame.put("agent", AGENT);
        frame.put("method", method);
        frame.put("status", status);
        frame.put("message", message);
        frame.putObject("parameters");
        frame.putArray("warnings");
        return frame;
    }

    private synchronized void send(ObjectNode frame) {
        if (socket != null && !socket.isOutputClosed()) {
            socket.sendText(frame.toString(), true).join();
        }
    }

    /** A path the server names on this client, under the base folder. */
    private Path local(String path) {
        String relative = path.replace('\\', '/').replaceFirst("^([A-Za-z]:)?/*", "");
        return base.resolve(relative).normalize();
    }

    private ArrayNode browse(String dir, boolean foldersOnly, String ext) throws IOException {
        ArrayNode dirs = mapper.createArrayNode();
        String prefix = dir.isEmpty() || dir.endsWith("\\") || dir.endsWith("/") ? dir : dir + "\\";
        try (Stream<Path> children = Files.list(local(dir))) {
            for (Path child : children.sorted(Comparator.comparing((Path c) -> !Files.isDirectory(c))
                    .thenComparing(Path::getFileName)).toList()) {
                String name = child.getFileName().toString();
                boolean isFile = !Files.isDirectory(child);
                String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
                if (isFile && (foldersOnly || (!ext.isEmpty() && !ext.contains(extension)))) {
                    continue;
                }
                dirs.addObject().put("id", prefix + name + (isFile ? "" : "\\")).put("name", name)
                        .put("collapsed", !isFile).put("isFile", isFile)
                        .put("css", isFile ? "fa-file-o" : "fa-folder-o").putArray("children");
            }
        }
        return dirs;
    }

    private void sendMail(int reqid, JsonNode p, ArrayNode warnings) throws Exception {
        Path dir = base.resolve("mail").resolve(String.valueOf(reqid));
        Files.createDirectories(dir);
        String body = p.hasNonNull("msgfile")
                ? Files.readString(download(p.path("msgfile").asText(), dir, ""))
                : p.path("message").asText();
        StringBuilder message = new StringBuilder();
        message.append("From: ").append(p.path("from").asText("")).append('\n');
        message.append("To: ").append(join(p.path("to"))).append('\n');
        message.append("Cc: ").append(join(p.path("cc"))).append('\n');
        message.append("Bcc: ").append(join(p.path("bcc"))).append('\n');
        message.append("Subject: ").append(p.path("subject").asText()).append('\n');
        message.append("Content-Type: ").append(p.path("html").asBoolean() ? "text/html" : "text/plain").append('\n');
        message.append("Priority: ").append(p.path("priority").asText()).append('\n');
        message.append('\n').append(body);
        Files.writeString(dir.resolve("message.txt"), message);
        for (JsonNode url : p.path("attachments")) {
            download(url.asText(), dir, "");
        }
        for (JsonNode path : p.path("attachmentslocal")) {
            copyLocal(path.asText(), dir.resolve(local(path.asText()).getFileName().toString()), warnings);
        }
    }

    private static String join(JsonNode array) {
        List<String> values = new ArrayList<>();
        array.forEach(v -> values.add(v.asText()));
        return String.join(", ", values);
    }

    private void copyLocal(String path, Path target, ArrayNode warnings) throws IOException {
        Path source = local(path);
        if (!Files.isRegularFile(source)) {
            warnings.add("File " + path + " doesn't exist!");
            return;
        }
        Files.createDirectories(target.getParent());
        Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Downloads a server link (a path such as /server/download/...) into dir; returns the file. */
    private Path download(String url, Path dir, String fileName) throws Exception {
        HttpResponse<byte[]> response = http.send(HttpRequest.newBuilder(URI.create(server + escape(url))).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new IOException("Download of " + url + " failed: HTTP " + response.statusCode());
        }
        if (fileName.isEmpty()) {
            fileName = response.headers().firstValue("Content-Disposition").map(DesktopClient::dispositionName)
                    .orElse(url.substring(url.lastIndexOf('/') + 1));
        }
        Files.createDirectories(dir);
        Path target = dir.resolve(Paths.get(fileName).getFileName().toString());
        Files.write(target, response.body());
        return target;
    }

    private static String dispositionName(String disposition) {
        Matcher encoded = Pattern.compile("filename\\*=(?i:utf-8)''([^;]+)").matcher(disposition);
        if (encoded.find()) {
            return URLDecoder.decode(encoded.group(1).replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Matcher plain = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
        return plain.find() ? plain.group(1) : "download";
    }

    /** Percent-encodes what a link may hold that a URI may not (spaces, quotes, non-ASCII). */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    /** Uploads one file as multipart form data; returns the id of the server's stored file. */
    private long upload(String fileName, byte[] content) throws Exception {
        String boundary = "----client" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + fileName.replace("\"", "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(server + "/api/client/upload"))
                        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                        .header("X-CLIENT-TOKEN", token)
                        .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString());
        JsonNode files = mapper.readTree(response.body()).path("files");
        if (response.statusCode() != 200 || files.size() == 0) {
            throw new IOException("Upload of " + fileName + " failed: " + response.body());
        }
        return files.get(0).path("id").asLong();
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void log(String message) {
        System.out.println("[client] " + message);
    }
}

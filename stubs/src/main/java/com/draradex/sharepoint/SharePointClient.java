// Stand-in for the client of the separate SharePoint library, which no registry serves. It uploads
// files to, and reads the columns of, the lists of the site in BShare.Global.url; the site itself is
// stubs.sharepoint.SharePointServer.
package com.draradex.sharepoint;

import com.draradex.sharepoint.config.BShare;
import com.draradex.sharepoint.config.Item;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Calls, under the site URL, with the account as HTTP basic authentication (JSON, errors {error}):
 * GET _stub/lists/&lt;name&gt;/columns?type=&lt;type&gt; gives {columns:[name]}; POST
 * _stub/lists/&lt;name&gt;/files {type, folder, filename, override, createfolder, versioning,
 * columns:[{name, type, value}], content (base64)} stores a file and gives {url, version}. Each
 * step is written to the log file.
 */
public class SharePointClient {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private PrintWriter log;

    /**
     * Uploads every item; the ones that fail are named in the exception thrown at the end. In setup
     * mode the lists are only checked.
     */
    public void Connect2SharePoint(BShare bshare, String logFilePath) throws Exception {
        openLogger(logFilePath);
        List<String> failed = new ArrayList<>();
        try {
            log("Connecting to " + bshare.getGlobal().getUrl() + " as " + bshare.getGlobal().getUsername());
            for (Item item : bshare.getItems().getItems()) {
                try {
                    if (bshare.getGlobal().isSetup()) {
                        columns(bshare, item);
                        log("List " + item.getName() + " found");
                        continue;
                    }
                    ObjectNode body = JSON.createObjectNode().put("type", item.getType()).put("folder", item.getFolder())
                            .put("filename", item.getFilename()).put("override", bshare.getGlobal().isOverride())
                            .put("createfolder", bshare.getGlobal().isCreatefolder())
                            .put("versioning", bshare.versionservices);
                    if (bshare.copyservices) {
                        for (Item.Column column : item.getColumns()) {
                            body.withArray("columns").addObject().put("name", column.getName())
                                    .put("type", column.getType()).put("value", column.getValue());
                        }
                    }
                    body.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(item.getFilepath()))));
                    if (bshare.getGlobal().isDebug()) {
                        log("Uploading " + item.getFilepath() + " to " + item.getName() + "/" + item.getFolder());
                    }
                    JsonNode answer = call(bshare, "POST", "lists/" + enc(item.getName()) + "/files", body);
                    log("Uploaded " + item.getFilename() + " to " + answer.path("url").asText() + " (version "
                            + answer.path("version").asInt() + ")");
                } catch (IOException e) {
                    log("Failed " + item.getFilename() + ": " + e.getMessage());
                    failed.add(item.getFilename() + ": " + e.getMessage());
                }
            }
        } finally {
            CloseLogger();
        }
        if (!failed.isEmpty()) {
            throw new Exception("SharePoint upload failed for " + String.join("; ", failed));
        }
    }

    /**
     * The column names of the list of the first item.
     */
    public ArrayList<String> GetColumns(BShare bshare, String logPath) throws IOException {
        openLogger(logPath);
        if (bshare.getItems().getItems().isEmpty()) {
            throw new IOException("No list named");
        }
        Item item = bshare.getItems().getItems().get(0);
        ArrayList<String> columns = columns(bshare, item);
        log("List " + item.getName() + " columns: " + columns);
        return columns;
    }

    public void CloseLogger() {
        if (log != null) {
            log.close();
            log = null;
        }
    }

    private ArrayList<String> columns(BShare bshare, Item item) throws IOException {
        String type = item.getType() == null ? "" : item.getType();
        JsonNode answer = call(bshare, "GET", "lists/" + enc(item.getName()) + "/columns?type=" + enc(type), null);
        ArrayList<String> columns = new ArrayList<>();
        answer.path("columns").forEach(c -> columns.add(c.asText()));
        return columns;
    }

    private JsonNode call(BShare bshare, String method, String path, JsonNode body) throws IOException {
        String site = bshare.getGlobal().getUrl();
        String account = bshare.getGlobal().getUsername() + ":" + bshare.getGlobal().getPassword();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(site + (site.endsWith("/") ? "" : "/") + "_stub/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8)))
                .timeout(Duration.ofMinutes(5));
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body.toString()));
        try {
            HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            JsonNode answer = response.body().isEmpty() ? JSON.createObjectNode() : JSON.readTree(response.body());
            if (response.statusCode() / 100 != 2) {
                throw new IOException("SharePoint answered " + response.statusCode() + ": "
                        + answer.path("error").asText(response.body()));
            }
            return answer;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("SharePoint call interrupted", e);
        }
    }

    private void openLogger(String path) throws IOException {
        CloseLogger();
        if (path != null && !path.isEmpty()) {
            log = new PrintWriter(new FileWriter(path, StandardCharsets.UTF_8, true), true);
        }
    }

    private void log(String line) {
        if (log != null) {
            log.println(LocalDateTime.now() + " " + line);
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}

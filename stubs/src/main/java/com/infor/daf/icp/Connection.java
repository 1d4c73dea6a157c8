// Stand-in for Connection of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The .ionapi key file is JSON: ti (tenant), ci / cs (client id and secret), iu (ION API base URL),
 * pu (authorization server URL), ot (token path under pu), saak / sask (service account access and
 * secret key). connect() gets an OAuth2 token with the password grant (username saak, password
 * sask) at pu + ot; the IDM REST calls then go to iu/ti/IDM with that bearer token.
 */
public class Connection {

    public enum AuthenticationMode {
        OAUTH2
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final AuthenticationMode mode;
    private final String ionApi;
    private String baseUrl;
    private String accessToken;

    /**
     * baseUrl and accessToken, when given, replace the ones of the key file and of connect().
     */
    public Connection(String baseUrl, String accessToken, String ionApi, AuthenticationMode mode) {
        this.baseUrl = baseUrl;
        this.accessToken = accessToken;
        this.ionApi = ionApi;
        this.mode = mode;
    }

    public void connect() throws CMException {
        if (mode != AuthenticationMode.OAUTH2) {
            throw new CMException("Unsupported authentication mode " + mode);
        }
        JsonNode key;
        try {
            key = JSON.readTree(ionApi == null ? "" : ionApi);
        } catch (IOException e) {
            throw new CMException("The ION API key file is no JSON: " + e.getMessage(), e);
        }
        if (key == null || !key.hasNonNull("iu") || !key.hasNonNull("ti")) {
            throw new CMException("The ION API key file has no iu / ti");
        }
        if (baseUrl == null) {
            baseUrl = strip(key.path("iu").asText()) + "/" + key.path("ti").asText() + "/IDM";
        }
        if (accessToken != null) {
            return;
        }
        String form = "grant_type=password"
                + "&username=" + enc(key.path("saak").asText())
                + "&password=" + enc(key.path("sask").asText())
                + "&client_id=" + enc(key.path("ci").asText())
                + "&client_secret=" + enc(key.path("cs").asText());
        HttpRequest request = HttpRequest.newBuilder(URI.create(strip(key.path("pu").asText()) + "/" + key.path("ot").asText()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        JsonNode token = send(request);
        if (!token.hasNonNull("access_token")) {
            throw new CMException("The authorization server sent no access token");
        }
        accessToken = token.path("access_token").asText();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * One REST call to the IDM service (path under the base URL) with a JSON body or none.
     */
    JsonNode call(String method, String path, JsonNode body) throws CMException {
        if (accessToken == null) {
            throw new CMException("Not connected");
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .header("Authorization", "Bearer " + accessToken)
                .header("Accept", "application/json")
                .timeout(Duration.ofMinutes(5));
        if (body == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            request.header("Content-Type", "application/json")
                    .method(method, HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        return send(request.build());
    }

    private JsonNode send(HttpRequest request) throws CMException {
        try {
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            JsonNode answer = response.body().isEmpty() ? JSON.createObjectNode() : JSON.readTree(response.body());
            if (response.statusCode() / 100 != 2) {
                throw new CMException("IDM answered " + response.statusCode() + ": "
                        + answer.path("error").asText(response.body()));
            }
            return answer;
        } catch (IOException e) {
            throw new CMException("IDM call " + request.uri() + " failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CMException("IDM call " + request.uri() + " interrupted", e);
        }
    }

    static ObjectMapper json() {
        return JSON;
    }

    private static String strip(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

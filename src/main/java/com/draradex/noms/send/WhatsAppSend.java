package com.draradex.noms.send;

import com.draradex.core.helpers.AppConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class WhatsAppSend {
    
    /**
     * Sends the document link with text as its caption to number, from the sender account (its
     * phone number id) of the messaging API at AppConfig.whatsapp_api_url, signed in with the
     * auth token. Returns the service's JSON reply, an error reply included.
     */
    public static JsonNode send(
            String account,
            String auth,
            String number,
            String documentLink,
            String text
    ) throws URISyntaxException, IOException, InterruptedException {
        ObjectMapper json = new ObjectMapper();
        ObjectNode message = json.createObjectNode()
                .put("messaging_product", "whatsapp")
                .put("to", number)
                .put("type", "document");
        message.putObject("document").put("link", documentLink).put("caption", text);

        URI uri = new URI(AppConfig.whatsapp_api_url.replaceAll("/+$", "") + "/" + account + "/messages");
        HttpRequest request = HttpRequest.newBuilder(uri)
                .header("Authorization", "Bearer " + auth)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json.writeValueAsString(message)))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return json.readTree(response.body());
    }

}

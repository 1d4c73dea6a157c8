// Stand-in for the WhatsApp messaging API (a sign-in service that can't be had here): a small HTTP
// server (JDK HttpServer) that takes the document messages of com.draradex.noms.send.WhatsAppSend.
package stubs.whatsapp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.LoopbackServer;

/**
 * Listens on 127.0.0.1. POST /&lt;sender id&gt;/messages with "Authorization: Bearer &lt;token&gt;"
 * of that sender and a JSON message {messaging_product: "whatsapp", to, type: "document",
 * document: {link, caption}} keeps the message and answers {messaging_product, contacts: [{input,
 * wa_id}], messages: [{id}]}. Errors answer {error: {message, code}}.
 */
public class WhatsAppServer extends LoopbackServer {


    private final Map<String, String> senders = new HashMap<>();
    private final List<JsonNode> messages = new ArrayList<>();

    public WhatsAppServer(int port) throws IOException {
        super(port);
    }

    /**
     * A sender account (phone number id) and the token that signs in as it.
     */
    public synchronized void addSender(String senderId, String token) {
        senders.put(senderId, token);
    }

    /**
     * The messages taken, each as sent with the sender id added as "from".
     */
    public synchronized List<JsonNode> getMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        if (!ex.getRequestMethod().equals("POST") || parts.length != 3 || !parts[2].equals("messages")) {
            answer(ex, 404, error("Unknown path " + ex.getRequestURI().getPath(), 100));
            return;
        }
        String token = senders.get(parts[1]);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null || auth == null || !auth.equals("Bearer " + token)) {
            answer(ex, 401, error("Invalid OAuth access token.", 190));
            return;
        }
        JsonNode message;
        try {
            message = JSON.readTree(ex.getRequestBody());
        } catch (IOException e) {
            answer(ex, 400, error("The body is not JSON: " + e.getMessage(), 100));
            return;
        }
        String to = message.path("to").asText();
        String link = message.path("document").path("link").asText();
        if (!message.path("messaging_product").asText().equals("whatsapp") || !to.matches("\\+?[0-9 ()-]{6,}")
                || !message.path("type").asText().equals("document") || !link.matches("https?://.+")) {
            answer(ex, 400, error("Invalid parameter", 100));
            return;
        }
        ((ObjectNode) message).put("from", parts[1]);
        messages.add(message);
        ObjectNode reply = JSON.createObjectNode().put("messaging_product", "whatsapp");
        reply.putArray("contacts").addObject().put("input", to).put("wa_id", to.replaceAll("[^0-9]", ""));
        reply.putArray("messages").addObject().put("id", "wamid." + parts[1] + "." + messages.size());
        answer(ex, 200, reply);
    }

    private static JsonNode error(String message, int code) {
        ObjectNode out = JSON.createObjectNode();
        out.putObject("error").put("message", message).put("code", code);
        return out;
    }

}

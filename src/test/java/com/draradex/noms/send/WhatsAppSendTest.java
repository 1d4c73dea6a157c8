package com.draradex.noms.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draradex.core.helpers.AppConfig;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.ConnectException;

import org.junit.Test;

import stubs.whatsapp.WhatsAppServer;

public class WhatsAppSendTest {

    @Test
    public void sendsTheDocumentLinkAndTextAndReturnsTheReply() throws Exception {
        WhatsAppServer service = new WhatsAppServer(0);
        service.addSender("1055", "token-42");
        service.start();
        try {
            AppConfig.whatsapp_api_url = "http://127.0.0.1:" + service.getPort() + "/";
            String link = "http://127.0.0.1:9000/api/files/download/7?key=ab12";

            JsonNode reply = WhatsAppSend.send("1055", "token-42", "+39 333 1234567", link, "Invoice 42");
            assertEquals("393331234567", reply.path("contacts").path(0).path("wa_id").asText());
            assertEquals("wamid.1055.1", reply.path("messages").path(0).path("id").asText());
            JsonNode sent = service.getMessages().get(0);
            assertEquals("+39 333 1234567", sent.path("to").asText());
            assertEquals(link, sent.path("document").path("link").asText());
            assertEquals("Invoice 42", sent.path("document").path("caption").asText());

            assertEquals(190, WhatsAppSend.send("1055", "wrong", "+39 333 1234567", link, "x").path("error").path("code").asInt());
            assertEquals(1, service.getMessages().size());
        } finally {
            service.stop();
        }
        assertThrows(ConnectException.class, () -> WhatsAppSend.send("1055", "token-42", "+39 333 1234567", "http://x/y", "x"));
    }
}

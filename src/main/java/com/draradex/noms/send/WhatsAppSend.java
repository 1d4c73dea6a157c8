package com.draradex.noms.send;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URISyntaxException;

public class WhatsAppSend {
    
    public static JsonNode send(
            String account,
            String auth,
            String number,
            String documentLink,
            String text
    ) throws URISyntaxException {
        return null;
    }

}

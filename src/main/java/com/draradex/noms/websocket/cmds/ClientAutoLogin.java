package com.draradex.noms.websocket.cmds;

import com.draradex.core.exceptions.ClientNotSameHost;
import com.draradex.noms.app.auth.AutoLoginLink;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import models.users.UserClient;

import org.jetbrains.annotations.NotNull;

public class ClientAutoLogin {

    /**
     * Pushes a generated auto-login link to the client as an "autologin" request. No
     * acknowledgement is awaited and the send result is not checked.
     */
    public void sendLink(String ipAddress, @NotNull UserClient client) throws ClientNotSameHost {
        ClientLogger.logger.debug("Got auto login request from: " + client.getId());

        String userName = client.getUser().getUsername();
        String loginLink = AutoLoginLink.generateLink(false, "", client.getId(), userName, "", "");

        ClientRequest response = new ClientRequest("");
        response.method = "autologin";
        response.parameters.put("url", ClientRequest.String2JsonNode(loginLink) );

        ClientsShared.sendRequest(ipAddress, client.getId(), response);
    }

}

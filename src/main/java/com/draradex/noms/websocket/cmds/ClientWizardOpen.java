/*
 * Answers a client's open-wizard request by generating an auto-login link for the client's user
 * and the given redirect, then pushing it back to that client.
 */
package com.draradex.noms.websocket.cmds;

import com.draradex.core.exceptions.ClientNotSameHost;
import com.draradex.noms.app.auth.AutoLoginLink;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import models.users.UserClient;

public class ClientWizardOpen {

    public void sendLink(String uuid, UserClient client, String redirect) throws ClientNotSameHost {
        ClientLogger.logger.debug("Got Open Wizard request from: " + client.getId());
        String userName = client.getUser().getUsername();
        String wizardLink = AutoLoginLink.generateLink(false, "", client.getId(), userName, "", redirect);

        // ClientRequest serves as the outgoing envelope, with method "wizardopen" and the link
        // under "url". It is sent without waiting for an acknowledgement.
        ClientRequest response = new ClientRequest("");
        response.method = "wizardopen";
        response.parameters.put("url", ClientRequest.String2JsonNode(wizardLink));
        ClientsShared.sendRequest(null, client.getId(), response);
    }

}

package com.draradex.noms.websocket.cmds;

import ch.qos.logback.classic.Logger;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;

import models.users.UserClient;

public class ClientCheckFile {

    /**
     * Asks the client whether a local file exists, waiting up to one minute. Throws
     * ClientOfflineException if the client is offline, and logs then rethrows any other failure.
     */
    public boolean checkFile(
      String ipAddress,
      String localFilePath, UserClient userClient
    ) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        Logger logger = userClient.logger();
        try {
            if (logger != null)
                logger.info("ClientGetFile - Checking file: " + localFilePath + " exists ...");

            ClientRequest request = new ClientRequest("");
            request.method = "checklocalfile";
            request.parameters.put("filepath", ClientRequest.String2JsonNode(localFilePath));

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, userClient.getId(), request, Duration.ofMinutes(1));
            if (!response.isSucess()) {
                throw new Exception("ClientCheckFile Failed on client! Error: " + response.message);
            }
            // A successful reply with no "exists" key is read as "not found" rather than as an
            // error.
            if (!response.parameters.containsKey("exists")) {
                return false;
            }

            return response.parameters.get("exists").asBoolean();
        } catch (Exception ex) {
            ClientLogger.logger.error("ClientCheckFile - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientCheckFile - Throw an exception: " + ex.getMessage(), ex);
            }
            throw ex;
        }
    }

}

package com.draradex.noms.websocket.cmds;

import ch.qos.logback.classic.Logger;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;

import models.users.UserClient;

public class ClientCheckFolder {

    /**
     * Asks the client whether a local folder exists, waiting up to one minute. Throws
     * ClientOfflineException if the client is offline, and logs then rethrows any other failure.
     */
    public boolean checkFile(
      String ipAddress,
      String localFolderPath, UserClient userClient
    ) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        Logger logger = userClient.logger();
        try {
            if (logger != null)
                logger.info("ClientCheckFolder - Checking file: " + localFolderPath + " exists ...");

            ClientRequest request = new ClientRequest("");
            request.method = "checklocalfolder";
            request.parameters.put("folderpath", ClientRequest.String2JsonNode(localFolderPath));

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, userClient.getId(), request, Duration.ofMinutes(1));
            if (!response.isSucess()) {
                throw new Exception("ClientCheckFolder Failed on client! Error: " + response.message);
            }
            // A successful reply with no "exists" key is read as "not found" rather than as an
            // error.
            if (!response.parameters.containsKey("exists")) {
                return false;
            }

            return response.parameters.get("exists").asBoolean();
        } catch (Exception ex) {
            ClientLogger.logger.error("ClientCheckFolder - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientCheckFolder - Throw an exception: " + ex.getMessage(), ex);
            }
            throw ex;
        }
    }

}

package com.draradex.noms.websocket.cmds;

import ch.qos.logback.classic.Logger;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import models.users.UserClient;

public class ClientDisconnect {

    /**
     * Sends "forcedisconnect", then polls until the client's actor is gone. Returns true only once
     * the disconnect is seen; a failed send or a timeout throws.
     */
    public boolean disconnect(UserClient userClient) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        Logger logger = userClient.logger();
        try {
            ClientLogger.logger.info("ClientDsiconnect - Forcing Disconnect ...");
            if (logger != null)
                logger.info("ClientDsiconnect - Forcing Disconnect ...");

            ClientRequest request = new ClientRequest("");
            request.method = "forcedisconnect";

            if (!ClientsShared.sendRequest(null, userClient.getId(), request))
                throw new Exception("Failed to send disconnect request to client!");

            // Up to 20 checks, one after each 300 ms sleep, so it gives up after about 6 seconds.
            // Even an immediate disconnect waits at least 300 ms.
            int retries = 20;
            while (true) {
                if (retries>0) {
                    retries--;
                    Thread.sleep(300);
                } else {
                    throw new Exception("Timeout while waiting for the client to disconnect!");
                }
                if (ClientsShared.getActorbyClientid(userClient.getId())==null)
                    break;
            }

            ClientLogger.logger.info("ClientDsiconnect - Finished client " + userClient.getId() + " disconnected.");
            if (logger != null)
                logger.info("ClientDsiconnect - Finished client disconnected.");
            return true;
        } catch (Exception ex) {
            ClientLogger.logger.error("ClientDsiconnect - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientDsiconnect - Throw an exception: " + ex.getMessage(), ex);
            }
            throw ex;
        }
    }
}

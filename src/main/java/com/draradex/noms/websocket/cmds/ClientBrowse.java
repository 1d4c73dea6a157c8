package com.draradex.noms.websocket.cmds;

import ch.qos.logback.classic.Logger;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.noms.app.helpers.NOMSDir;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;

import models.users.UserClient;

import play.libs.Json;

public class ClientBrowse {

    /**
     * Lists a directory on the client and returns JSON with the client's "dirs" node, the
     * requested dir and the client's message. Throws ClientOfflineException before sending
     * anything if the client is offline. Waits up to 2 minutes.
     */
    public ObjectNode browseDir(
      String ipAddress,
      String dir, boolean foldersonly, String ext,
      UserClient userClient
    ) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        Logger logger = userClient.logger();
        try {
            if (logger != null)
                logger.info("ClientBrowse - Browsing: " + dir + " ...");

            ClientRequest request = new ClientRequest("");
            request.method = "browsedir";
            request.parameters.put("dir", ClientRequest.String2JsonNode(dir));
            request.parameters.put("foldersonly", ClientRequest.Boolean2JsonNode(foldersonly));
            // When ext is null, the key is left out entirely rather than sent empty.
            if (ext!=null) {
                request.parameters.put("ext", ClientRequest.String2JsonNode(ext));
            }

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, userClient.getId(), request, Duration.ofMinutes(2));
            if (!response.isSucess()) {
                throw new Exception("ClientBrowse Failed on client! Error: " + response.message);
            }
            // A successful reply without "dirs" still counts as a failure.
            if (!response.parameters.containsKey("dirs")) {
                throw new Exception("Client didn't set the fileid correctly!");
            }

            ObjectNode result = Json.newObject();
            result.set("dirs",response.parameters.get("dirs"));
            result.put("dir", dir);
            result.put("msg", response.message);
            return result;
        } catch (Exception ex) {
            // Errors always go to the shared client log. The per-client logger, which may be null,
            // also gets a copy.
            ClientLogger.logger.error("ClientBrowse - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientBrowse - Throw an exception: " + ex.getMessage(), ex);
            }
            throw ex;
        }
    }

    /**
     * Builds the entry id from the parent path and the name. A folder gets a trailing backslash,
     * e.g. "C:\data\" + "logs" gives "C:\data\logs\", and a file gets the file icon class.
     */
    private NOMSDir fixDir(NOMSDir dirObj, String fullDir) {
        dirObj.id = fullDir + dirObj.name;
        if (!dirObj.isFile) {
            dirObj.id += "\\";
        } else {
            dirObj.css = "fa-file-o";
        }
        return dirObj;
    }

}

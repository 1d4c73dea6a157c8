package com.draradex.noms.websocket.cmds;

import ch.qos.logback.classic.Logger;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;

import models.system.StoredFile;
import models.users.UserClient;

public class ClientGetFolder {

    /**
     * Sends the folder path and the compressed file name to the client and returns the StoredFile
     * named by the "fileid" in the reply. Waits up to five minutes. Throws ClientOfflineException
     * if the client is offline.
     */
    public StoredFile getFolder(
      String ipAddress,
      String localFolderPath, String compressedFileName, UserClient userClient
    ) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        Logger logger = userClient.logger();
        try {
            ClientLogger.logger.info("ClientGetFolder - Fetching folder: " + localFolderPath + " ...");
            if (logger != null)
                logger.info("ClientGetFolder - Fetching folder: " + localFolderPath + " ...");

            ClientRequest request = new ClientRequest("");
            request.method = "getlocalfolder";
            request.parameters.put("folderpath", ClientRequest.String2JsonNode(localFolderPath));
            request.parameters.put("filename", ClientRequest.String2JsonNode(compressedFileName));

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, userClient.getId(), request, Duration.ofMinutes(5));
            if (!response.isSucess()) {
                throw new Exception("ClientGetFolder Failed on client! Error: " + response.message);
            }
            if (!response.parameters.containsKey("fileid")) {
                throw new Exception("Client didn't set the fileid correctly!");
            }

            long fileid = response.parameters.get("fileid").asLong();
            StoredFile tmpStoredFile = StoredFile.getbyid(fileid);
            // An id that matches no stored record is treated as a failure.
            if (tmpStoredFile == null) {
                throw new Exception("File id:" + fileid + ", doesn't exists!");
            }

            return tmpStoredFile;
        } catch (Exception ex) {
            ClientLogger.logger.error("ClientGetFolder - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientGetFolder - Throw an exception: " + ex.getMessage(), ex);
            }
            throw ex;

        }
    }

    /**
     * Copies the fetched folder file into dstDir, then purges the temporary stored file. If the
     * copy throws, the purge does not run.
     */
    public NOMSFile getFolder(
      String ipAddress,
      String localFolderPath, String compressedFileName, UserClient userClient, String dstDir
    ) throws Exception {
        StoredFile tmpStoredFile = getFolder(ipAddress, localFolderPath, compressedFileName, userClient);

        NOMSFile nomsFile = tmpStoredFile.copyToDir(dstDir);

        tmpStoredFile.purgeFile();
        return nomsFile;
    }

}

package com.draradex.noms.websocket.cmds;

import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;

import models.system.StoredFile;
import models.users.UserClient;

import org.slf4j.Logger;

public class ClientGetFile {

    /**
     * Has the client upload a local file and returns the StoredFile found by the "fileid" in the
     * reply. Waits up to one minute.
     */
    public StoredFile getStoredFile(
      String ipAddress,
      String localFilePath, UserClient userClient, Logger logger
    ) throws Exception {
        if (!userClient.isOnline()) {
            throw new ClientOfflineException("Client is offline!");
        }
        try {
            long startTime = TextHelper.startTime();
            // Both logger and userClient.logger() are used without a null check here, so both must
            // be non-null.
            logger.info("Fetching file: {} from client {} ...", localFilePath, userClient.getId());
            userClient.logger().info("ClientGetFile - Fetching file: " + localFilePath + " ...");

            ClientRequest request = new ClientRequest("");
            request.method = "getlocalfile";
            request.parameters.put("filepath", ClientRequest.String2JsonNode(localFilePath));

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, userClient.getId(), request, Duration.ofMinutes(1));
            if (!response.isSucess()) {
                throw new Exception("ClientGetFile Failed on client! Error: " + response.message);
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

            logger.info("Finished Fetching file: '{}', storedfile {}. (Took: {})", localFilePath, tmpStoredFile.getId(), TextHelper.endTime(startTime));
            return tmpStoredFile;
        } catch (Exception ex) {
            logger.error("Throw an exception: " + ex.getMessage(), ex);
            userClient.logger().error("Throw an exception: " + ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Copies the fetched file into dstDir, then purges the temporary stored file. If the copy
     * throws, the purge does not run.
     */
    public NOMSFile getFile(
      String ipAddress, String localFilePath, UserClient userClient, String dstDir, Logger logger
    ) throws Exception {
        StoredFile tmpStoredFile = getStoredFile(ipAddress, localFilePath, userClient, logger);

        NOMSFile nomsFile = tmpStoredFile.copyToDir(dstDir);

        tmpStoredFile.purgeFile();
        return nomsFile;
    }

}

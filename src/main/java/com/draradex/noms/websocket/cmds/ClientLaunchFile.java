package com.draradex.noms.websocket.cmds;

import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import models.system.StoredFile;

import org.slf4j.Logger;

public class ClientLaunchFile {

    /**
     * Launches a stored file on the client through its download link. Always returns true, since
     * any failure comes out of the delegate as an exception.
     */
    public boolean launch(
      String ipAddress,
      StoredFile runFile, List<NOMSFile> files, int clientid, Logger logger
    ) throws Exception {

        ClientLogger.logger.info("ClientLaunchFile - file: " + runFile.getFileName() + " ...");
        if (logger != null) {
            logger.info("ClientLaunchFile - file: " + runFile.getFileName() + " ...");
        }

        String fileUrl = ServerHelpers.generateDownloadLink(runFile);

        launch(
          ipAddress, runFile.getFileName(),
          fileUrl, files, clientid, logger
        );

        return true;
    }

    /**
     * Sends the file URL plus optional extra file links and waits up to 15 minutes. Every failure,
     * checked ones included, is rethrown wrapped in a RuntimeException.
     */
    public boolean launch(
      String ipAddress,
      String fileName, String fileUrl, List<NOMSFile> files, int clientid, Logger logger
    ) throws RuntimeException {
        long startTime = TextHelper.startTime();
        try {
            ClientRequest request = new ClientRequest("");
            request.method = "launchfile";
            request.parameters.put("fileurl", ClientRequest.String2JsonNode(fileUrl));
            // "files" is left out of the request when the list is null or empty.
            if ((files != null) && (!files.isEmpty())) {
                List<String> filesURLs = new ArrayList<>();
                for (int i=0;i<files.size(); i++) {
                    filesURLs.add( ServerHelpers.generateDownloadLink(files.get(i)) );
                }
                request.parameters.put("files",
                  ClientRequest.ListArray2JsonNode(filesURLs)
                );
            }

            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, clientid, request, Duration.ofMinutes(15));
            if (!response.isSucess()) {
                throw new Exception("ClientLaunchFile Failed on client! Error: " + response.message);
            }
            if (logger != null) {
                logger.info("ClientLaunchFile - Finished launching file: '" + fileName + "'. (Took: " + TextHelper.endTime(startTime) + ")");
            }
            return true;
        } catch (Exception ex) {
            ClientLogger.logger.error("ClientLaunchFile - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null) {
                logger.error("ClientLaunchFile - Throw an exception: " + ex.getMessage(), ex);
            }
            throw new RuntimeException(ex);
        }
    }


}

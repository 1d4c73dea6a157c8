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

import org.slf4j.Logger;

/**
 * Asks a connected client to archive a main file plus attachments to a destination path. Warnings
 * from the client are kept on this instance and read back through getWarnings().
 */
public class ClientArchiving {

    private List<String> warnings = new ArrayList<>();
    public void copyFile(
      String ipAddress,
      NOMSFile mainFile, List<NOMSFile> files, String dstFullPath,
      int clientid, Logger logger
    ) throws Exception {
        long startTime = TextHelper.startTime();

        String fileurl = ServerHelpers.generateDownloadLink(mainFile);
        // A path starting with "//" is treated as a Windows share, and every forward slash becomes
        // a backslash, e.g. "//srv/share/a" becomes "\\srv\share\a".
        if (dstFullPath.startsWith("//")) {
            dstFullPath = dstFullPath.replace("/", "\\");
            if (logger!=null) {
                logger.debug("B2WinClientArchive - copyFile() - Windows share we fix the path to: " + dstFullPath);
            } else {
                ClientLogger.logger.debug("B2WinClientArchive - copyFile() - Windows share we fix the path to: " + dstFullPath);
            }
        }

        try {
            ClientRequest request = new ClientRequest("");
            request.method = "archivefile";
            request.parameters.put("fileurl", ClientRequest.String2JsonNode(fileurl));
            request.parameters.put("path", ClientRequest.String2JsonNode(dstFullPath));
            List<String> filesServer = new ArrayList<>();
            List<String> filesLocal = new ArrayList<>();
            // Files on the server go to the client as download links. Any other file goes as a
            // "fullPath,fileName" pair in "fileslocal".
            for (NOMSFile nomsFile : files) {
                if (nomsFile.isOnServer()) {
                    filesServer.add(ServerHelpers.generateDownloadLink(nomsFile));
                } else {
                    filesLocal.add( nomsFile.getFullPath() + "," + nomsFile.getFileName());
                }
            }
            request.parameters.put("files", ClientRequest.ListArray2JsonNode(filesServer));
            request.parameters.put("fileslocal", ClientRequest.ListArray2JsonNode(filesLocal));

            // Waits up to 30 minutes for the client's acknowledgement.
            ClientRequest response = ClientsShared.sendAndWaitForAck(ipAddress, clientid, request, Duration.ofMinutes(30));
            if (!response.isSucess()) {
                throw new Exception(response.message);
            }
            // Warnings are replaced, not appended, and only when the reply has some, so a reply
            // without warnings leaves earlier ones in place.
            if (response.hasWarnings()) {
                this.setWarnings(response.warnings);
            }

            if (logger!=null) {
                logger.debug(response.toString());
                logger.info("B2WinClientArchive - copyFile() - Copying to: " + dstFullPath + ", completed. (Took: " + TextHelper.endTime(startTime) + ")");
            } else {
                ClientLogger.logger.info("B2WinClientArchive - copyFile() - Copying to: " + dstFullPath + ", completed. (Took: " + TextHelper.endTime(startTime) + ")");
            }

        } catch (Exception e) {
            // Logs and rethrows the same exception. A client-side failure reaches the caller with
            // the response message as its text.
            if (logger!=null) {
                logger.error("B2WinClientArchive - copyFile() - Failed: " + e.getMessage(), e);
            } else {
                ClientLogger.logger.error("B2WinClientArchive - copyFile() - Failed: " + e.getMessage(), e);
            }
            throw e;
        }

    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }
}

/*
 * Asks a connected client to run a macro against a stored file. launch packs a "runmacro" request
 * with a download link for the file, the macro's type and path, and an on-server flag. When a new
 * output file or a server-held macro is involved, it adds their links too. It then blocks for the
 * client's acknowledgement. Failures are logged to both loggers and rethrown, and nothing else is
 * changed.
 */
package com.draradex.noms.websocket.cmds;

import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import java.time.Duration;

import models.reports.configs.items.Macro;
import models.system.StoredFile;

import org.slf4j.Logger;

public class ClientRunMacro {
	
	/**
	 * The target client is given directly by clientid, and ip is passed through to the
	 * acknowledgement wait.
	 */
	public boolean launch(final String ip,
	                      StoredFile runFile,
	                      NOMSFile newFile,
	                      Macro macroObject,
	                      final int clientid,
                         final Logger logger) throws Exception {
		try {

			String macroPath = macroObject.getPath();

			ClientLogger.logger.info("ClientRunMacro - file: " + runFile.getFileName() +
					", Macro Path: " + macroPath + " ...");
			
			if (logger != null)
                logger.info("ClientRunMacro - file: " + runFile.getFileName() +
						", Macro Path: " + macroPath + " ...");

			String fileUrl = ServerHelpers.generateDownloadLink(runFile);

			ClientRequest request = new ClientRequest("");
			request.method = "runmacro";
			request.parameters.put("type",
			                       ClientRequest.String2JsonNode(macroObject.getType()));
			request.parameters.put("fileurl",
			                       ClientRequest.String2JsonNode(fileUrl));
			request.parameters.put("macro",
			                       ClientRequest.String2JsonNode(macroPath));
			request.parameters.put("onserver", ClientRequest.Boolean2JsonNode(macroObject.isOnServer()));
			//If user has created new file we are adding it
			if (newFile != null) {
				request.parameters.put(
						"newfileurl",
						ClientRequest.String2JsonNode( ServerHelpers.generateDownloadLink(newFile))
				);
			}

			// For a macro kept on the server, the client also needs a link to download the macro
			// file itself. Otherwise only the macro path is sent.
			if (macroObject.isOnServer()) {
				String macroUrl = ServerHelpers.generateDownloadLink(macroObject.getMacroFile());
				request.parameters.put("macrourl", ClientRequest.String2JsonNode(macroUrl));
			}

			// Waits up to 15 minutes, half the print timeout.
			ClientRequest response =
					ClientsShared.sendAndWaitForAck(ip, clientid, request, Duration.ofMinutes(15));

			// The client's error text is wrapped with a prefix before the catch logs and rethrows
			// it.
			if (!response.isSucess())
				throw new Exception(
						"ClientRunMacro Failed on client! Error: " + response.message);
			
			if (logger != null)
                logger.info("ClientRunMacro - Finished launching file: '" + runFile.getFileName() + "'.");
			
			return true;
		} catch (Exception ex) {
            ClientLogger.logger.error("ClientRunMacro - Throw an exception: " + ex.getMessage(), ex);
            if (logger != null)
                logger.error("ClientRunMacro", ex);
			throw ex;
		}
	}

	
}

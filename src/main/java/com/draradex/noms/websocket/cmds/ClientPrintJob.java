/*
 * Sends print commands for stored files to a connected desktop client and keeps the server's
 * printer records in step with the printers that client reports. submitJob builds a "printfile"
 * request holding a download link for the file, waits for the client's acknowledgement, and writes
 * the outcome (completed or failed) back onto the PrintJob. syncPrintersList only sends a
 * "printerslist" request. performSync takes a reply carrying a printers list: it adds printers the
 * database lacks, deletes database printers the client no longer reports, and moves the default
 * flag through changeUserDefaultPrinter.
 */
package com.draradex.noms.websocket.cmds;

import com.draradex.core.security.Passwords;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientPrinter;
import com.draradex.noms.websocket.helpers.ClientRequest;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import java.time.Duration;
import java.util.List;

import models.print.CloudPrinter;
import models.print.PrintJob;
import models.users.User;
import models.users.UserClient;

import org.slf4j.Logger;

public class ClientPrintJob {
	
	/*
		Print File.
	 */
	public boolean submitJob(final String ip,
	                         NOMSFile printFile,
	                         CloudPrinter printer,
	                         PrintJob job,
	                         String password,
                             final Logger logger) throws Exception {

		// Every failure in this block goes to the catch below, which marks the job failed with the
		// exception message and rethrows it. That includes the missing-file check and a negative
		// acknowledgement.
		try {
            //Submit print job
            ClientLogger.logger.info("ClientPrinting - Printing file: " + printFile.getFullPath() + " ...");
			// The passed logger is optional, while the shared ClientLogger always gets the line.
			if (logger != null) {
                logger.info(
                        "ClientPrinting - Printing file: " +
                        printFile.getFullPath() + " ..."
                );
            }

			// Checking before any request is built means a missing file fails the job without ever
			// contacting the client.
			if (!printFile.checkFileExists()) {
                if (logger != null) {
                    logger.error("ClientPrinting - File: " + printFile.getFullPath() +
                                         ", doesn't exists!");
                }
                throw new Exception(
                        "ClientPrinting - File: " + printFile.getFullPath() +
                                ", doesn't exists!"
                );
            }

			// The client receives a download URL rather than the file bytes, so it must be able to
			// reach the server to fetch the file.
			ClientRequest request = new ClientRequest("");
			request.method = "printfile";
			String fileUrl = ServerHelpers.generateDownloadLink(printFile);
			request.parameters.put("fileurl",
			                       ClientRequest.String2JsonNode(fileUrl));
			request.parameters.put("filename",
			                       ClientRequest.String2JsonNode(printFile.getFileName()));
			request.parameters.put("printer",
			                       ClientRequest.String2JsonNode(printer.getName()));
			request.parameters.put("copies",
			                       ClientRequest.Integer2JsonNode(job.getCopies()));
			request.parameters.put("password",
			                       ClientRequest.String2JsonNode(password));
			
			
			// Blocks for up to 30 minutes waiting for an acknowledgement from the client that owns
			// the printer, not from the caller's ip.
			ClientRequest response =
					ClientsShared.sendAndWaitForAck(ip, printer.getClient().getId(),
					                                request, Duration.ofMinutes(30));

			// A negative reply's message becomes the exception message, and the catch stores it on
			// the job.
			if (!response.isSucess())
				throw new Exception(response.message);

			job.setMessage("Printed on client: " + printer.getClient().getId());
			job.setTitle("");
			// The page count is recorded as the copy count whatever the file length. For example,
			// 3 copies gives 3 pages.
			job.setNumberOfPages(job.getCopies());
			job.setStatus("completed");
			job.save();
			
			if (logger != null)
                logger.info("ClientPrinting - Finished printing file: " + printFile.getFullPath() + ".");

			return true;
		} catch (Exception ex) {
            // job is dereferenced here, so it must be non-null even when the failure happened
            // before the request was sent.
            ClientLogger.logger.error("ClientPrinting - PrintJob: '" + job.getId() + "' - " + ex.getMessage(), ex);
            if (logger != null)
                logger.error("ClientPrinting - PrintJob: '" + job.getId() + "'", ex);
            job.setStatus("failed");
			job.setMessage(ex.getMessage());
			job.save();
			// The job is saved as failed before rethrowing, so callers see the original exception
			// and the stored status at once.
			throw ex;
		}
	}

	/**
	 * Sends the request and returns without waiting for any reply. When no exception is thrown,
	 * the result is the initial false.
	 */
	public static boolean syncPrintersList(final UserClient clientObj) throws Exception {
		boolean hasNew = false;
        try {
			
			int clientId = clientObj.getId();
			
			ClientRequest request = new ClientRequest("");
			request.method = "printerslist";
			
			if (!ClientsShared.sendRequest(null, clientId, request))
				throw new Exception("Printers list request was not sent");
		} catch (Exception e) {
            // Any failure is replaced by this generic message, including a send that returned
            // false, and the original cause is not attached.
            throw new Exception("Failed to fetch printers from client, check that client is online!");
        }
		
		return hasNew;
	}
	
	/**
	 * Errors are logged and swallowed, so the caller cannot tell a failed sync from a successful
	 * one. A reply without a "printers" key changes nothing.
	 */
	public void performSync(final UserClient clientObj, final ClientRequest response) {
        clientObj.logger().info("Performing sync printers ...");
		try {
			
			User clientUser = clientObj.getUser();

			/**
			 * Reading printers list
			 */
			if (response.parameters.containsKey("printers")) {
                List<ClientPrinter> clientListPrinters =
                        ClientPrinter.getPrinters(response.parameters.get("printers"));
                /**
                 * We loop on printers to see if we have all in the system
                 */
				for (ClientPrinter cPrinter : clientListPrinters) {
					// The record key is the MD5 of "<name>-client-<clientId>". For example,
					// "Office" on client 7 hashes "Office-client-7", so the same name on two
					// clients gives two records. A renamed printer looks like one new printer plus
					// one deleted printer.
					String uniqueId =
							Passwords.generateMD5(cPrinter.name + "-client-" + clientObj.getId());
					CloudPrinter cloudPrinter = CloudPrinter.getbycloudid(uniqueId);
					//If printer don't exits, we need to add it
					if (cloudPrinter == null) {
						CloudPrinter newPrinterDb =
								CloudPrinter.CreatePrinter(
										clientUser,
										uniqueId,
										cPrinter.name,
										cPrinter.description,
										"client",
										cPrinter.status,
										cPrinter.isNetwork,
										false,
										clientObj);
						//Setting default printer.
						if (cPrinter.isDefault) {
                            changeUserDefaultPrinter(clientObj, newPrinterDb);
                        }
					}
				}


				/**
				 * Now clean deleted/changed
				 */
                List<CloudPrinter> dbPrintersList = CloudPrinter.getClientPrinters(clientObj);
                ClientPrinter currentDefPrinter =
                        ClientPrinter.getDefaultPrinter(clientListPrinters);
                CloudPrinter newCloudPrinter = null;

                for (CloudPrinter dbPrinter : dbPrintersList) {
                    boolean isExits =
                            ClientPrinter.isPrinterExists(clientListPrinters, dbPrinter.getName());
                    //Check if new default printer detected
                    if (currentDefPrinter != null) {
                        // Only a record not already flagged default is picked. If several records
                        // share the name, the last one in the list wins.
                        if (currentDefPrinter.name.equals(dbPrinter.getName()) && !dbPrinter.isDefault()) {
                            newCloudPrinter = dbPrinter;
                        }
                    }
                    // Printers are matched by name alone, and any record whose name the client no
                    // longer reports is deleted by id.
                    if (!isExits) {
                        ClientLogger.logger.info("Printer: " + dbPrinter.getId() + ":" + dbPrinter.getName() + " was deleted from the machine, removing it ...");
                        CloudPrinter.deletePrinter(dbPrinter.getId());
                    }
                }
                // The default is switched after the loop, once stale printers are gone.
                if (newCloudPrinter != null) {
                    changeUserDefaultPrinter(clientObj, newCloudPrinter);
                }
			}

            clientObj.logger().info("Finished sync printers.");
		} catch (Exception e) {
			e.printStackTrace();
            clientObj.logger().error("Failed to sync printers and settings: " + e.getMessage(), e);
		}
	}

	/**
	 * Reloads the user by id so the defaults are read from a fresh record rather than the one held
	 * by clientObj.
	 */
	private void changeUserDefaultPrinter(UserClient clientObj, CloudPrinter newPrinterDb) {

        User useObject = User.getuserbyid(clientObj.getUser().getId());
        // The user's default printer is filled only when it is empty. An existing user default is
        // left untouched even when the client's default moves.
        if (useObject.getDefaults().getPrinter() == null) {
            useObject.getDefaults().setPrinter(newPrinterDb);
            useObject.save();
        }

        ClientLogger.logger.debug("Removing old default printer ...");
        CloudPrinter oldDefPrinter = CloudPrinter.getClientDefaultPrinter(clientObj);

        // The comparison is by name. An old default with the same name as the new printer keeps
        // its flag, and the step below then leaves a single flagged record.
        if (oldDefPrinter != null && !newPrinterDb.getName().equals(oldDefPrinter.getName())) {
            clientObj.logger().info("Setting old default printer: " + oldDefPrinter.getName() + ", Default: false.");
            oldDefPrinter.setDefault(false);
            oldDefPrinter.save();
        }

        // Saves only when the flag actually changes, so repeated syncs do not rewrite an
        // already-default printer.
        if (!newPrinterDb.isDefault()) {
            clientObj.logger().info("Setting new default printer: " + newPrinterDb.getName() + ", Default: true.");
			newPrinterDb.setDefault(true);
			newPrinterDb.save();
		}

        clientObj.logger().info("Printer: " + newPrinterDb.getName() + ", was set as the user default printer.");
	}
}

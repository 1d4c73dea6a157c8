/*
 * Runs post-login work for a connected client on a separate thread. performActions wraps a new
 * instance in a Thread and starts it, so the caller returns at once. run first reloads the
 * client's printers and, when the client is new or has none, asks it to sync its printer list.
 * Then, if the request carries a "version" parameter older than the latest client version and the
 * ClientAutoUpdate setting is on, it pushes an update. A failure in either step is logged and does
 * not stop the rest.
 */
package com.draradex.noms.websocket.helpers;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.cmds.ClientPrintJob;
import com.draradex.noms.websocket.cmds.ClientUpdate;

import models.system.SettingProperty;
import models.users.UserClient;

public class ClientAfterLoginThread extends Thread implements Runnable {
	
	private final ClientRequest request;
	private final UserClient loginClient;

	public ClientAfterLoginThread(ClientRequest _request, UserClient _loginClient) {
		this.request = _request;
		this.loginClient = _loginClient;
	}
	
	public static void performActions(ClientRequest request, UserClient loginClient) {
		Thread thread = new Thread(new ClientAfterLoginThread(request, loginClient));
		thread.start();
	}
	
	@Override
	public void run() {
		loginClient.logger().trace("Performing login actions ...");

		loginClient.fetchPrinters();
		// fetchPrinters runs first, so the size check sees the freshly fetched list.
		if (loginClient.isNewClient() || (loginClient.getPrinters().size() == 0)) {
			try {
				ClientPrintJob.syncPrintersList(loginClient);
			} catch (Exception e1) {
				loginClient.logger().error("Failed to sync printers for a new client! Error: " + e1.getMessage(), e1);
				ClientLogger.logger.error("Failed to sync printers for a new client!");
			}
		}
		
		if (request.parameters.containsKey("version")) {
			int version_num = request.parameters.get("version").asInt();
			int lastestVersion = FileHelper.getLatestClientVersion();
			loginClient.logger().trace("Checking client version: " + version_num + ", latest: " + lastestVersion + " ...");

			// Example: version 5 against a latest of 7 takes the update path; an equal or higher
			// version skips it.
			if (lastestVersion > version_num) {
				loginClient.logger().info(
					"Client " + loginClient.getId() + ":" + loginClient.getUser().getDisplayName() + " has an old version: " + version_num
						+ ", latest: " + lastestVersion + "."
				);
				
				boolean toUpdate = SettingProperty.getSettingsBoolean("ClientAutoUpdate");
				if (toUpdate) {
					try {
						ClientUpdate cUpdating = new ClientUpdate();
						cUpdating.autoUpdateClient(loginClient);
					} catch (Exception e) {
						loginClient.logger().error("Failed to update client!", e);
					}
				}
			}
		}
		
		loginClient.logger().trace("Finished Performing login actions.");
	}

}

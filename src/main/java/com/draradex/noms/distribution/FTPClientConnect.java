/*
 * Uploads a list of local files to one directory on an FTP or FTPS server in a single session.
 * ArchiveFile connects, logs in, checks the reply code, switches FTPS to a protected data channel
 * and sets binary passive transfers. It then walks the remote path, creating each missing segment,
 * so the working directory ends at the target before files are stored by bare name. Any failure
 * disconnects a still-connected client and rethrows; otherwise the method returns true.
 */
package com.draradex.noms.distribution;

import com.draradex.noms.app.helpers.NOMSFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import models.reports.configs.archives.FTPServer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;

public class FTPClientConnect {

	public static boolean ArchiveFile(List<NOMSFile> files, FTPServer destination, Logger logger) throws Exception {

		FTPClient client = null;
		logger.info("FTPClient - Creating FTP session.");

		String remoteDirectory = destination.getPath();
		boolean folderExist = false;

		try {
			// Starts as plain FTP and is replaced by an FTPSClient when the destination asks for
			// SSL, so both kinds then share one code path through the FTPClient type.
			client = new FTPClient();
			if (destination.isSsl()) {
				client = new FTPSClient();
				logger.info("FTPClient - Added SSL Client.");
			}

			//-- Open the connection
			client.setConnectTimeout(5000);
			// connect(host) with no port argument uses the default port, which is why the
			// configured port is set here first.
			client.setDefaultPort(destination.getPort());
			client.connect(destination.getHost());
			logger.info("FTPClient - FTP Session to: " + destination.getHost() + ":" + destination.getPort() + " created.");

			if (!client.login(destination.getUser(), destination.getPassword())) {
				client.logout();
				throw new Exception("Failed to login to ftp server: " + destination.getHost() + ":" + destination.getPort() + ", User/Password is incorrect!");
			}

			int reply = client.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {
				client.disconnect();
				throw new Exception("FTP Disconnected. (" + client.getReplyString() + ")");

			}

			// PBSZ 0 and PROT P ask the server to protect the data channel too; they are sent
			// after login and before any transfer.
			if (client instanceof FTPSClient) {
				((FTPSClient) client).execPBSZ(0);
				((FTPSClient) client).execPROT("P");
			}
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();

			logger.info("FTPClient - Remote system is " + client.getSystemType());

			try {
				// Segments are always joined from the root, so a relative path is treated as
				// absolute; for "a/./b" the loop visits /a then /a/b, skipping empty and "."
				// parts, creating each only when changeWorkingDirectory fails.
				String[] folders = remoteDirectory.split("/");
				String currentPath = "";
				for (String folder : folders) {
					if (folder.length() > 0 && !folder.equals(".")) {
						currentPath = currentPath + "/" + folder;
						folderExist = false;
						folderExist = (client.changeWorkingDirectory(currentPath));
						if (!folderExist) {
							logger.info("FTPClient - Creating Directory " + currentPath);
							client.makeDirectory(currentPath);
							client.changeWorkingDirectory(currentPath);
						}
					}
				}
			} catch (Exception e) {
				//-- Unable to create the directory !
				e.printStackTrace();
				throw new Exception("Failed to create the directory: " + remoteDirectory);
			}
			int i = 0;
			for (NOMSFile file : files) {
				InputStream input = new FileInputStream(file.getFullPath());
				try {
					logger.info("FTPClient - Storing file #" + i + " as remote filename: " + file.getFileName());
					// A false result from storeFile is turned into an exception so the catch
					// closes the stream, logs the index and stops the remaining uploads.
					if (client.storeFile(file.getFileName(), input)) {
						logger.info("FTPClient - File #" + i + " uploaded successfully to: " + destination.getPath() + ", Filename: " + file.getFileName());
						input.close();
					} else {
						throw new Exception();
					}
					i++;
				} catch (Exception e) {
					logger.error("Failed to upload file #" + i + ": " + file.getFileName() + ", To remote directory: " + destination.getPath());
					input.close();
					throw e;
				}
			}
			client.logout();
			client.disconnect();
			logger.info("FTPClient - Disconnected.");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Disconnect errors are ignored so the exception rethrown below is the original one.
			if (client != null && client.isConnected()) {
				try {
					client.disconnect();
				} catch (Exception ignored) {
				}
			}
			throw ex;
		}
		return true;
	}
}

/*
 * Packages the client's program directory into a versioned zip and tells a client where to
 * download it. updateClient builds the archive once per version number and keeps it on disk. It
 * then returns an "update" request with the version and a download link. createUpdateArchive walks
 * the directory recursively and writes only allowed file types that are not on an exclusion list.
 * autoUpdateClient sends that request to one client and logs the reply.
 */
package com.draradex.noms.websocket.cmds;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.websocket.ClientLogger;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientRequest;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import models.users.UserClient;

public class ClientUpdate {
	
	public ClientRequest updateClient() throws Exception {
		String clientDir = FileHelper.getClientDir();
		int versionNumber = FileHelper.getLatestClientVersion();
		String fileName = "clientupdate-" + versionNumber + ".zip";
		String updateArchive =
				FileHelper.combine(clientDir, fileName);
		File updateArchiveFile = new File(updateArchive);
		// The archive is reused whenever a file with this version's name exists, so changes in the
		// directory are not picked up until the version number changes.
		if (!updateArchiveFile.exists()) {
			try (FileOutputStream fos = new FileOutputStream(updateArchive);
			     ZipOutputStream zos = new ZipOutputStream(fos)) {
				createUpdateArchive(zos, new File(clientDir), null);
				zos.flush();
				fos.flush();
			} catch (Exception e) {
				// Deleting the partial archive makes the next call rebuild it instead of serving a
				// truncated zip.
				updateArchiveFile.delete();
				throw e;
			}
		}
		
		ClientRequest request = new ClientRequest("");
		request.method = "update";
		
		
		NOMSFile archiveUpdateFile = new NOMSFile(0L, updateArchive, fileName, true, true);
		String fileurl = ServerHelpers.generateDownloadLink(archiveUpdateFile);
		request.parameters.put("version",
		                       ClientRequest.Integer2JsonNode(versionNumber));
		request.parameters.put("fileurl",
		                       ClientRequest.String2JsonNode(fileurl));
		return request;
	}
	
	public static void createUpdateArchive(final ZipOutputStream zos,
	                                    final File fileToZip,
	                                    String parrentDirectoryName) throws Exception {
		
		// Names are compared in lower case and wrapped in commas, so only whole names match. For
		// example, ",a.exe," does not match inside ",xa.exe,".
		String excludeFiles = ("b2WinClient.vshost.exe,B2WinClient.vshost.exe," +
				"B2WinClient.exe,b2WinClient-Setup.exe," +
				"B2WinClient-Setup.exe").toLowerCase();
		
		// A null or missing path adds nothing and raises no error.
		if (fileToZip == null || !fileToZip.exists()) {
			return;
		}
		
		String zipEntryName = fileToZip.getName();
		
		if (parrentDirectoryName != null && !parrentDirectoryName.isEmpty()) {
			// Drops the top folder "client" from the parent path. For example, a child bin of the
			// client folder gets parent "", giving "/bin" and then "bin", and a.dll inside it
			// becomes "bin/a.dll".
			parrentDirectoryName = parrentDirectoryName.replaceAll("^client$", "");
			zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
			if (zipEntryName.startsWith("/"))
				zipEntryName = zipEntryName.substring(1);
		}
		
		// Directories add no entries of their own, so an empty directory does not appear in the
		// archive.
		if (fileToZip.isDirectory()) {
			ClientLogger.logger.debug("+" + zipEntryName);
			
			// listFiles returns null on an I/O error, which is turned into a NullPointerException
			// here and aborts the whole archive.
			for (final File file : Objects.requireNonNull(fileToZip.listFiles())) {
				createUpdateArchive(zos, file, zipEntryName);
			}
		} else {
			String fileExt = FileHelper.extension(zipEntryName);
			// Only these extensions are packaged. Any other file in the directory is silently left
			// out.
			if ((fileExt.equals("exe")
					|| fileExt.equals("dll")
					|| fileExt.equals("txt")
					|| fileExt.equals("gif")
					|| fileExt.equals("png")
					|| fileExt.equals("ico"))
					&& !("," + excludeFiles + ",").contains("," + fileToZip.getName().toLowerCase() + ",")) {
				ClientLogger.logger.debug("   " + zipEntryName);
				byte[] buffer = new byte[1024];
				// The input file is opened before the entry is started, so an unreadable file
				// throws without leaving an empty entry behind.
				try (FileInputStream fis = new FileInputStream(fileToZip)) {
					//Only save files
					zos.putNextEntry(new ZipEntry(zipEntryName));
					int length;
					while ((length = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
					zos.closeEntry();
				}
			}
		}
	}
	
	/**
	 * Despite the throws clause, every failure is caught and logged, so callers never see it.
	 */
	public void autoUpdateClient(UserClient clientObj) throws Exception {
		try {
			
			int clientId = clientObj.getId();
			ClientRequest request = updateClient();
			ClientRequest response =
					ClientsShared.sendAndWaitForAck(null, clientId, request,
					                                Duration.ofMinutes(5));
			
				// The reply message is logged whether or not the client reported success.
				clientObj.logger().info("Update client: " + response.message);
		} catch (Exception e) {
			clientObj.logger().error("Failed while auto updating client, Error: " + e.getMessage(), e);
		}
	}
	
}

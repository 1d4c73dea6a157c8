/*
 * Uploads a list of local files into one directory on an SFTP server over a password-authenticated
 * JSch session. ArchiveFile opens the session and an sftp channel and stats the target path. Only
 * if that fails does it build the path segment by segment with cd and mkdir. It then changes into
 * the directory and puts each file under its bare name. Errors are logged and rethrown, and the
 * finally block disconnects session, channel and sftp whether or not the upload succeeded.
 */
package com.draradex.noms.distribution;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.draradex.noms.app.helpers.NOMSFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import models.reports.configs.archives.SFTPServer;

import org.slf4j.Logger;

public class SFTPClientConnect {

	public static boolean ArchiveFile(List<NOMSFile> files, SFTPServer destination, Logger logger) throws Exception {

		logger.info("SFTPClient - Creating FTP session.");

		JSch jsch = new JSch();
		Session session = null;
		Channel channel = null;
		ChannelSftp sftp = null;

		String remoteDirectory = destination.getPath();

		try {
			session = jsch.getSession(destination.getUser(), destination.getHost(), destination.getPort());
			logger.info("SFTPClient - FTP Session to: " + destination.getHost() + ":" + destination.getPort() + " created.");
			session.setPassword(destination.getPassword());
			// Timeout of 5000 ms applies to the session's socket.
			session.setTimeout(5000);

			Properties config = new Properties();
			// Host key checking is turned off, so hosts not listed in known_hosts connect without
			// a prompt or failure.
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();
			logger.info("SFTPClient - Session connected.");

			logger.info("SFTPClient - Opening FTP Channel");
			channel = session.openChannel("sftp");
			channel.connect();
			sftp = (ChannelSftp) channel;

			SftpATTRS attrs = null;

			//-- Check if the folder exists.
			try {
				// stat throws when the path is missing; the exception is only logged, leaving
				// attrs null, which selects the creation branch below.
				attrs = sftp.stat(remoteDirectory);
			} catch (Exception e) {
				logger.info("SFTPClient - The Path: " + remoteDirectory + " not found, Creating it now ...");
			}

			if (attrs != null) {
				logger.info("SFTPClient - Directory " + attrs.isDir() + ", Exists.");
			} else {
				try {
					String[] folders = remoteDirectory.split("/");
					// Relative paths are built on the current remote directory with trailing
					// slashes removed: with pwd /home/u and path out/x the loop visits /home/u/out
					// then /home/u/out/x; an absolute path starts from "" so /out/x gives /out
					// first.
					String currentPath = remoteDirectory.startsWith("/") ? "" : sftp.pwd().replaceAll("/+$", "");
					for (String folder : folders) {
						if (folder.length() > 0 && !folder.equals(".")) {
							currentPath = currentPath + "/" + folder;
							// A failing cd means the segment is missing, so it is created and
							// entered; a failing mkdir reaches the outer catch.
							try {
								sftp.cd(currentPath);
							} catch (SftpException e) {
								logger.info("SFTPClient - Creating Directory " + currentPath);
								sftp.mkdir(currentPath);
								sftp.cd(currentPath);
							}
						}
					}
					// From here remoteDirectory holds the resolved absolute path, used by the cd
					// and the log lines below.
					remoteDirectory = currentPath;
				} catch (Exception e) {
					//-- Unable to create the directory !
					e.printStackTrace();
					throw new Exception("Failed to create the directory: " + remoteDirectory);
				}
			}
			//-- Change to the directory where we want to upload the file
			logger.info("SFTPClient - Changing to FTP remote dir: " + remoteDirectory);
			sftp.cd(remoteDirectory);

			int i = 0;
			for (NOMSFile file : files) {
				try {
					String filename = file.getFileName();
					logger.info("SFTPClient - Storing file #" + i + " as remote filename: " + filename);
					// try-with-resources closes the local file stream whether put succeeds or
					// throws.
					try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(file.getFullPath())))) {
						sftp.put(bis, filename);
					}
					logger.info("SFTPClient - File #" + i + " uploaded successfully to: " + remoteDirectory + ", Filename: " + filename);
					i++;
				} catch (Exception e) {
					logger.info("SFTPClient - Storing remote file #" + i + " failed. " + e.toString());
					throw e;
				}
			}
		} catch (Exception e) {
			logger.info("SFTPClient - Unable to connect to FTP server. " + e.toString());
			throw e;
		} finally {
			// Each close step runs only if its object was created, so a failure during connect
			// still reaches this block safely; one exception here skips the remaining steps and is
			// only logged.
			try {
				if (session != null) session.disconnect();
				if (channel != null) channel.disconnect();
				if (sftp != null) sftp.quit();
			} catch (Exception exc) {
				logger.error("SFTPClient - Unable to disconnect from FTP server. " + exc.toString());
			}
			logger.info("SFTPClient - SFTP Process Complete.");
		}
		return true;
	}
}

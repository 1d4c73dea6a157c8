/*
 * Copies files to and from Windows shares over SMB with the jcifs library. Both public methods
 * turn a Windows path into an SMB URL the same way, replacing a drive colon with a dollar sign and
 * backslashes with slashes. They then open that URL through a CIFS context that carries the NTLM
 * domain, user and password. copyFile can create the target directory, refuses to replace an
 * existing file unless override is set, and writes the whole local file in one call. getFile
 * checks existence with retries and streams the remote file to a local path.
 */
package com.draradex.noms.distribution;

import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import models.reports.configs.archives.WindowsShare;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsShareEng {

    /**
     * Fallback for copyFile when the caller passes no logger.
     */
    private static final org.slf4j.Logger log
            = LoggerFactory.getLogger(WindowsShareEng.class);

    public void copyFile(
            NOMSFile file,
            @NotNull WindowsShare destination,
            String destFileName,
            Logger logger) throws Exception {

        long startTime = TextHelper.startTime();

        String targetPath = destination.getPath().replace(":", "$");
        targetPath = targetPath.replace("\\", "/");
        if (!targetPath.startsWith("/")) {
            targetPath = "/" + targetPath;
        }
        if (!targetPath.endsWith("/")) {
            targetPath = targetPath + "/"; // /files/
        }

        // Only the last path component of the file name is used, and only when destFileName is
        // empty.
        File file1 = new File(file.getFileName());

        String path = "smb://" + destination.getHost() + targetPath;

        SingletonContext singletonContext = SingletonContext.getInstance();
        // Builds a context that shares the singleton's configuration but carries this
        // destination's credentials; every SmbFile below is opened through it.
        CIFSContext testCtx = singletonContext.withCredentials(
                new NtlmPasswordAuthenticator(
                        destination.getDomain(),
                        destination.getUser(),
                        destination.getPassword()));

        // Directory creation runs before the file name is appended, so mkdirs acts on the folder
        // URL and also creates any missing parent folders.
        if (destination.isCreatedir()) {
            try (SmbFile smbDir = new SmbFile(path, testCtx)) {

                (logger != null ? logger : log).debug("Check if exists - " + path);
                if (!smbDir.exists()) {
                    (logger != null ? logger : log).debug("Create Directory");
                    smbDir.mkdirs();
                }
            }
        }

        if (destFileName.isEmpty()) {
            path += file1.getName();
        } else {
            path += destFileName;
        }
        if (logger != null) {
            logger.info("WindowsShare - copyFile() - "
                    + "Copying to: " + path
                    + ", User: " + destination.getUser() + " ...");
        } else {
            log.info("copyFile() - "
                    + "Copying to: " + path
                    + ", User: " + destination.getUser() + " ...");
        }
        try (SmbFile smbFile = new SmbFile(path, testCtx)) {
            // isFile is false for a missing path, so a new file skips this check; an existing file
            // is written over only when override is true.
            if (smbFile.isFile()) {
                if (!destination.isOverride()) {
                    if (logger != null) {
                        logger.error("File already exists in path: " + path
                                + ", You can specify the override parameter, to not see this message!");
                    }
                    smbFile.close();
                    throw new Exception("File already exists in path: " + path
                            + ", You can specify the override parameter, to not see this message!");
                } else {
                    if (logger != null) {
                        logger.info("WindowsShare - copyFile() - "
                                + "File already exists, overriding file ...");
                    }
                }
            }

            try (SmbFileOutputStream smbFos = new SmbFileOutputStream(smbFile)) {
                // Write the data to the file
                Path copyFile = Paths.get(file.getFullPath());
                // The whole local file is loaded into memory and written in a single call.
                smbFos.write(Files.readAllBytes(copyFile));
            }

            if (logger != null) {
                logger.info("WindowsShare - copyFile() - "
                        + "Copying to: " + path
                        + ", completed. (Took: "
                        + TextHelper.endTime(startTime) + ")");
            } else {
                log.info("copyFile() - "
                        + "Copying to: " + path
                        + ", completed. (Took: "
                        + TextHelper.endTime(startTime) + ")");
            }
        } finally {
            log.trace("Closing smb file handler.");
        }
    }

    public void getFile(String dstPath, WindowsShare fromWin, String fromPath, Logger logger)
    throws Exception {

        long startTime = TextHelper.startTime();

        fromPath = fromPath.replace(":", "$");
        fromPath = fromPath.replace("\\", "/");
        if (!fromPath.startsWith("/")) {
            fromPath = "/" + fromPath;
        }

        String path = "smb://" + fromWin.getHost() + fromPath;

        SingletonContext singletonContext = SingletonContext.getInstance();
        CIFSContext testCtx = singletonContext.withCredentials(
                new NtlmPasswordAuthenticator(
                        fromWin.getDomain(),
                        fromWin.getUser(),
                        fromWin.getPassword()));

        try (SmbFile smbFile = new SmbFile(path, testCtx)) {
            logger.debug("Checking if Path: {} exists", path);

            boolean fileExists = isFileExists(smbFile, logger);

            if (!fileExists) {
                throw new Exception("File Path " + path + " doesn't exists or it's not a file!");
            }

            logger.info("getFile() - "
                    + "Get the file from: " + path
                    + ", User: " + fromWin.getUser() + " ...");

            try (
                    SmbFileInputStream in = new SmbFileInputStream(smbFile);
                    FileOutputStream out = new FileOutputStream(dstPath)) {
                // Copies in 8 KiB chunks so a large file is not held whole in memory. read returns
                // -1 at the end of the stream, which ends the loop.
                byte[] b = new byte[8192];
                // Numbers of bytes of the file read
                int n;
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
            }
        }
        logger.info("getFile() - "
                + "Get file to: " + dstPath
                + ", completed. (Took: "
                + TextHelper.endTime(startTime) + ")");
    }

    /**
     * Tries isFile up to three times and sleeps one second after each failure, so transient errors
     * cost at most about three seconds. If all three attempts throw, a fourth unguarded call is
     * made and its exception goes to the caller. A false result is returned directly without
     * retrying.
     */
    private boolean isFileExists(SmbFile smbFile , Logger logger) throws SmbException, InterruptedException{
        boolean fileExists=false;
        int maxRetries = 3; // Maximum number of retries
        int retryCount = 0;
        boolean success = false;
        logger.info("Check if file exists");
        while (retryCount < maxRetries && !success) {
            try {
                fileExists = smbFile.isFile();
                success = true; // Operation succeeded, exit the loop
            } catch (Exception e) {
                logger.info("Retry attempt " + (retryCount + 1) + " failed: " + e.getMessage());
                retryCount++;
                Thread.sleep(1000); // Wait for 1 second before retrying
            }
        }
        if (success) {
            return fileExists;
        } else {
            return smbFile.isFile();
        }
    }

}

package com.draradex.noms.distribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.draradex.noms.app.helpers.NOMSFile;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import jcifs.smb.SmbAuthException;

import models.reports.configs.archives.WindowsShare;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Runs against the samba share that .ci/samba-share.sh serves: "archive" on 127.0.0.1, the folder
 * /srv/noms-smb; skipped when no SMB server listens there.
 */
public class WindowsShareEngTest {

    private static final Path SHARE = Paths.get("/srv/noms-smb");

    private static boolean smbListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 445), 1000);
            return Files.isDirectory(SHARE);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void copiesTheFileToTheShareAndGetsItBack() throws Exception {
        assumeTrue("no samba share on 127.0.0.1 (see .ci/samba-share.sh)", smbListening());
        byte[] xlsx = new byte[90000];
        new Random(13).nextBytes(xlsx);
        Path dir = Files.createTempDirectory("smb");
        String name = "orders-" + System.nanoTime() + ".xlsx";
        Files.write(dir.resolve(name), xlsx);
        NOMSFile file = new NOMSFile(0, dir.resolve(name).toString(), name, true, false);

        WindowsShare destination = new WindowsShare();
        destination.setHost("127.0.0.1");
        destination.setPath("archive\\run v1.2");
        destination.setDomain("");
        destination.setUser("archiver");
        destination.setPassword("Secret-42");
        destination.setCreatedir(true);
        destination.setOverride(false);

        new WindowsShareEng().copyFile(file, destination, name, LoggerFactory.getLogger("run"));
        assertArrayEquals(xlsx, Files.readAllBytes(SHARE.resolve("run v1.2").resolve(name)));

        Exception exists = assertThrows(Exception.class,
                () -> new WindowsShareEng().copyFile(file, destination, name, LoggerFactory.getLogger("run")));
        assertTrue(exists.getMessage(), exists.getMessage().startsWith("File already exists in path: smb://127.0.0.1/archive/run v1.2/"));

        new WindowsShareEng().getFile(dir.resolve("back.xlsx").toString(), destination, "archive\\run v1.2\\" + name,
                LoggerFactory.getLogger("run"));
        assertArrayEquals(xlsx, Files.readAllBytes(dir.resolve("back.xlsx")));

        destination.setPassword("wrong");
        assertThrows(SmbAuthException.class, () -> new WindowsShareEng().copyFile(file, destination, "other.xlsx",
                LoggerFactory.getLogger("run")));
    }
}

package com.draradex.noms.distribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.helpers.NOMSFile;
import com.jcraft.jsch.JSchException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import models.reports.configs.archives.SFTPServer;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class SFTPClientConnectTest {

    private SshServer sshd;

    @After
    public void stop() throws Exception {
        if (sshd != null) {
            sshd.stop(true);
        }
    }

    @Test
    public void sftpStoresTheFileBytesInTheDestinationFolder() throws Exception {
        Path root = Files.createTempDirectory("sftp-root");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
        sshd.setPasswordAuthenticator((user, password, session) -> user.equals("archiver") && password.equals("Secret-42"));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();

        byte[] content = new byte[70000];
        new Random(11).nextBytes(content);
        Path local = Files.createTempDirectory("sftp-local").resolve("orders.xlsx");
        Files.write(local, content);
        List<NOMSFile> files = List.of(new NOMSFile(0, local.toString(), "orders.xlsx", true, false));

        SFTPServer destination = new SFTPServer();
        destination.setHost("127.0.0.1");
        destination.setPort(sshd.getPort());
        destination.setUser("archiver");
        destination.setPassword("Secret-42");
        destination.setPath("/archive/v1.2");

        assertTrue(SFTPClientConnect.ArchiveFile(files, destination, LoggerFactory.getLogger("run")));
        assertArrayEquals(content, Files.readAllBytes(root.resolve("archive/v1.2/orders.xlsx")));

        destination.setPassword("wrong");
        JSchException refused = assertThrows(JSchException.class,
                () -> SFTPClientConnect.ArchiveFile(files, destination, LoggerFactory.getLogger("run")));
        assertTrue(refused.getMessage(), refused.getMessage().contains("Auth fail"));
    }
}

package com.draradex.noms.distribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.helpers.NOMSFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import models.reports.configs.archives.FTPServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import testsupport.TestKeys;

public class FTPClientConnectTest {

    private FtpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts a local FTP server (explicit TLS when ssl) with one user whose home is root, and
     * returns its port.
     */
    private int startServer(Path root, boolean ssl) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        if (ssl) {
            SslConfigurationFactory sslConfig = new SslConfigurationFactory();
            sslConfig.setKeystoreFile(TestKeys.pkcs12(root.resolveSibling(root.getFileName() + ".p12"), "ftp", "keypass").toFile());
            sslConfig.setKeystoreType("PKCS12");
            sslConfig.setKeystorePassword("keypass");
            sslConfig.setKeyPassword("keypass");
            listener.setSslConfiguration(sslConfig.createSslConfiguration());
        }
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("archiver");
        user.setPassword("Secret-42");
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        return factory.getListener("default").getPort();
    }

    private void sendsBinaryFileUnchanged(boolean ssl) throws Exception {
        Path root = Files.createTempDirectory("ftp-root");
        int port = startServer(root, ssl);
        byte[] content = new byte[70000];
        new Random(7).nextBytes(content);
        content[10] = '\r';
        content[11] = '\n';
        content[20] = '\n';
        Path local = Files.createTempDirectory("ftp-local").resolve("invoice.pdf");
        Files.write(local, content);
        List<NOMSFile> files = List.of(new NOMSFile(0, local.toString(), "invoice.pdf", true, false));

        FTPServer destination = new FTPServer();
        destination.setHost("127.0.0.1");
        destination.setPort(port);
        destination.setUser("archiver");
        destination.setPassword("Secret-42");
        destination.setPath("/archive/v1.2");
        destination.setSsl(ssl);

        assertTrue(FTPClientConnect.ArchiveFile(files, destination, LoggerFactory.getLogger("run")));
        assertArrayEquals(content, Files.readAllBytes(root.resolve("archive/v1.2/invoice.pdf")));

        destination.setPassword("wrong");
        Exception refused = assertThrows(Exception.class,
                () -> FTPClientConnect.ArchiveFile(files, destination, LoggerFactory.getLogger("run")));
        assertTrue(refused.getMessage(), refused.getMessage().contains("User/Password is incorrect"));
        server.stop();
    }

    @Test
    public void ftpStoresTheFileBytesInTheDestinationFolder() throws Exception {
        sendsBinaryFileUnchanged(false);
    }

    @Test
    public void ftpsStoresTheFileBytesOverProtectedData() throws Exception {
        sendsBinaryFileUnchanged(true);
    }
}

package com.draradex.noms.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.send.SendEmail;
import com.draradex.noms.websocket.cmds.ClientArchiving;
import com.draradex.noms.websocket.cmds.ClientBrowse;
import com.draradex.noms.websocket.cmds.ClientCheckFile;
import com.draradex.noms.websocket.cmds.ClientDisconnect;
import com.draradex.noms.websocket.cmds.ClientGetFile;
import com.draradex.noms.websocket.cmds.ClientGetFolder;
import com.draradex.noms.websocket.cmds.ClientPrintJob;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import models.print.CloudPrinter;
import models.print.PrintJob;
import models.system.StoredFile;
import models.users.User;
import models.users.UserClient;
import models.users.UserSettings;
import models.users.defaults.UserDefaults;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import play.test.TestServer;

import stubs.client.DesktopClient;
import testsupport.TestDb;

/**
 * The desktop client (the stand-in) on a real websocket of the started server: each cmds/* job
 * reaches it through its UserActor and gets its answer back.
 */
public class UserActorTest {

    private static String url;
    private static User user;
    private static Path folder;
    private static UserClient client;

    @BeforeClass
    public static void connect() throws Exception {
        TestDb.start();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Not stopped: stopping a server shuts down the shared application's actor system.
        new TestServer(port, TestDb.app()).start();
        url = "http://127.0.0.1:" + port;
        user = saveUser("deskclient");
        folder = Files.createTempDirectory("client");
        DesktopClient desktop = new DesktopClient(url, "deskclient", "Secret-42", folder, List.of("Office", "Labels"));
        desktop.connect();
        assertEquals("success", desktop.authenticated.get(30, TimeUnit.SECONDS));
        client = UserClient.getUserOnlineClients(user.getId()).get(0);
    }

    private static User saveUser(String name) {
        User saved = new User();
        saved.setUsername(name);
        saved.setEmail(name + "@example.local");
        saved.setPassword("Secret-42");
        saved.setFirstname("Desk");
        saved.setLastname("Client");
        saved.setSettings(new UserSettings());
        saved.setDefaults(new UserDefaults());
        saved.save();
        return saved;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static NOMSFile serverFile(String name, String text) throws Exception {
        Path file = Path.of(FileHelper.getTempDir(), name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return new NOMSFile(0, file.toString(), name, true, true);
    }

    @Test
    public void theClientIsOnlineWithItsPrinters() throws Exception {
        assertTrue(client.isOnline());
        assertEquals(folder.toAbsolutePath().toString(), client.getLocaldir());
        waitFor(() -> CloudPrinter.getClientPrinters(client).size() == 2);
        assertEquals("Office", CloudPrinter.getClientDefaultPrinter(client).getName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndDisconnected() throws Exception {
        DesktopClient wrong = new DesktopClient(url, "deskclient", "wrong", Files.createTempDirectory("client"), List.of());
        wrong.connect();
        assertEquals("failed: Wrong username or password!", wrong.authenticated.get(30, TimeUnit.SECONDS));
        wrong.closed.get(30, TimeUnit.SECONDS);
        assertEquals(1, UserClient.getUserClients(user.getId()).size());
    }

    @Test
    public void browseAndCheckReadTheClientFolders() throws Exception {
        Files.createDirectories(folder.resolve("docs/sub"));
        Files.writeString(folder.resolve("docs/b.txt"), "b");
        Files.writeString(folder.resolve("docs/a.pdf"), "a");

        JsonNode dirs = new ClientBrowse().browseDir(null, "docs", false, null, client).get("dirs");
        List<String> ids = new ArrayList<>();
        dirs.forEach(d -> ids.add(d.get("id").asText()));
        assertEquals(List.of("docs\\sub\\", "docs\\a.pdf", "docs\\b.txt"), ids);
        assertEquals(1, new ClientBrowse().browseDir(null, "docs", true, null, client).get("dirs").size());

        assertTrue(new ClientCheckFile().checkFile(null, "docs\\b.txt", client));
        assertFalse(new ClientCheckFile().checkFile(null, "docs\\c.txt", client));
    }

    @Test
    public void localFilesAndFoldersAreUploaded() throws Exception {
        Files.createDirectories(folder.resolve("up/in"));
        Files.writeString(folder.resolve("up/in/c.txt"), "folder file");
        Files.writeString(folder.resolve("up/report.txt"), "local report");

        StoredFile file = new ClientGetFile().getStoredFile(null, "up\\report.txt", client,
                LoggerFactory.getLogger(UserActorTest.class));
        assertEquals("report.txt", file.getFileName());
        assertArrayEquals("local report".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Path.of(file.getFileFullPath())));

        StoredFile zip = new ClientGetFolder().getFolder(null, "up", "up.zip", client);
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Path.of(zip.getFileFullPath()))))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        entries.sort(null);
        assertEquals(List.of("in/c.txt", "report.txt"), entries);
    }

    @Test
    public void aPrintJobLandsInThePrintFolder() throws Exception {
        waitFor(() -> CloudPrinter.getClientPrinters(client).size() == 2);
        CloudPrinter printer = CloudPrinter.getClientDefaultPrinter(client);
        PrintJob job = new PrintJob();
        job.setCloudid("");
        job.setPrinter(printer);
        job.setStatus("NEW");
        job.setCopies(2);
        job.save();

        assertTrue(new ClientPrintJob().submitJob(null, serverFile("invoice 7.txt", "invoice"), printer, job, "", null));
        assertEquals("invoice", Files.readString(folder.resolve("print/Office/invoice 7.txt")));
        assertEquals("completed", PrintJob.getbyid(job.getId()).getStatus());
    }

    @Test
    public void archivingCopiesTheFilesToTheClientPath() throws Exception {
        Files.writeString(folder.resolve("local.txt"), "local");
        NOMSFile local = new NOMSFile("local.txt", "copy.txt", false);
        ClientArchiving archiving = new ClientArchiving();
        archiving.copyFile(null, serverFile("main.txt", "main"),
                List.of(serverFile("extra.txt", "extra"), local, new NOMSFile("gone.txt", "gone.txt", false)),
                "//archive/2024", client.getId(), null);
        assertEquals("main", Files.readString(folder.resolve("archive/2024/main.txt")));
        assertEquals("extra", Files.readString(folder.resolve("archive/2024/extra.txt")));
        assertEquals("local", Files.readString(folder.resolve("archive/2024/copy.txt")));
        assertEquals(List.of("File gone.txt doesn't exist!"), archiving.getWarnings());
    }

    @Test
    public void anEmailIsWrittenByTheClient() throws Exception {
        NOMSFile attachment = serverFile("offer.txt", "offer");
        SendEmail mail = new SendEmail(LoggerFactory.getLogger(UserActorTest.class));
        mail.AddRecTo(new NOMSContact(0, "Ann", "custom", "ann@example.local"));
        mail.setSubject("Your offer");
        mail.setBody("Dear Ann");
        mail.AddAttachment(attachment.getFullPath(), "offer.txt", true, true);
        mail.SendUsingClient(null, user, false, false);

        Path sent;
        try (Stream<Path> dirs = Files.list(folder.resolve("mail"))) {
            sent = dirs.findFirst().orElseThrow();
        }
        String message = Files.readString(sent.resolve("message.txt"));
        assertTrue(message, message.contains("To: ann@example.local\n") && message.contains("Subject: Your offer\n")
                && message.endsWith("\nDear Ann"));
        assertEquals("offer", Files.readString(sent.resolve("offer.txt")));
    }

    @Test
    public void forceDisconnectClosesTheClient() throws Exception {
        User other = saveUser("deskother");
        DesktopClient desktop = new DesktopClient(url, "deskother", "Secret-42", Files.createTempDirectory("client"), List.of());
        desktop.connect();
        assertEquals("success", desktop.authenticated.get(30, TimeUnit.SECONDS));
        UserClient otherClient = UserClient.getUserOnlineClients(other.getId()).get(0);

        assertTrue(new ClientDisconnect().disconnect(otherClient));
        desktop.closed.get(30, TimeUnit.SECONDS);
        waitFor(() -> !UserClient.getbyid(otherClient.getId()).isOnline());
    }
}

package com.draradex.noms.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.draradex.noms.app.system.FileSystemSecurity;
import com.draradex.noms.scripting.ScriptsDepot;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import io.ebean.DB;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import models.AddressBook;
import models.Company;
import models.Group;
import models.LinkContact;
import models.approval.ApprovalDocument;
import models.approval.ApprovalMap;
import models.approval.ApprovalMapLevel;
import models.approval.ApprovalStatus;
import models.bps.BP;
import models.contacts.Contact;
import models.print.CloudPrinter;
import models.print.PrintJob;
import models.print.SuitePrinter;
import models.reports.Report;
import models.reports.configs.AppMapSelectionType;
import models.reports.configs.BDistribute;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.BDistributePrint;
import models.reports.configs.ReportDefault;
import models.reports.configs.archives.FTPServer;
import models.reports.configs.archives.GSuiteDrive;
import models.reports.configs.archives.IDM;
import models.reports.configs.archives.IDMMapRow;
import models.reports.configs.archives.SFTPServer;
import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.SharePointMapRow;
import models.reports.configs.archives.WindowsShare;
import models.reports.configs.items.KeyMarkPosition;
import models.reports.configs.items.Macro;
import models.reports.run.ReportRun;
import models.reports.run.ReportRunInputData;
import models.reports.run.RunItem;
import models.system.InputServer;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.libs.Json;
import play.test.TestServer;

import stubs.client.DesktopClient;
import stubs.gdrive.DriveServer;
import stubs.idm.IdmServer;
import stubs.sharepoint.SharePointServer;
import testsupport.TestDb;
import testsupport.TestKeys;
import testsupport.TestRows;

/**
 * Each distribution kind through the run executor, to the local hosts: the report's PDF reaches
 * the FTP and SFTP servers, the Windows share, SharePoint, Google Drive, IDM, the server (CUPS)
 * printer, the desktop client (print, archive, launch, macro, e-mail and fax through the client),
 * the mail-me and mail-boss addresses with the attachments; an approval leaves the run pending;
 * a script runs with the run item.
 */
public class RunExecutorDistributionTest {

    private static final String TEXT = "Invoice INV-0042\nCustomer C1001 Blue Widgets\nTotal 150.00 EUR\n";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static GreenMail smtp;
    private static InputServer server;
    private static Company company;
    private static BP customer;
    private static User office;
    private static User desk;
    private static Path deskFolder;

    @BeforeClass
    public static void start() throws Exception {
        TestDb.start();
        smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        SettingProperty.setProperty("smtpHost", "127.0.0.1", false);
        SettingProperty.setProperty("smtpPort", String.valueOf(smtp.getSmtp().getPort()), false);
        SettingProperty.setProperty("smtpEmail", "noms@server.local", false);

        server = TestRows.inputServer("erp-rundist");
        company = new Company(server, "Company RD", "RD");
        company.save();
        customer = new BP();
        BP bp = customer;
        bp.setCompany(company);
        bp.setCode("C1001");
        bp.setName("Blue Widgets");
        bp.save();

        office = user("rd-office", "default");
        office.getSettings().setSupervisorEmail("boss@corp.local");
        office.save();
        desk = user("rd-desk", "client");

        int port = freePort();
        // Not stopped: stopping a server shuts down the shared application's actor system.
        new TestServer(port, TestDb.app()).start();
        deskFolder = tmp.newFolder("desk").toPath();
        DesktopClient client = new DesktopClient("http://127.0.0.1:" + port, "rd-desk", "Secret-42", deskFolder, List.of("Office"));
        client.connect();
        assertEquals("success", client.authenticated.get(30, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && CloudPrinter.getClientPrinters(desk.getOnlineClient()).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static User user(String name, String sendType) {
        User user = new User();
        user.setUsername(name);
        user.setEmail(name + "@server.local");
        user.setPassword("Secret-42");
        user.setFirstname("Run");
        user.setLastname(name);
        user.setActivated(true);
        user.getSettings().setSendType(sendType);
        user.save();
        return user;
    }

    /**
     * A PDF default whose keys read the document (INV-0042), the BP (C1001), the amount and the
     * currency from the text.
     */
    private static ReportDefault pdfDefault() {
        ReportDefault def = new ReportDefault();
        def.getBTransform().setConvertType("pdf");
        BDistribute dist = def.getBDistribute();
        dist.getKeys().setKeyByName(new KeyMarkPosition(KeyMarkPosition.FIRSTPKEY, 1, 9, 16, KeyMarkPosition.PAGEFIRST));
        dist.getKeys().setKeyByName(new KeyMarkPosition(KeyMarkPosition.BPKEY, 2, 10, 14, KeyMarkPosition.PAGEFIRST));
        dist.getKeys().setKeyByName(new KeyMarkPosition(KeyMarkPosition.AMOUNT, 3, 7, 12, KeyMarkPosition.PAGELAST));
        dist.getKeys().setKeyByName(new KeyMarkPosition(KeyMarkPosition.CURRENCY, 3, 14, 16, KeyMarkPosition.PAGELAST));
        return def;
    }

    /** Saves the default, runs the job of the user through the executor and returns its only item. */
    private static Report report(String code) {
        return TestRows.report(server, office, code, "Invoice " + code);
    }

    private static RunItem execute(String code, User user, ReportDefault def, String expectedStatus) throws Exception {
        return execute(report(code), user, def, expectedStatus);
    }

    private static RunItem execute(Report report, User user, ReportDefault def, String expectedStatus) throws Exception {
        ReportRun run = run(report, user, def, TEXT);
        RunItem item = RunItem.getRunItems(run).get(0);
        assertEquals(item.getAdminLog().getLogLines().stream().map(l -> l.getType() + " " + l.getStatus() + ": " + l.getMsg())
                .collect(Collectors.toList()).toString(), expectedStatus, run.getStatus());
        return item;
    }

    private static ReportRun run(Report report, User user, ReportDefault def, String text) throws Exception {
        def.setReport(report);
        def.setUser(user);
        def.setType(ReportDefault.TYPE_TMP);
        def.save();

        File txt = tmp.newFile("run-" + System.nanoTime() + ".txt");
        Files.writeString(txt.toPath(), text, StandardCharsets.UTF_8);
        ReportRunInput input = new ReportRunInput();
        input.setRunMode("mm");
        input.setReport(report);
        input.setInputServer(server);
        input.setCompany(company);
        input.setCreatedBy(user);
        input.setExecutedBy(user);
        input.setEncoding("UTF-8");
        input.setPageLength(3);
        input.setInput(new ReportRunInputData());
        input.setReportDefault(def);
        input.setRepTXTFile(StoredFile.addFile(txt, txt.getName(), StoredFileLabel.REPORTFILE, "", false));

        return RunExecutor.execute(ReportRun.CreateJob(input)).get(3, TimeUnit.MINUTES);
    }

    private static List<AdminLogLine> lines(RunItem item, String type) {
        List<AdminLogLine> found = item.getAdminLog().getLogLines().stream().filter(l -> l.getType().equals(type))
                .collect(Collectors.toList());
        assertTrue("no " + type + " line: " + item.getAdminLog().getLogLines(), !found.isEmpty());
        found.forEach(l -> assertEquals(l.getMsg(), "success", l.getStatus()));
        return found;
    }

    private static byte[] output(RunItem item) throws Exception {
        return Files.readAllBytes(Paths.get(item.getOutputFile().getFileFullPath()));
    }

    @Test
    public void archivesToFtpAndSftpHoldThePdf() throws Exception {
        Path ftpRoot = tmp.newFolder("ftp").toPath();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName("archiver");
        ftpUser.setPassword("Secret-42");
        ftpUser.setHomeDirectory(ftpRoot.toString());
        ftpUser.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.getUserManager().save(ftpUser);
        FtpServer ftp = factory.createServer();
        ftp.start();
        Path sftpRoot = tmp.newFolder("sftp").toPath();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("sftp.hostkey")));
        sshd.setPasswordAuthenticator((user, password, session) -> user.equals("archiver") && password.equals("Secret-42"));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
        sshd.start();
        try {
            ReportDefault def = pdfDefault();
            FTPServer toFtp = new FTPServer();
            toFtp.setHost("127.0.0.1");
            toFtp.setPort(factory.getListener("default").getPort());
            toFtp.setUser("archiver");
            toFtp.setPassword("Secret-42");
            toFtp.setPath("/invoices");
            SFTPServer toSftp = new SFTPServer();
            toSftp.setHost("127.0.0.1");
            toSftp.setPort(sshd.getPort());
            toSftp.setUser("archiver");
            toSftp.setPassword("Secret-42");
            toSftp.setPath("/invoices");
            def.getBDistribute().setArchive(true);
            def.getBDistribute().getArchives().addAll(List.of(toFtp, toSftp));

            RunItem item = execute("rd-ftp", office, def, "completed");

            assertEquals(2, lines(item, "archives").size());
            String pdf = item.getOutputFile().getFileName();
            assertArrayEquals(output(item), Files.readAllBytes(ftpRoot.resolve("invoices").resolve(pdf)));
            assertArrayEquals(output(item), Files.readAllBytes(sftpRoot.resolve("invoices").resolve(pdf)));
        } finally {
            ftp.stop();
            sshd.stop(true);
        }
    }

    @Test
    public void archiveToTheWindowsShareHoldsThePdf() throws Exception {
        Path share = Paths.get("/srv/noms-smb");
        boolean smb;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 445), 1000);
            smb = Files.isDirectory(share);
        } catch (Exception e) {
            smb = false;
        }
        assumeTrue("no samba share on 127.0.0.1 (see .ci/samba-share.sh)", smb);
        String folder = "run-" + System.nanoTime();
        WindowsShare toShare = new WindowsShare();
        toShare.setHost("127.0.0.1");
        toShare.setPath("archive\\" + folder);
        toShare.setDomain("");
        toShare.setUser("archiver");
        toShare.setPassword("Secret-42");
        toShare.setCreatedir(true);
        ReportDefault def = pdfDefault();
        def.getBDistribute().setArchive(true);
        def.getBDistribute().getArchives().add(toShare);

        RunItem item = execute("rd-smb", office, def, "completed");

        lines(item, "archives");
        assertArrayEquals(output(item), Files.readAllBytes(share.resolve(folder).resolve(item.getOutputFile().getFileName())));
    }

    @Test
    public void dmsArchivesReachSharePointGoogleDriveAndIdmWithTheMappedKey() throws Exception {
        SharePointServer site = new SharePointServer(0, "spuser", "Sp-42");
        site.addList("Invoices", "Document Library", List.of("InvoiceNo"), "2024");
        site.start();
        Path keys = tmp.newFolder("dms").toPath();
        Path p12 = TestKeys.pkcs12(keys.resolve("account.p12"), "privatekey", "notasecret");
        DriveServer drive = new DriveServer(0);
        drive.addServiceAccount("archiver@noms-test.example.com", TestKeys.certificate(p12, "privatekey", "notasecret").getPublicKey());
        drive.start();
        IdmServer idm = new IdmServer(0);
        idm.addEntity("Invoice", "Customer invoices", "InvoiceNo", "NomsUser");
        idm.start();
        try {
            AppConfig.gSuite_email = "archiver@noms-test.example.com";
            AppConfig.gSuite_pksfile = p12.toString();
            AppConfig.gSuite_appname = "noms-test";
            AppConfig.gSuite_api_url = drive.getUrl();
            AppConfig.gSuite_token_url = drive.getUrl() + "token";
            idm.writeKeyFile(keys.resolve("noms.ionapi"));
            AppConfig.ion_keyfile = keys.resolve("noms.ionapi").toString();
            AppConfig.ion_attributes_user = "NomsUser";

            SharePoint toSite = new SharePoint("http://127.0.0.1:" + site.getPort() + "/sites/finance", "spuser", "Sp-42",
                    "Document Library", "Invoices", "2024", false, false, "");
            toSite.setMapping(List.of(new SharePointMapRow("InvoiceNo", "Text", "<DOCUMENT>")));
            IDM toIdm = new IDM("Invoice", false);
            toIdm.setMapping(List.of(new IDMMapRow("InvoiceNo", "<DOCUMENT>", null)));
            ReportDefault def = pdfDefault();
            def.getBDistribute().setDms(true);
            def.getBDistribute().getDmsList().addAll(List.of(toSite, new GSuiteDrive(), toIdm));

            RunItem item = execute("rd-dms", office, def, "completed");

            assertEquals(3, lines(item, "dmsarchives").size());
            String pdf = item.getOutputFile().getFileName();
            SharePointServer.StoredFile stored = site.getFiles().get(0);
            assertEquals(pdf, stored.filename);
            assertEquals("INV-0042", stored.columns.get("InvoiceNo"));
            assertArrayEquals(output(item), stored.content);

            JsonNode file = drive.getFiles().get(0);
            assertEquals(pdf, file.path("name").asText());
            assertArrayEquals(output(item), drive.getContent(file.path("id").asText()));
            assertEquals("rd-office@server.local", drive.getPermissions(file.path("id").asText()).get(0).path("emailAddress").asText());

            JsonNode idmItem = idm.getItems().get(0);
            assertEquals("INV-0042", idmItem.path("attrs").path("InvoiceNo").asText());
            assertEquals("rd-office", idmItem.path("attrs").path("NomsUser").asText());
            assertArrayEquals(output(item), idm.getFile(idmItem.path("pid").asText(), ""));
        } finally {
            site.stop();
            drive.stop();
            idm.stop();
        }
    }

    @Test
    public void printOnTheServerPrinterReachesCups() throws Exception {
        Path out = Paths.get("/srv/noms-print");
        assumeTrue("no CUPS printer NOMS-PDF (see .ci/cups-pdf.sh)", Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                .map(PrintService::getName).anyMatch("NOMS-PDF"::equals) && Files.isDirectory(out));
        // Saved for this test only (deleted at its end): ServerPrintingTest saves its own.
        CloudPrinter printer = DB.find(CloudPrinter.class).where().eq("deleted", false).eq("type", "server").eq("name", "NOMS-PDF")
                .findCount() > 0 ? null : CloudPrinter.CreatePrinter(null, "", "NOMS-PDF", "", "server", "online", false, false, null);
        try {
            BDistributePrint print = new BDistributePrint();
            print.setPrinter(new SuitePrinter("NOMS-PDF", true));
            print.setCopies(1);
            ReportDefault def = pdfDefault();
            def.getBDistribute().setPrint(true);
            def.getBDistribute().getPrints().add(print);

            List<Path> before;
            try (Stream<Path> files = Files.list(out)) {
                before = files.collect(Collectors.toList());
            }

            RunItem item = execute("rd-cups", office, def, "completed");

            lines(item, "prints");
            String pdf = item.getOutputFile().getFileName();
            PrintJob job = DB.find(PrintJob.class).where().eq("fileName", pdf).setMaxRows(1).orderBy("id desc").findOne();
            assertEquals("completed", job.getStatus());
            boolean printed = false;
            for (int i = 0; i < 60 && !printed; i++) {
                Thread.sleep(500);
                try (Stream<Path> files = Files.list(out)) {
                    printed = files.anyMatch(f -> !before.contains(f) && f.getFileName().toString().startsWith("INV-0042"));
                }
            }
            assertTrue(printed);
        } finally {
            if (printer != null) {
                CloudPrinter.deletePrinter(printer.getId());
            }
        }
    }

    /** The desktop client's user sends through the client: print, archive, launch, e-mail and fax. */
    @Test
    public void theDesktopClientPrintsArchivesLaunchesAndSendsTheMailAndTheFax() throws Exception {
        BDistributePrint print = new BDistributePrint();
        print.setPrinter(new SuitePrinter("Office", false));
        print.setCopies(1);
        ReportDefault def = pdfDefault();
        BDistribute dist = def.getBDistribute();
        dist.setPrint(true);
        dist.getPrints().add(print);
        dist.setArchive(true);
        dist.getArchives().add(BDistributeArchive.createArchive(false, "C:\\archive\\<DOCUMENT>"));
        dist.setLaunch(true);
        dist.setEmail(true);
        dist.setEfax(true);
        dist.getSendSet().setEmailSubject("Invoice <DOCUMENT>");
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Customer", NOMSContact.CUSTOM, "customer@client.local"));
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Customer fax", NOMSContact.CUSTOMFAX, "+3210555123"));

        RunItem item = execute("rd-desk", desk, def, "completed");

        for (String type : List.of("prints", "archives", "launch", "email", "fax")) {
            lines(item, type);
        }
        String pdf = item.getOutputFile().getFileName();
        byte[] bytes = output(item);
        assertArrayEquals(bytes, Files.readAllBytes(deskFolder.resolve("print/Office").resolve(pdf)));
        assertArrayEquals(bytes, Files.readAllBytes(deskFolder.resolve("archive/INV-0042").resolve(pdf)));
        assertArrayEquals(bytes, Files.readAllBytes(deskFolder.resolve("launch").resolve(pdf)));
        List<String> messages = new ArrayList<>();
        try (Stream<Path> sent = Files.list(deskFolder.resolve("mail"))) {
            for (Path dir : sent.collect(Collectors.toList())) {
                messages.add(Files.readString(dir.resolve("message.txt")));
                assertArrayEquals(bytes, Files.readAllBytes(dir.resolve(pdf)));
            }
        }
        assertEquals(messages.toString(), 2, messages.size());
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("To: customer@client.local\n")
                && m.contains("Subject: Invoice INV-0042\n")));
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("To: +3210555123\n")));
    }

    @Test
    public void theMacroOfTheExcelFormatRunsOnTheClient() throws Exception {
        Report report = report("rd-macro");
        Macro macro = new Macro("Totals");
        macro.setReport(report);
        macro.setType("excel");
        macro.setOwner(desk);
        macro.setPath("macros\\totals.xlsm");
        macro.save();
        Files.createDirectories(deskFolder.resolve("macros"));
        Files.writeString(deskFolder.resolve("macros/totals.xlsm"), "macro");
        ReportDefault def = new ReportDefault();
        def.getBTransform().setConvertType("excel");
        def.getBTransform().getExcel().setCsv(true);
        def.getBTransform().getExcel().setWithMacro(true);
        def.getBTransform().getExcel().setMacroName("Totals");
        def.getBDistribute().setLaunch(true);

        RunItem item = execute(report, desk, def, "completed");

        assertEquals("Ran macro Totals", lines(item, "launch").get(0).getMsg());
        assertArrayEquals(output(item), Files.readAllBytes(deskFolder.resolve("macro").resolve(item.getOutputFile().getFileName())));
    }

    @Test
    public void mailMeAndMailBossGetTheReportWithTheAttachments() throws Exception {
        Path terms = tmp.newFile("terms.txt").toPath();
        Files.writeString(terms, "Payment in 30 days.");
        // Files on the server are attached from the whitelisted folders only.
        FileSystemSecurity.addPath(tmp.getRoot().getAbsolutePath());
        ReportDefault def = pdfDefault();
        BDistribute dist = def.getBDistribute();
        dist.getAttachments().add(new NOMSFile(0, terms.toString(), "terms.txt", true, false));
        dist.setEmail(true);
        dist.getSendSet().setEmailSubject("Invoice <DOCUMENT>");
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Customer", NOMSContact.CUSTOM, "customer@client.local"));
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Mail Me", NOMSContact.GLOBAL, "Mail Me"));
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Mail Boss", NOMSContact.GLOBAL, "Mail Boss"));

        RunItem item = execute("rd-mailme", office, def, "completed");

        for (String type : List.of("attachments", "email", "mailme", "mailboss")) {
            lines(item, type);
        }
        assertTrue(smtp.waitForIncomingEmail(10000, 3));
        for (String to : List.of("customer@client.local", "rd-office@server.local", "boss@corp.local")) {
            MimeMessage mail = Arrays.stream(smtp.getReceivedMessages()).filter(m -> {
                try {
                    return m.getAllRecipients()[0].toString().contains(to) && m.getSubject().equals("Invoice INV-0042");
                } catch (Exception e) {
                    return false;
                }
            }).findFirst().orElseThrow(() -> new AssertionError("no mail to " + to));
            assertEquals(1, mail.getAllRecipients().length);
            Multipart parts = (Multipart) mail.getContent();
            assertEquals(item.getOutputFile().getFileName(), parts.getBodyPart(1).getFileName());
            assertEquals("terms.txt", parts.getBodyPart(2).getFileName());
        }
    }

    @Test
    public void approvalRegistersTheDocumentAndLeavesTheRunPending() throws Exception {
        User clerk = user("rd-clerk", "default");
        ApprovalMap map = ApprovalMap.CreateEdit(null, "RD map", true);
        ObjectNode level = Json.newObject();
        level.putObject("manager").put("id", clerk.getId());
        level.put("activebackup", false);
        ApprovalMapLevel.CreateEdit(map.getMapid(), "Clerk", level, true);
        ReportDefault def = pdfDefault();
        def.getBDistribute().setApproval(true);
        def.getBDistribute().getApprovalSet().setMapSelection(AppMapSelectionType.MANUAL);
        def.getBDistribute().getApprovalSet().setManualMapId(map.getMapid());

        RunItem item = execute("rd-approval", office, def, "is in approval");

        assertEquals("pending", item.getStatus());
        lines(item, "approval");
        ApprovalDocument doc = ApprovalDocument.getDocumentByComp("INV-0042", company);
        assertNotNull(doc);
        assertEquals(item.getId(), doc.getRunItem().getId());
        assertEquals("C1001", doc.getBp().getCode());
        assertEquals(ApprovalStatus.STATUS_TO_BE_SIGNED, doc.getStatus());
        assertEquals("Clerk", doc.getLastItem().getLevel());
        assertEquals(clerk.getId(), doc.getLastItem().getManager().getId());
    }

    @Test
    public void theScriptRunsWithTheRunItem() throws Exception {
        File scripts = tmp.newFolder("home", "scripts");
        Files.writeString(new File(scripts, "Stamp.js").toPath(), "function main() { return 'stamped ' + runItem.getOutputFile().getFileName(); }\n");
        Files.writeString(new File(scripts, "Stamp.conf").toPath(),
                "encrypted = false\ntype = VARIABLE\nname = Stamp\ndescription = x\nreport = \"\"\n");
        String home = AppConfig.noms_home;
        AppConfig.noms_home = scripts.getParent();
        try {
            ScriptsDepot.initScripts();
        } finally {
            AppConfig.noms_home = home;
        }
        ReportDefault def = pdfDefault();
        def.getBDistribute().setRunScript(true);
        def.getBDistribute().getScriptSet().setScriptName("Stamp");

        RunItem item = execute("rd-script", office, def, "completed");

        assertEquals("Script Stamp: stamped " + item.getOutputFile().getFileName(), lines(item, "script").get(0).getMsg());
    }

    private static MimeMessage mailTo(String to, String subject) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (MimeMessage mail : smtp.getReceivedMessages()) {
                if (mail.getSubject().equals(subject) && Arrays.stream(mail.getAllRecipients()).anyMatch(r -> r.toString().contains(to))) {
                    return mail;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail '" + subject + "' to " + to);
    }

    /** Three documents, the second of two pages, for two BPs, each mailed to its BP's contact in the book. */
    @Test
    public void anMmRunGivesAnItemPerDocumentMailedToItsBp() throws Exception {
        BP other = new BP();
        other.setCompany(company);
        other.setCode("C2002");
        other.setName("Red Gadgets");
        other.save();
        AddressBook book = AddressBook.CreateEdit(company, 0, "RD invoices", null, true);
        for (BP bp : List.of(customer, other)) {
            Contact contact = Contact.CreateEdit(company, 0, bp.getCode(),
                    Json.newObject().put("code", "RD-" + bp.getCode()).put("email", bp.getCode() + "@client.local"), true);
            LinkContact.CreateEdit(0, bp, book, contact, true, true);
        }
        ReportDefault def = pdfDefault();
        def.getBDistribute().setEmail(true);
        def.getBDistribute().getSendSet().setEmailSubject("Split <DOCUMENT>");
        def.getBDistribute().getSendSet().getEmailTo().add(new NOMSContact(book.getId(), "RD invoices", NOMSContact.ADDRESSBOOK, ""));
        String text = TEXT + "Invoice INV-0043\nCustomer C2002 Red Gadgets\nSubtotal\n"
                + "Invoice INV-0043\nCustomer C2002 Red Gadgets\nTotal  80.00 EUR\n" + TEXT.replace("0042", "0044");

        ReportRun run = run(report("rd-split"), office, def, text);

        assertEquals("completed", run.getStatus());
        List<RunItem> items = RunItem.getRunItems(run);
        assertEquals(3, items.size());
        List<String> docs = List.of("INV-0042", "INV-0043", "INV-0044");
        List<String> bps = List.of("C1001", "C2002", "C1001");
        for (int index = 0; index < 3; index++) {
            RunItem item = items.get(index);
            assertEquals(docs.get(index), item.getBDist().getKeyValue());
            assertEquals(bps.get(index), item.getExtra().getBp().getCode());
            try (PDDocument pdf = PDDocument.load(output(item))) {
                String pages = new PDFTextStripper().getText(pdf);
                assertEquals(index == 1 ? 2 : 1, pdf.getNumberOfPages());
                for (String doc : docs) {
                    assertEquals(doc, doc.equals(docs.get(index)), pages.contains(doc));
                }
            }
            // Each item has its own log.
            assertTrue(Files.readString(Paths.get(item.getWorkingSubFolder(), "run.log")).contains("AdminLog - conversion - Created "));
            MimeMessage mail = mailTo(bps.get(index) + "@client.local", "Split " + docs.get(index));
            assertEquals(item.getOutputFile().getFileName(), ((Multipart) mail.getContent()).getBodyPart(1).getFileName());
        }
        assertEquals("80.00", items.get(1).getBDist().getAmount());
    }

    @Test
    public void aMailGroupReachesEveryMember() throws Exception {
        Group group = Group.createUpdateGroup(0, company, Json.newObject().put("name", "RD team"));
        group.AddContact("Ann", "ann@team.local", "test");
        group.AddContact("Ben", "ben@team.local", "test");
        ReportDefault def = pdfDefault();
        def.getBDistribute().setEmail(true);
        def.getBDistribute().getSendSet().setEmailSubject("Team <DOCUMENT>");
        def.getBDistribute().getSendSet().getEmailTo().add(Group.ObjectToContact(group));

        RunItem item = execute("rd-group", office, def, "completed");

        lines(item, "email");
        for (String member : List.of("ann@team.local", "ben@team.local")) {
            mailTo(member, "Team INV-0042");
        }
    }

    /** A client file attachment goes with the launched output; a client folder arrives zipped and is archived. */
    @Test
    public void clientAttachmentsAreLaunchedAndArchived() throws Exception {
        Files.createDirectories(deskFolder.resolve("docs/specs"));
        Files.writeString(deskFolder.resolve("docs/terms.txt"), "Payment in 30 days.");
        Files.writeString(deskFolder.resolve("docs/specs/size.txt"), "Size M");
        NOMSFile folder = new NOMSFile(0, "C:/docs/specs", "specs", false, false);
        folder.setFolder(true);
        Path archive = tmp.newFolder("rd-attachments").toPath();
        ReportDefault def = pdfDefault();
        BDistribute dist = def.getBDistribute();
        dist.getAttachments().add(new NOMSFile(0, "C:/docs/terms.txt", "terms.txt", false, false));
        dist.getAttachments().add(folder);
        dist.setLaunch(true);
        dist.setArchive(true);
        dist.getArchives().add(BDistributeArchive.createArchive(true, archive.toString()));

        RunItem item = execute("rd-client-atts", desk, def, "completed");

        lines(item, "launch");
        lines(item, "archives");
        assertEquals("Payment in 30 days.", Files.readString(deskFolder.resolve("launch/terms.txt")));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.resolve("specs.zip")))) {
            assertEquals("size.txt", zip.getNextEntry().getName());
            assertEquals("Size M", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

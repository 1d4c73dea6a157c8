package com.draradex.noms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.db.ReportMode;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import models.reports.Report;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRun;
import models.reports.run.ReportRunInputData;
import models.reports.run.RunItem;
import models.system.InputServer;
import models.system.InputServerSystemTypes;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TestDb;

/**
 * A run executed for a report whose default asks for a PDF, mailed and archived on the server;
 * and a run whose conversion fails.
 */
public class RunExecutorTest {

    private static GreenMail smtp;
    private static User user;
    private static InputServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws IOException {
        TestDb.start();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        SettingProperty.setProperty("smtpHost", "127.0.0.1", false);
        SettingProperty.setProperty("smtpPort", String.valueOf(port), false);
        SettingProperty.setProperty("smtpEmail", "noms@server.local", false);

        user = new User();
        user.setUsername("runexec");
        user.setEmail("runexec@server.local");
        user.setPassword("Run-Pass-1");
        user.setFirstname("Run");
        user.setLastname("Exec");
        user.setActivated(true);
        user.save();

        server = new InputServer();
        server.setName("erp-runexec");
        server.setHostname("erp-runexec");
        server.setLicencekey("LIC-RUNEXEC");
        server.setVersion("10.7");
        server.setSystemType(InputServerSystemTypes.INFOR_LN);
        server.setActivated(true);
        server.save();
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    private ReportRun createRun(String reportCode, ReportDefault def, boolean bpfMissing) throws Exception {
        Report report = new Report(ReportMode.REPORT, "Invoice " + reportCode, server, reportCode);
        report.setCreatedby(user);
        report.setUpdatedby(user);
        report.save();
        def.setReport(report);
        def.setUser(user);
        def.setType(ReportDefault.TYPE_TMP);
        def.save();

        File txt = tmp.newFile(reportCode + ".txt");
        Files.writeString(txt.toPath(), "Invoice INV-0042\nCustomer C1001 Blue Widgets\nTotal 150.00 EUR\n", StandardCharsets.UTF_8);
        ReportRunInput input = new ReportRunInput();
        input.setRunMode("b2win");
        input.setReport(report);
        input.setInputServer(server);
        input.setCreatedBy(user);
        input.setExecutedBy(user);
        input.setEncoding("UTF-8");
        input.setPageLength(3);
        input.setInput(new ReportRunInputData());
        input.setReportDefault(def);
        input.setRepTXTFile(StoredFile.addFile(txt, txt.getName(), StoredFileLabel.REPORTFILE, "", false));
        if (bpfMissing) {
            StoredFile bpf = StoredFile.addFile(txt, reportCode + ".bpf", StoredFileLabel.REPORTFILE, "", false);
            Files.delete(new File(bpf.getFileFullPath()).toPath());
            input.setRepBPFFile(bpf);
        }
        return ReportRun.CreateJob(input);
    }

    private static AdminLogLine line(RunItem item, String type) {
        return item.getAdminLog().getLogLines().stream().filter(l -> l.getType().equals(type)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type + " line: " + item.getAdminLog().getLogLines()));
    }

    @Test
    public void pdfIsMailedWithTheReportAndArchivedOnTheServer() throws Exception {
        File archive = new File(tmp.getRoot(), "archive/invoices");
        ReportDefault def = new ReportDefault();
        def.getBTransform().setConvertType("pdf");
        def.getBDistribute().setEmail(true);
        def.getBDistribute().getSendSet().setEmailSubject("Your invoice");
        def.getBDistribute().getSendSet().getEmailTo().add(new NOMSContact(0, "Customer", NOMSContact.CUSTOM, "customer@client.local"));
        def.getBDistribute().setArchive(true);
        def.getBDistribute().getArchives().add(BDistributeArchive.createArchive(true, archive.getAbsolutePath()));
        def.getBDistribute().setSendLog(true);

        ReportRun run = RunExecutor.execute(createRun("inv-ok", def, false)).get(2, TimeUnit.MINUTES);

        assertEquals("completed", run.getStatus());
        RunItem item = RunItem.getRunItems(run).get(0);
        assertEquals("completed", item.getStatus());
        String pdfName = item.getOutputFile().getFileName();
        assertTrue(pdfName, pdfName.endsWith(".pdf"));
        assertEquals("success", line(item, "conversion").getStatus());
        assertEquals("success", line(item, "email").getStatus());
        assertEquals("success", line(item, "archives").getStatus());

        File archived = new File(archive, pdfName);
        try (PDDocument pdf = PDDocument.load(archived)) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Customer C1001 Blue Widgets"));
        }

        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        MimeMessage mail = smtp.getReceivedMessagesForDomain("client.local")[0];
        assertEquals("Your invoice", mail.getSubject());
        Part attachment = ((Multipart) mail.getContent()).getBodyPart(1);
        assertEquals(pdfName, attachment.getFileName());
        assertTrue(attachment.getInputStream().readAllBytes().length > 100);

        // The run log, mailed to the executing user, is a complete HTML page.
        MimeMessage runLog = smtp.getReceivedMessagesForDomain("server.local")[0];
        String html = (String) ((Multipart) runLog.getContent()).getBodyPart(0).getContent();
        assertTrue(html, html.contains("customer@client.local") && html.trim().endsWith("</HTML>"));
    }

    @Test
    public void failedConversionFailsTheRunWithTheConvertersMessage() throws Exception {
        ReportDefault def = new ReportDefault();
        def.getBTransform().getPdf().setConvMode("native format");
        def.getBDistribute().setArchive(true);
        def.getBDistribute().getArchives().add(BDistributeArchive.createArchive(true, tmp.getRoot().getAbsolutePath()));

        ReportRun run = RunExecutor.execute(createRun("inv-bad", def, true)).get(2, TimeUnit.MINUTES);

        assertEquals("failed", run.getStatus());
        RunItem item = RunItem.getRunItems(run).get(0);
        assertEquals("failed", item.getStatus());
        AdminLogLine conversion = line(item, "conversion");
        assertEquals("failed", conversion.getStatus());
        assertTrue(conversion.getMsg(), conversion.getMsg().startsWith("bpf2pdf Error: ")
                && conversion.getMsg().contains("inv-bad"));
        assertTrue(item.getAdminLog().getLogLines().stream().noneMatch(l -> l.getType().equals("archives")));
    }
}

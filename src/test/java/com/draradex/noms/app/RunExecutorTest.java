package com.draradex.noms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.draradex.core.security.EncryptAES;
import com.draradex.noms.app.helpers.NOMSFile;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import models.Background;
import models.Logo;
import models.reports.Report;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRun;
import models.reports.run.ReportRunInputData;
import models.reports.run.RunItem;
import models.system.InputServer;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;
import models.users.UserSettings;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.libs.Json;

import testsupport.TestDb;
import testsupport.TestKeys;
import testsupport.TestRows;

/**
 * A run executed for a report whose default asks for a PDF, mailed and archived on the server;
 * a run whose conversion fails; the PDF settings' background, footer logo, signatures and
 * concatenated files in the output.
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

        server = TestRows.inputServer("erp-runexec");
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    private ReportRun createRun(String reportCode, ReportDefault def, boolean bpfMissing) throws Exception {
        Report report = TestRows.report(server, user, reportCode, "Invoice " + reportCode);
        def.setReport(report);
        def.setUser(user);
        def.setType(ReportDefault.TYPE_TMP);
        def.save();

        File txt = tmp.newFile(reportCode + ".txt");
        // Two pages of three lines.
        Files.writeString(txt.toPath(), "Invoice INV-0042\nCustomer C1001 Blue Widgets\nTotal 150.00 EUR\n"
                + "Invoice INV-0042\nTerms 30 days\nPage end\n", StandardCharsets.UTF_8);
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

    private static StoredFile image(String name, int width, int height) throws Exception {
        File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return StoredFile.addFile(file, name, StoredFileLabel.EMPTY, "", true);
    }

    /** The widths of the images drawn on each page of the item's PDF. */
    private static List<List<Integer>> imageWidths(RunItem item) throws Exception {
        List<List<Integer>> widths = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(new File(item.getOutputFile().getFileFullPath()))) {
            for (PDPage page : pdf.getPages()) {
                List<Integer> onPage = new ArrayList<>();
                for (COSName name : page.getResources().getXObjectNames()) {
                    onPage.add(((PDImageXObject) page.getResources().getXObject(name)).getWidth());
                }
                widths.add(onPage);
            }
        }
        return widths;
    }

    private RunItem runPdf(String reportCode, ReportDefault def, String expectedStatus) throws Exception {
        ReportRun run = RunExecutor.execute(createRun(reportCode, def, false)).get(2, TimeUnit.MINUTES);
        assertEquals(expectedStatus, run.getStatus());
        return RunItem.getRunItems(run).get(0);
    }

    @Test
    public void theBackgroundAndTheFooterLogoStandOnEveryPage() throws Exception {
        ObjectNode bgData = Json.newObject().put("firstscale", 100).put("midscale", 100);
        bgData.putObject("firstfile").put("id", image("first.png", 61, 80).getId());
        bgData.putObject("midfile").put("id", image("mid.png", 61, 80).getId());
        Background.CreateEdit(0, "Exec background", bgData, user, true);
        ObjectNode logoData = Json.newObject().put("footerscale", 100).put("footerjustify", "Left");
        logoData.putObject("footerfile").put("id", image("foot.png", 33, 10).getId());
        Logo.CreateEdit(0, "Exec logo", logoData, user, true);
        ReportDefault def = new ReportDefault();
        def.getBTransform().getPdf().setHasBg(true);
        def.getBTransform().getPdf().setBgName("Exec background");
        def.getBTransform().getPdf().setLogoName("Exec logo");

        RunItem item = runPdf("inv-bg", def, "completed");

        assertEquals(List.of(List.of(61, 33), List.of(61, 33)), imageWidths(item));
        assertEquals("success", line(item, "background").getStatus());
        assertEquals("success", line(item, "logo").getStatus());
    }

    @After
    public void noSignature() {
        user.getSettings().setSignType(UserSettings.SIGNTYPE_NONE);
        user.save();
    }

    private void signer(String signType, String password) throws Exception {
        Path store = TestKeys.pkcs12(tmp.getRoot().toPath().resolve(signType + System.nanoTime() + ".p12"), "signer", "Sign-42");
        user.getSettings().setSignType(signType);
        user.getSettings().setDigiSignFile(StoredFile.addFile(store.toFile(), "signer.p12", StoredFileLabel.EMPTY, "", false));
        user.getSettings().setSignPassword(EncryptAES.encrypt(password));
        user.getSettings().setSignature(image("sign.png", 40, 20));
        user.save();
    }

    private static ReportDefault signedDefault(String appearance) {
        ReportDefault def = new ReportDefault();
        def.getBTransform().getPdf().setHasSign(true);
        def.getBTransform().getPdf().setSignAppearance(appearance);
        def.getBTransform().getPdf().setSignPosX(300);
        def.getBTransform().getPdf().setSignPosY(100);
        return def;
    }

    @Test
    public void aDigitalSignatureIsInvisibleWithoutAnImageAndDigitalimgShowsTheImageOnceOnTheLastPage() throws Exception {
        for (String signType : List.of(UserSettings.SIGNTYPE_DIGITAL, UserSettings.SIGNTYPE_DIGITALANDIMG)) {
            signer(signType, "Sign-42");
            if (signType.equals(UserSettings.SIGNTYPE_DIGITAL)) {
                user.getSettings().setSignature(null);
                user.save();
            }
            X509Certificate cert = TestKeys.certificate(Paths.get(user.getSettings().getDigiSignFile().getFileFullPath()), "signer", "Sign-42");
            RunItem item = runPdf("inv-sign-" + signType, signedDefault("last"), "completed");

            byte[] bytes = Files.readAllBytes(Paths.get(item.getOutputFile().getFileFullPath()));
            TestKeys.checkSignature(bytes, cert);
            assertEquals("success", line(item, "signature").getStatus());
            assertEquals(List.of(List.of(), List.of()), imageWidths(item));
            boolean visible = signType.equals(UserSettings.SIGNTYPE_DIGITALANDIMG);
            try (PDDocument pdf = PDDocument.load(bytes)) {
                PDAnnotationWidget widget = pdf.getDocumentCatalog().getAcroForm().getFields().get(0).getWidgets().get(0);
                assertEquals(signType, visible ? 1 : 0, pdf.getPage(1).getAnnotations().size());
                assertEquals(visible, widget.getRectangle() != null && widget.getRectangle().getWidth() > 0);
            }
        }
    }

    @Test
    public void aWrongKeyStorePasswordFailsTheItem() throws Exception {
        signer(UserSettings.SIGNTYPE_DIGITAL, "not-the-password");
        RunItem item = runPdf("inv-sign-bad", signedDefault("none"), "failed");

        assertEquals("failed", item.getStatus());
        AdminLogLine signature = line(item, "signature");
        assertEquals("failed", signature.getStatus());
        assertTrue(signature.getMsg(), signature.getMsg().contains("password"));
    }

    @Test
    public void theSignatureImageIsDrawnOnEveryPage() throws Exception {
        signer(UserSettings.SIGNTYPE_REGULAR, "Sign-42");
        RunItem item = runPdf("inv-sign-img", signedDefault("all"), "completed");

        assertEquals(List.of(List.of(40), List.of(40)), imageWidths(item));
        assertEquals("success", line(item, "signimage").getStatus());
    }

    private NOMSFile onePagePdf(String text) throws Exception {
        File file = tmp.newFile(text + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.COURIER, 12);
                cs.newLineAtOffset(50, 700);
                cs.showText(text);
                cs.endText();
            }
            doc.save(file);
        }
        return new NOMSFile(StoredFile.addFile(file, file.getName(), StoredFileLabel.EMPTY, "", false));
    }

    @Test
    public void theConcatFilesStandAtTheBeginTheEndAndAfterEachPage() throws Exception {
        ReportDefault def = new ReportDefault();
        def.getBTransform().getPdf().setConcatAtBegin(onePagePdf("COVER"));
        def.getBTransform().getPdf().setConcatAtEnd(onePagePdf("CONDITIONS"));
        def.getBTransform().getPdf().setConcatAfterEachPage(onePagePdf("BACKSIDE"));

        RunItem item = runPdf("inv-concat", def, "completed");

        List<String> pages = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(new File(item.getOutputFile().getFileFullPath()))) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                pages.add(stripper.getText(pdf).lines().findFirst().orElse("").trim());
            }
        }
        assertEquals(List.of("COVER", "Invoice INV-0042", "BACKSIDE", "Invoice INV-0042", "BACKSIDE", "CONDITIONS"), pages);
        assertEquals("success", line(item, "concat").getStatus());
    }
}

package com.draradex.noms.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assume.assumeTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import io.ebean.DB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import models.print.CloudPrinter;
import models.print.PrintJob;
import models.print.SuitePrinter;
import models.users.User;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import testsupport.TestDb;

/**
 * Prints on the CUPS PDF printer that .ci/cups-pdf.sh sets up ("NOMS-PDF", writing into
 * /srv/noms-print); skipped when CUPS doesn't offer it.
 */
public class ServerPrintingTest {

    private static final Path OUT = Paths.get("/srv/noms-print");

    private static CloudPrinter serverPrinter(String name) {
        CloudPrinter printer = new CloudPrinter();
        printer.setCloudid("");
        printer.setName(name);
        printer.setDescription(name);
        printer.setType("server");
        printer.setStatus("online");
        printer.save();
        return printer;
    }

    @Test
    public void printsThePdfAndMarksTheJob() throws Exception {
        assumeTrue("no CUPS printer NOMS-PDF (see .ci/cups-pdf.sh)", Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                .map(PrintService::getName).anyMatch("NOMS-PDF"::equals) && Files.isDirectory(OUT));
        TestDb.start();
        Path pdf = Paths.get(FileHelper.getTempDir(), "invoice-" + System.nanoTime() + ".pdf");
        Files.createDirectories(pdf.getParent());
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 24);
                text.newLineAtOffset(72, 700);
                text.showText("Invoice 42");
                text.endText();
            }
            doc.save(pdf.toFile());
        }
        List<NOMSFile> files = List.of(new NOMSFile(0, pdf.toString(), pdf.getFileName().toString(), true, false));
        serverPrinter("NOMS-PDF");
        User user = new User();
        user.setUsername("printer-user");
        user.setEmail("printer-user@example.com");
        user.setPassword("Print-42");
        user.setFirstname("Pat");
        user.setLastname("Printer");
        user.save();

        PrintJob.CreateJob("127.0.0.1", user, new SuitePrinter("NOMS-PDF", true), files, 1, "",
                LoggerFactory.getLogger("run"));

        PrintJob job = DB.find(PrintJob.class).where().eq("fileName", pdf.getFileName().toString()).findOne();
        assertEquals("completed", job.getStatus());
        // cups-pdf writes the file while the job runs: wait until it holds a whole PDF.
        int pages = 0;
        for (int i = 0; i < 60 && pages == 0; i++) {
            Thread.sleep(500);
            File[] out = OUT.toFile().listFiles((d, n) -> n.startsWith(pdf.getFileName().toString()));
            if (out.length > 0) {
                try (PDDocument doc = PDDocument.load(out[0])) {
                    pages = doc.getNumberOfPages();
                } catch (IOException notYet) {
                    pages = 0;
                }
            }
        }
        assertEquals(1, pages);

        serverPrinter("NOMS-GONE");
        assertThrows(Exception.class, () -> PrintJob.CreateJob("127.0.0.1", user, new SuitePrinter("NOMS-GONE", true),
                files, 1, "", LoggerFactory.getLogger("run")));
        PrintJob failed = DB.find(PrintJob.class).where().eq("printer.name", "NOMS-GONE").findOne();
        assertEquals("failed", failed.getStatus());
        assertEquals("no printer services found!", failed.getMessage());
    }
}

package com.draradex.noms.distribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draradex.noms.app.helpers.NOMSFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Random;

import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.SharePointMapRow;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import stubs.sharepoint.SharePointServer;
import testsupport.TestDb;

public class SharepointTest {

    @Test
    public void uploadsIntoTheListFolderWithTheMappedColumns() throws Exception {
        TestDb.start();
        SharePointServer site = new SharePointServer(0, "spuser", "Sp-42");
        site.addList("Invoices", "Document Library", List.of("InvoiceNo", "Customer"), "2024");
        site.start();
        try {
            Path dir = Files.createTempDirectory("sharepoint");
            byte[] pdf = new byte[60000];
            new Random(17).nextBytes(pdf);
            Files.write(dir.resolve("invoice42.pdf"), pdf);
            List<NOMSFile> files = List.of(new NOMSFile(0, dir.resolve("invoice42.pdf").toString(), "invoice42.pdf", true, false));
            SharePoint destination = new SharePoint("http://127.0.0.1:" + site.getPort() + "/sites/finance", "spuser", "Sp-42",
                    "Document Library", "Invoices", "2024/March", true, false, "");
            SharePointMapRow invoiceNo = new SharePointMapRow("InvoiceNo", "Text", "{invoice}");
            invoiceNo.setComputedValue("42");
            destination.setMapping(List.of(invoiceNo));
            String log = dir.resolve("bshare.log").toString();

            Sharepoint.copyFile(files, destination, log, LoggerFactory.getLogger("run"));

            SharePointServer.StoredFile stored = site.getFiles().get(0);
            assertEquals("/sites/finance", stored.site);
            assertEquals("Invoices", stored.list);
            assertEquals("2024/March", stored.folder);
            assertEquals("invoice42.pdf", stored.filename);
            assertEquals(Map.of("InvoiceNo", "42"), stored.columns);
            assertArrayEquals(pdf, stored.content);
            assertEquals(List.of("InvoiceNo", "Customer"), Sharepoint.getColumnsList(destination, log));

            Exception exists = assertThrows(Exception.class,
                    () -> Sharepoint.copyFile(files, destination, log, LoggerFactory.getLogger("run")));
            assertEquals("SharePoint upload failed for invoice42.pdf: SharePoint answered 409: The file 2024/March/invoice42.pdf already exists",
                    exists.getMessage());
            destination.setPassword("wrong");
            Exception refused = assertThrows(Exception.class,
                    () -> Sharepoint.copyFile(files, destination, log, LoggerFactory.getLogger("run")));
            assertEquals("SharePoint upload failed for invoice42.pdf: SharePoint answered 401: Access denied", refused.getMessage());
            assertEquals(1, site.getFiles().size());
        } finally {
            site.stop();
        }
    }
}

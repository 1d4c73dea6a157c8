package com.draradex.noms.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import models.system.StoredFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

public class FileConvertTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    private static File pdf(PDRectangle size) throws Exception {
        File file = FileHelper.getTmpFilePath("fc", "pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(size));
            doc.save(file);
        }
        return file;
    }

    private static StoredFile text(String name, String content, Charset cs) throws Exception {
        File tmp = FileHelper.createTempFile("fc", "txt");
        Files.write(tmp.toPath(), content.getBytes(cs));
        return StoredFile.addFile(tmp, name, StoredFileLabel.REPORTRUN, "", true);
    }

    @Test
    public void aPdfGetsItsPageSizeAndAJpegThumbnailOfItsFirstPage() throws Exception {
        StoredFile stored = StoredFile.addFile(pdf(PDRectangle.A4), "fc-page.pdf", StoredFileLabel.REPORTRUN, "", true);
        assertEquals(595, stored.getData().getWidth());
        assertEquals(841, stored.getData().getHeight());
        ObjectNode dim = ImageHelper.getPDFDim(stored.getFileFullPath(), "");
        assertEquals(595.0, dim.get("width").asDouble(), 0.5);

        File thumb = ImageHelper.thumbnailStoredFile(stored.getId(), "small", null);
        assertEquals(StoredFile.getThumbnailFile(stored.getId(), "small"), thumb);
        BufferedImage image = ImageIO.read(thumb);
        assertEquals(90, image.getHeight());
        assertEquals(Math.round(90 * 595 / 842.0), image.getWidth(), 1);

        // The full-size page image: 300 dpi.
        BufferedImage original = ImageIO.read(ImageHelper.thumbnailStoredFile(stored.getId(), "original", stored));
        assertEquals(2480, original.getWidth(), 2);

        stored.clearThumbnails();
        assertFalse(thumb.exists());
    }

    @Test
    public void aPdfPreviewIsAJpegDataUri() throws Exception {
        String uri = ImageHelper.displayImageNase64(pdf(new PDRectangle(144, 72)));
        String prefix = "data:image/jpg;base64,";
        assertTrue(uri.substring(0, 30), uri.startsWith(prefix));
        byte[] bytes = Base64.getDecoder().decode(uri.substring(prefix.length()));
        assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
                .next().getFormatName().toUpperCase());
        assertEquals(600, ImageIO.read(new ByteArrayInputStream(bytes)).getWidth());
    }

    @Test
    public void textIsRepaginatedAtFormFeedsToPagesOfEqualLength() throws Exception {
        StoredFile orig = text("fc-report.txt", "head 1\n\fhead 2\nhead 3\nline 4\n\fpage 2\nend\n\fpage 3\n\fpage 4\n",
                StandardCharsets.UTF_8);
        TextFileConvert convert = new TextFileConvert(orig, "UTF-8");

        StoredFile paged = convert.convert();

        assertEquals(66, convert.getNewPageLength());
        assertEquals("fc-report.txt", paged.getFileName());
        assertEquals(StoredFileLabel.REPORTRUN, StoredFile.getbyid(paged.getId()).getLabel());
        List<String> lines = Files.readAllLines(new File(paged.getFileFullPath()).toPath());
        assertEquals(4 * 66, lines.size());
        assertEquals(List.of("head 1", "\fhead 2", "head 3", "line 4", ""), lines.subList(0, 5));
        assertEquals(List.of("page 2", "end", ""), lines.subList(66, 69));
        assertEquals(List.of("page 3", ""), lines.subList(132, 134));
        assertEquals(List.of("page 4", ""), lines.subList(198, 200));

        // One page only: nothing to convert.
        assertNull(new TextFileConvert(text("fc-one.txt", "one page\n", StandardCharsets.UTF_8), "UTF-8").convert());
    }

    @Test
    public void textIsConvertedToAnotherEncoding() throws Exception {
        StoredFile orig = text("fc-latin.txt", "Müller, Größe\n", StandardCharsets.ISO_8859_1);

        StoredFile utf8 = new TextFileConvert(orig, "").convertEncoding("ISO-8859-1", "UTF-8");

        assertEquals("Müller, Größe\n", Files.readString(new File(utf8.getFileFullPath()).toPath(), StandardCharsets.UTF_8));
        assertEquals("Converted from: " + orig.getId(), utf8.getComment());
    }
}

package com.draradex.noms.app.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.exceptions.FileSecurityPathException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.fixpdf.FixPdfFile;
import com.draradex.noms.app.helpers.NOMSDir;

import io.ebean.DB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import models.system.SettingProperty;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

public class SystemHelpersTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    private static Path tempDir(String prefix) throws Exception {
        return Files.createTempDirectory(Path.of(FileHelper.getTempDir()), prefix);
    }

    @Test
    public void onlyWhiteListedFoldersAndTheProgramsOwnFilesAreSafe() throws Exception {
        String home = FileHelper.getNOMSHomeDir();
        assertTrue(FileSystemSecurity.isPathSafe(FileHelper.combine(FileHelper.getTempDir(), "out.pdf"), true));
        assertTrue(FileSystemSecurity.isPathSafe(FileHelper.combine(home, "archive/2024"), false));
        assertThrows(FileSecurityPathException.class,
                () -> FileSystemSecurity.isPathSafe(FileHelper.combine(FileHelper.getConfDir(), "application.conf"), true));
        assertThrows(FileSecurityPathException.class,
                () -> FileSystemSecurity.isPathSafe(FileHelper.combine(home, "archive/../conf"), false));
        assertThrows(FileSecurityPathException.class, () -> FileSystemSecurity.isPathSafe("/srv/fs-other/a.txt", true));

        FileSystemSecurity.addPath("/srv/fs-share/");
        assertTrue(FileSystemSecurity.isPathSafe("/srv/fs-share/2024/a.txt", true));
        assertTrue(FileSystemSecurity.isPathSafe("/srv/fs-share/2024/", false));
        // A folder that only shares the white-listed folder's name as a prefix is not inside it.
        assertThrows(FileSecurityPathException.class, () -> FileSystemSecurity.isPathSafe("/srv/fs-share2/a.txt", true));

        // Without an archive path no folder passes on that account.
        SettingProperty.setProperty("ArchivePath", "", false, false);
        try {
            assertThrows(FileSecurityPathException.class, () -> FileSystemSecurity.isPathSafe("/srv/fs-other", false));
        } finally {
            DB.delete(SettingProperty.class, "ArchivePath");
        }

        String[] white = {"/srv/fs-browse/out"};
        assertTrue(FileSystemSecurity.isPathSafe4Browse(white, "/srv/fs-browse/", false));
        assertTrue(FileSystemSecurity.isPathSafe4Browse(white, "/srv/fs-browse/out/2024/a.pdf", true));
        assertFalse(FileSystemSecurity.isPathSafe4Browse(white, "/srv/fs-other", false));
        assertFalse(FileSystemSecurity.isPathSafe4Browse(new String[]{"*"}, FileHelper.getConfDir(), false));

        assertTrue(FileSystemSecurity.isSafeFile("pdf"));
        assertTrue(FileSystemSecurity.isSafeFile(""));
        assertTrue(FileSystemSecurity.isSafeFile("md"));
        assertFalse(FileSystemSecurity.isSafeFile("exe"));
        assertFalse(FileSystemSecurity.isSafeFile("Sh"));
    }

    @Test
    public void theFolderTreeListsFoldersFirstThenTheFilesOfTheFilter() throws Exception {
        Path dir = tempDir("tree");
        Files.createDirectories(dir.resolve("sub"));
        for (String name : List.of("b.txt", "a.pdf", "README")) {
            Files.writeString(dir.resolve(name), name);
        }

        List<NOMSDir> all = NOMSDir.getSubDirs(dir.toString(), "", false);
        assertEquals(List.of("sub", "README", "a.pdf", "b.txt"), all.stream().map(d -> d.name).collect(Collectors.toList()));
        assertEquals(dir.resolve("sub") + "\\", all.get(0).id);
        assertFalse(all.get(0).isFile);
        assertTrue(all.get(2).isFile);

        assertEquals(List.of("sub", "a.pdf"), NOMSDir.getSubDirs(dir.toString(), "pdf", false).stream()
                .map(d -> d.name).collect(Collectors.toList()));
        assertEquals(List.of("sub"), NOMSDir.getSubDirs(dir.toString(), "", true).stream()
                .map(d -> d.name).collect(Collectors.toList()));
    }

    @Test
    public void qpdfRewritesAPdfWithoutObjectStreams() throws Exception {
        Path dir = tempDir("fixpdf");
        File plain = dir.resolve("plain.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(plain);
        }
        File packed = dir.resolve("packed.pdf").toFile();
        Process qpdf = new ProcessBuilder("qpdf", "--object-streams=generate", plain.getPath(), packed.getPath())
                .inheritIO().start();
        assertEquals(0, qpdf.waitFor());
        assertTrue(new String(Files.readAllBytes(packed.toPath()), StandardCharsets.ISO_8859_1).contains("/ObjStm"));

        File fixed = FixPdfFile.fixPDF(packed, "fs-fixed.pdf");

        assertEquals(new File(FileHelper.combine(FileHelper.getTempDir(), "fixpdf"), "fs-fixed.pdf"), fixed);
        assertFalse(new String(Files.readAllBytes(fixed.toPath()), StandardCharsets.ISO_8859_1).contains("/ObjStm"));
        try (PDDocument doc = PDDocument.load(fixed)) {
            assertEquals(1, doc.getNumberOfPages());
        }

        // A file qpdf can't read is used as it is.
        File text = dir.resolve("not-a.pdf").toFile();
        Files.writeString(text.toPath(), "plain text");
        assertEquals(text, FixPdfFile.fixPDF(text, "fs-text.pdf"));
    }

    @Test
    public void theConvertersReportTheirVersions() {
        Map<String, String> versions = CheckVersions.syncVersions();

        for (String tool : List.of("b2pdf", "bpf2pdf", "conv", "b2xml")) {
            assertEquals(tool, "1.0 (stand-in)", versions.get(tool));
        }
        assertEquals(Integer.toString(FileHelper.getLatestClientVersion()), versions.get("nomsclient"));
        assertFalse(new File(FileHelper.getApplicDir(), "conv.err").exists());
    }
}

package models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.db.ReportMode;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import models.reports.Report;
import models.system.utils.StoredFileChecker;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class StoredFileTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    private static StoredFile store(String name, String text, StoredFileLabel label) throws Exception {
        File tmp = FileHelper.createTempFile("sf", FileHelper.extension(name));
        Files.writeString(tmp.toPath(), text);
        return StoredFile.addFile(tmp, name, label, "comment of " + name, true);
    }

    @Test
    public void addFileStoresTheCopyWithItsLabelLibraryAndData() throws Exception {
        File tmp = FileHelper.createTempFile("sf", "png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", tmp);
        StoredFile image = StoredFile.addFile(tmp, "sf-logo.png", StoredFileLabel.LOGOHEADER, "header", true);
        StoredFile readme = store("SF-README", "no extension", StoredFileLabel.EMPTY);

        assertFalse(tmp.exists());
        StoredFile read = StoredFile.getbyid(image.getId());
        assertEquals(StoredFileLabel.LOGOHEADER, read.getLabel());
        assertEquals("images", read.getLibrary());
        assertEquals("image/png", read.getMimeType());
        assertTrue(read.getFilePath(), read.getFilePath().startsWith("images/"));
        assertEquals(Files.size(Path.of(read.getFileFullPath())), read.getSize());
        assertEquals(64, read.getData().getWidth());
        assertEquals(48, read.getData().getHeight());
        assertTrue(read.getData().isPrintable());
        assertFalse(StoredFile.getbyid(readme.getId()).getData().isPrintable());
        assertEquals(1, StoredFile.getFileByPath(read.getFilePath()));

        // The page: search in name or comment, library, label and extension filters.
        List<Long> ids = StoredFile.getPage("sf-logo", 1, 10, "fileid desc", List.of("images"), "LogoHeader", "png")
                .getList().stream().map(StoredFile::getId).collect(Collectors.toList());
        assertEquals(List.of(image.getId()), ids);
        assertEquals(0, StoredFile.getPage("sf-logo", 1, 10, "fileid desc", List.of("text"), "", "").getTotalCount());
    }

    @Test
    public void copiesAreNewFilesWithTheSameContent() throws Exception {
        StoredFile orig = store("sf-order.txt", "order 17", StoredFileLabel.REPORTFILE);

        StoredFile copy = orig.createCopy(null);
        assertNotEquals(orig.getId(), copy.getId());
        assertEquals(StoredFileLabel.ACOPY, StoredFile.getbyid(copy.getId()).getLabel());
        assertNotEquals(orig.getFilePath(), copy.getFilePath());
        assertTrue(orig.isSameFile(copy));
        assertFalse(orig.isSameFile(store("sf-order.txt", "order 18", StoredFileLabel.REPORTFILE)));

        Path dir = Files.createTempDirectory(Path.of(FileHelper.getTempDir()), "sfcopy");
        NOMSFile inDir = orig.copyToDir(dir.toString());
        assertEquals("order 17", Files.readString(dir.resolve("sf-order.txt")));
        assertEquals(dir.resolve("sf-order.txt").toString(), inDir.getFullPath());

        // A second copy under the same name gets a free name.
        NOMSFile second = StoredFile.copyNOMSFile(new File(copy.getFileFullPath()), dir.toString(), "sf-order.txt", "txt");
        assertEquals(dir.resolve("sf-order_1.txt").toString(), second.getFullPath());
        assertEquals("order 17", Files.readString(dir.resolve("sf-order_1.txt")));

        NOMSFile ref = new NOMSFile(orig);
        assertEquals(orig.getFileFullPath(), ref.getFullPath());
        assertTrue(ref.checkFileExists());
    }

    @Test
    public void anExportedFileImportsAsANewFile() throws Exception {
        StoredFile orig = store("sf-macro.txt", "macro text", StoredFileLabel.MACRO);
        Path dir = Files.createTempDirectory(Path.of(FileHelper.getTempDir()), "sfexport");

        StoredFile.ExportStoredFile(orig, dir.toString(), false);
        StoredFile imported = StoredFile.importFile(dir.toString(), orig.getId());

        assertNotEquals(orig.getId(), imported.getId());
        assertEquals("sf-macro.txt", imported.getFileName());
        assertEquals(StoredFileLabel.MACRO, StoredFile.getbyid(imported.getId()).getLabel());
        assertEquals("macro text", Files.readString(Path.of(imported.getFileFullPath())));
    }

    @Test
    public void deletedFilesArePurgedAndUnusedRunFilesMarkedDeleted() throws Exception {
        StoredFile gone = store("sf-gone.txt", "gone", StoredFileLabel.EMPTY);
        gone.deleteFile();
        assertTrue(StoredFile.getOldDeletedFiles(0, Integer.MAX_VALUE).contains(gone));
        gone.purgeFile();
        assertNull(StoredFile.getbyid(gone.getId()));
        assertFalse(new File(gone.getFileFullPath()).exists());

        StoredFile unused = store("sf-unused.txt", "unused", StoredFileLabel.REPORTRUN);
        StoredFile used = store("sf-used.txt", "used", StoredFileLabel.REPORTRUN);
        User user = SystemAcl.user("sf-owner");
        Report report = new Report(ReportMode.REPORT, "sf report", null, "sfreport");
        report.setCreatedby(user);
        report.setUpdatedby(user);
        report.setRepfile(used);
        report.save();

        assertTrue(StoredFileChecker.removeUnusedFiles() >= 1);
        assertTrue(StoredFile.getbyid(unused.getId()).isDeleted());
        assertFalse(StoredFile.getbyid(used.getId()).isDeleted());

        // A purge refused by a report's reference (as MySQL words it) restores the file as a report file.
        StoredFile refused = StoredFile.getbyid(used.getId());
        refused.deleteFile();
        StoredFileChecker.checkAndUpdate(refused, "Cannot delete or update a parent row: a foreign key constraint fails "
                + "(`noms`.`reports`, CONSTRAINT `fk_reports_repfile_fileid` FOREIGN KEY (`repfile_fileid`))");
        StoredFile restored = StoredFile.getbyid(used.getId());
        assertFalse(restored.isDeleted());
        assertEquals(StoredFileLabel.REPORTFILE, restored.getLabel());
    }
}

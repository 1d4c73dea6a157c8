package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.StoredFileLabel;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import models.system.StoredFile;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * Logos with their header and footer images, and PDF backgrounds with their four page slots.
 */
public class LogoBackgroundTest {

    private static User user;

    @BeforeClass
    public static void startDb() {
        TestDb.start();
        user = SystemAcl.user("logo-background-test");
    }

    private static StoredFile image(String name) throws Exception {
        File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        return StoredFile.addFile(file, name, StoredFileLabel.EMPTY, "", true);
    }

    private static ObjectNode withFile(ObjectNode data, String key, StoredFile file) {
        data.putObject(key).put("id", file.getId());
        return data;
    }

    @Test
    public void aLogoSentBackAsReceivedKeepsItsImages() throws Exception {
        StoredFile header = image("head.png");
        StoredFile footer = image("foot.png");
        ObjectNode data = Json.newObject().put("name", "x").put("headerscale", 80).put("headerjustify", "Left");
        withFile(withFile(data, "headerfile", header), "footerfile", footer);
        Logo logo = Logo.CreateEdit(0, "Letterhead", data, user, true);

        Logo.CreateEdit(logo.getId(), "Letterhead", Json.toJson(Logo.getbyid(logo.getId())), user, false);

        Logo read = Logo.getbyid(logo.getId());
        assertEquals(header.getId(), read.getHeaderFile().getId());
        assertEquals(footer.getId(), read.getFooterFile().getId());
        assertEquals(StoredFileLabel.LOGOHEADER, StoredFile.getbyid(header.getId()).getLabel());
        assertEquals(StoredFileLabel.LOGOFOOTER, StoredFile.getbyid(footer.getId()).getLabel());
        assertEquals(80, read.getHeaderscale());
        assertEquals("Left", read.getHeaderjustify());
        assertEquals(List.of(logo.getId()), Logo.getPage("letterhead", 1, 10, "name", OrderDir.ASC).getList()
                .stream().map(Logo::getId).collect(Collectors.toList()));

        read.deleteLogo();

        assertNull(Logo.getbyid(logo.getId()).getHeaderFile());
        assertTrue(StoredFile.getbyid(header.getId()).isDeleted());
        assertTrue(StoredFile.getbyid(footer.getId()).isDeleted());
        assertEquals(0, Logo.getPage("letterhead", 1, 10, "name", OrderDir.ASC).getTotalCount());
    }

    @Test
    public void aBackgroundFillsItsFourSlotsAndIsCopiedWithItsOwnFiles() throws Exception {
        ObjectNode data = Json.newObject().put("name", "x").put("source", "bg-test-source")
                .put("firstscale", 50).put("lastbeginX", 10).put("useOnOnePage", Background.USEONE_LAST);
        for (String slot : List.of("firstfile", "midfile", "lastfile", "otherfile")) {
            withFile(data, slot, image(slot + ".png"));
        }
        Background background = Background.CreateEdit(0, "Invoice background", data, user, true);

        Background read = Background.getbyid(background.getId());
        List<StoredFile> files = List.of(read.getFirstfile(), read.getMidfile(), read.getLastfile(), read.getOtherfile());
        for (StoredFile file : files) {
            assertEquals(StoredFileLabel.BACKGROUND, StoredFile.getbyid(file.getId()).getLabel());
        }
        assertEquals(50.0, read.getFirstscale(), 0.0);
        assertEquals(10, read.getLastbeginX());
        assertEquals(Background.USEONE_LAST, read.getUseOnOnePage());

        Background copy = read.createCopy("Invoice background copy");

        Background copyRead = Background.getbyid(copy.getId());
        assertNotEquals(background.getId(), copy.getId());
        assertEquals("Invoice background copy", copyRead.getName());
        assertEquals(50.0, copyRead.getFirstscale(), 0.0);
        assertNotEquals(read.getOtherfile().getId(), copyRead.getOtherfile().getId());
        assertTrue(new File(copyRead.getOtherfile().getFileFullPath()).isFile());
        assertEquals(2, Background.getPage("invoice background", 1, 10, "name", "asc").getTotalCount());

        read.deleteBackground();

        for (StoredFile file : files) {
            assertTrue(StoredFile.getbyid(file.getId()).isDeleted());
        }
        assertEquals(copy.getId(), Background.findBySource("bg-test-source").getId());
        assertEquals(List.of(copy.getId()), Background.getPage("invoice background", 1, 10, "name", "asc").getList()
                .stream().map(Background::getId).collect(Collectors.toList()));

        Background.CreateEdit(copy.getId(), "Invoice background copy", Json.newObject().put("firstscale", 87.5), user, false);
        assertEquals(87.5, Background.getbyid(copy.getId()).getFirstscale(), 0.0);
    }
}

package models.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.TextHelper;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import models.system.SettingProperty;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.TestDb;

/**
 * Countries, currencies, encodings, languages, paper types and fonts.
 */
public class ReferenceDataTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void referenceDataIsFoundByItsKeys() throws Exception {
        Country.addCountry("Atlantis", "XA");
        assertEquals("Atlantis", Country.getbyid("XA").getName());
        assertEquals("Atlantis", Country.listAll().get("XA"));

        Currency.addCurrency("Zed Dollar", "ZZD", "ZD9");
        assertEquals("ZZD", Currency.getbyCode("ZD9").getCode());
        assertEquals("ZD9", Currency.getbyCode("ZZD").getErpCode());
        assertEquals("ZZD", Currency.findCurrency("ZD9").getCode());
        assertFalse(Currency.is_code_available("ZZD"));
        Currency.createUpdateCurrency("ZZD", Json.newObject().put("name", " Zed ").put("erpcode", "ZD8"));
        assertEquals("Zed", Currency.getbyid("ZZD").getName());
        assertEquals("ZZD", Currency.getbyCode("ZD8").getCode());

        Encoding.add("X-Test-Enc", "x-test-enc", "Test encoding");
        assertThrows(Exception.class, () -> Encoding.add("X-Test-Enc", "x-other", ""));
        Encoding encoding = Encoding.getbycode("x-test-enc");
        Encoding.updateEncoding(encoding.getId(), Json.newObject().put("description", "Renamed"));
        assertEquals("Renamed", Encoding.getbyname("X-Test-Enc").getDescription());
        assertFalse(Encoding.is_code_available("x-test-enc"));

        Language.addLanguage(Json.newObject().put("name", "Esperanto").put("code", "eo"));
        Language.updateLanguage("eo", Json.newObject().put("name", "Esperanto (eo)"));
        assertEquals("eo", Language.getbyname("Esperanto (eo)").getCode());
        assertFalse(Language.is_code_available("eo"));

        PaperType.addPaperType("Test Strip", 101, 1501);
        PaperType.addPaperType("Test Strip", 1, 1);
        assertEquals("Test Strip", PaperType.getbyDim(101, 1501).getName());
        assertEquals(101, PaperType.getbyname("Test Strip").getWidth());
        File ini = File.createTempFile("papers", ".ini");
        assertTrue(PaperType.generatePaperIniFile(ini.getPath()));
        List<String> lines = Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.contains("A4 = 595x842"));
        assertTrue(lines.contains("Test Strip = 101x1501"));
        assertEquals(PaperType.getTotal(), lines.size());
    }

    @Test
    public void fontsAreFoundMeasuredAndLocated() throws Exception {
        NOMSFont courier = NOMSFont.getCourierNew();
        assertEquals("Courier New", courier.getFamily());
        assertEquals(courier.getId(), NOMSFont.getFontByFontFile(courier.getFontFile()).getId());
        assertFalse(NOMSFont.is_family_available("Courier New"));

        NOMSFont font = new NOMSFont();
        font.setName("Serif");
        font.setFamily("Test Serif");
        font.setType(NOMSFont.FONTTYPE_BOLD);
        font.setBold(true);
        font.setFontFile("testserif-bold.ttf");
        font.updateMetrics(null);
        font.save();

        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
        LineMetrics metrics = new Font("Serif", Font.BOLD, 1).getLineMetrics("W", frc);
        NOMSFont read = NOMSFont.getFontByFamily("Test Serif");
        assertEquals(TextHelper.formatDouble(metrics.getAscent(), 4), read.getAscent(), 0.00001);
        assertEquals(TextHelper.formatDouble(metrics.getHeight(), 4), read.getLineSpacing(), 0.00001);
        assertTrue(read.getCwidth() > 0);
        assertEquals(List.of(read.getId()), NOMSFont.getListByName("Serif").stream().map(NOMSFont::getId).collect(java.util.stream.Collectors.toList()));

        SettingProperty.setProperty("FontPath", "/opt/test-fonts", false);
        assertEquals("/opt/test-fonts/testserif-bold.ttf", read.getFontFullPath());
        read.setSystem(true);
        read.setFontFilePath("/usr/share/fonts");
        assertEquals("/usr/share/fonts/testserif-bold.ttf", read.getFontFullPath());
    }
}

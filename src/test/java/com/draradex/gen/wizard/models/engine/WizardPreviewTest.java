package com.draradex.gen.wizard.models.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.wizard.models.xml.XMLSchemaList;
import com.draradex.wizard.models.xml.XMLSettings;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import models.data.PaperType;
import models.system.StoredFile;
import models.wizard.WizardB2W;
import models.wizard.WizardInput;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TestDb;

/**
 * The wizard's Excel, PDF and XML previews of a saved input, through the converter programs.
 */
public class WizardPreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WizardInput input;

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    @Before
    public void savedInput() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= 2; page++) {
            text.append("Acme Trading Ltd                        Page: ").append(page).append("\n\n")
                    .append("Item      Description           Amount\n")
                    .append("--------  --------------------  ----------\n")
                    .append("A10").append(page).append("      Steel bolt M").append(page).append("          1,215.00\n")
                    .append("B20").append(page).append("      Nut M8 zinc                25.50\n")
                    .append("\n".repeat(14));
        }
        File report = tmp.newFile("report.txt");
        Files.writeString(report.toPath(), text.toString(), StandardCharsets.ISO_8859_1);

        PaperType.addPaperType(PaperType.A4, 595, 842);
        WizardB2W b2w = new WizardB2W(3, 4, 80, true);
        XMLSettings xml = new XMLSettings();
        xml.setSchema(XMLSchemaList.getSchemaByFileName(XMLSchemaList.IT_INVOICE_1_1));
        xml.setMaps(new ArrayList<>());
        b2w.setXmlSettings(xml);
        b2w.save();
        input = new WizardInput();
        input.setInputFile(StoredFile.addFile(report, "report.txt", StoredFileLabel.WIZINPUT, "preview test", false));
        input.setWizB2W(b2w);
        input.setPageLength(20);
        input.setNumOfPages(2);
        input.setOrientation("P");
        input.setDateOrder("DMY");
        input.getData().setThouSepInput(",");
        input.save();
    }

    @Test
    public void excelPreview() throws Exception {
        File xlsx = ExcelPreview.generatePreview(input);
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
            assertEquals("Description", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            assertEquals(1215.0, wb.getSheetAt(0).getRow(1).getCell(2).getNumericCellValue(), 0.001);
            assertEquals("Nut M8 zinc", wb.getSheetAt(0).getRow(4).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void pdfPreview() throws Exception {
        try (PDDocument doc = PDDocument.load(PDFPreview.generatePreview(input))) {
            assertEquals(2, doc.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(doc).contains("Steel bolt M2"));
        }
    }

    @Test
    public void xmlPreview() throws Exception {
        String xml = Files.readString(XMLPreview.generatePreview(input).toPath());
        assertTrue(xml, xml.contains("FatturaElettronica"));
    }
}

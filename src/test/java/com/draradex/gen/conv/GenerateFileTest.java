package com.draradex.gen.conv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.gen.GenParams;
import com.draradex.wizard.models.xml.XMLPropertyConfig;
import com.draradex.wizard.models.xml.XMLPropertyMap;
import com.draradex.wizard.models.xml.XMLPropertySettings;
import com.draradex.wizard.models.xml.XMLSchemaList;
import com.draradex.wizard.models.xml.XMLSchemaType;
import com.draradex.wizard.models.xml.XMLSettings;
import com.draradex.wizard.models.xml.XMLValueTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import models.wizard.WizardB2W;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import testsupport.TestDb;

/**
 * GenerateFile.createFile in each mode family, on a two-page report, through the converter
 * programs of the applic bin folder.
 */
public class GenerateFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File wd;
    private File report;

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    @Before
    public void sample() throws IOException {
        wd = tmp.newFolder("wd");
        report = new File(wd, "report.txt");
        String[][] rows = {{"A100", "Steel bolt M8", "10", "1.50", "15.00", "01/03/2024"},
                {"A200", "Nut M8 zinc", "250", "0.10", "25.00", "02/03/2024"},
                {"B310", "Washer, large", "1200", "0.05", "60.00", "03/03/2024"},
                {"D500", "Bracket steel", "40", "1,250.00", "50,000.00", "05/03/2024"}};
        StringBuilder text = new StringBuilder();
        for (int page = 0; page < 2; page++) {
            List<String> lines = new ArrayList<>();
            lines.add("Acme Trading Ltd                                  Date: 15/03/2024   Page: " + (page + 1));
            lines.add("Customer Order Report");
            lines.add("Customer: C1001 Blue Widgets");
            lines.add("");
            lines.add("Item      Description            Qty      Price        Amount  Date");
            lines.add("--------  --------------------  ----  ---------  ------------  ----------");
            for (int r = page * 2; r < page * 2 + 2; r++) {
                lines.add(String.format("%-8s  %-20s  %4s  %9s  %12s  %s", (Object[]) rows[r]));
            }
            while (lines.size() < 20) {
                lines.add("");
            }
            text.append(String.join("\n", lines)).append('\n');
        }
        Files.writeString(report.toPath(), text.toString(), StandardCharsets.ISO_8859_1);
    }

    private GenParams params(String mode) {
        GenParams params = new GenParams();
        params.setGenMode(mode);
        params.setInputTxtFile(report.getAbsolutePath());
        params.setInputBpfFile(report.getAbsolutePath());
        params.setInputRtfFile(report.getAbsolutePath());
        params.setWorkingDir(wd.getAbsolutePath());
        params.setOutputFile("out");
        params.setStrSuffix("1");
        params.setXmlOutput("conv1.xml");
        params.setPageLength(20);
        params.setPageNum(2);
        params.setPaperType("A4");
        params.setEncoding("ISO-8859-1");
        params.setFontSize(10);
        params.setLeftMargin(10);
        params.setTopMargin(40);
        params.getPdf().setHorizontalScale(1);
        params.getPdf().setVerticalScale(1);
        params.getPdf().setLineSpacing(1);
        params.getPdf().setAllowCopy(true);
        params.getPdf().setAllowEdit(true);
        params.getPdf().setAllowPrint(true);
        params.setInputThousandSep(",");
        params.setOutputThousandSep(",");
        params.setInputDecimalSep(".");
        params.getExcel().setDateOrder("DMY");
        params.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        params.setBpf2pdfExePath(FileHelper.getAppicBinFilePath("bpf2pdf"));
        params.setB2pdfExePath(FileHelper.getAppicBinFilePath("b2pdf"));
        params.setB2xmlExePath(FileHelper.getAppicBinFilePath("b2xml"));
        return params;
    }

    private File create(GenParams params, String ext) throws Exception {
        String err = new GenerateFile(LoggerFactory.getLogger(GenerateFileTest.class)).createFile(params);
        assertEquals("", err);
        File out = new File(wd, "out." + ext);
        assertTrue(out.getName(), out.isFile());
        return out;
    }

    private String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(File pdf, String password) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf, password)) {
            assertEquals(2, doc.getNumberOfPages());
            return new PDFTextStripper().getText(doc);
        }
    }

    /** The wizard layout the designed modes read: header lines 5-6, the customer code as block 7. */
    private File layout() throws IOException {
        File json = new File(wd, "ireport.b2w1.json");
        Files.writeString(json.toPath(), "{\"repLayout\":{\"header\":{\"fromLine\":5,\"toLine\":6},\"subBlocks\":[{\"id\":7,"
                + "\"pattern\":\"Customer:\",\"fromValue\":11,\"toValue\":15,\"action\":\"Keep\"}]}}");
        return json;
    }

    @Test
    public void plainPdfWithPasswordAndPermissions() throws Exception {
        GenParams params = params("PlainPDF");
        params.getPdf().setPassword("secret");
        params.getPdf().setAllowCopy(false);
        File pdf = create(params, "pdf");
        assertTrue(pdfText(pdf, "secret").contains("Bracket steel"));
        try (PDDocument doc = PDDocument.load(pdf, "secret")) {
            assertTrue(doc.isEncrypted());
        }
    }

    @Test
    public void graphicPdf() throws Exception {
        assertTrue(pdfText(create(params("GraphicPDF"), "pdf"), "").contains("Washer, large"));
    }

    @Test
    public void designedPdf() throws Exception {
        GenParams params = params("DesignedPDF");
        params.setB2wFile(layout().getAbsolutePath());
        params.setConvBlocksB2WSyntax("xml");
        assertTrue(pdfText(create(params, "pdf"), "").contains("Nut M8 zinc"));
        assertTrue(params.getPdf().getNumOfBlocks() > 0);
    }

    @Test
    public void excelTypesTheNumbers() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(create(params("Excel"), "xlsx")))) {
            assertEquals("Amount", wb.getSheetAt(0).getRow(0).getCell(4).getStringCellValue());
            assertEquals(50000.0, wb.getSheetAt(0).getRow(4).getCell(4).getNumericCellValue(), 0.001);
        }
    }

    @Test
    public void excelAsisKeepsTheText() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(create(params("ExcelAsis"), "xlsx")))) {
            assertEquals("Bracket steel", wb.getSheetAt(0).getRow(4).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void csvWithItsSeparator() throws Exception {
        GenParams params = params("CSV");
        params.setCsvSeparator(";");
        String csv = read(create(params, "csv"));
        assertTrue(csv.startsWith("Item;Description;Qty;Price;Amount;Date"));
        assertTrue(csv.contains("D500;Bracket steel;40;1,250.00;50,000.00;05/03/2024"));
    }

    @Test
    public void tableText() throws Exception {
        assertTrue(read(create(params("TableText"), "txt")).contains("Washer, large"));
    }

    @Test
    public void tableHtml() throws Exception {
        String html = read(create(params("TableHTML"), "html"));
        assertTrue(html.contains("<td>Bracket steel</td>"));
        assertTrue(new File(wd, "out.css").isFile());
    }

    @Test
    public void standardHtml() throws Exception {
        assertTrue(read(create(params("StdHTML"), "html")).contains("Nut M8 zinc"));
    }

    @Test
    public void standardXml() throws Exception {
        String xml = read(create(params("StdXML"), "xml"));
        assertTrue(xml.contains("<Description>Bracket steel</Description>"));
    }

    @Test
    public void designedXmlFillsTheInvoiceSchema() throws Exception {
        GenParams params = params("DesignedXML");
        params.setB2wFile(layout().getAbsolutePath());
        params.setConvBlocksB2WSyntax("xml");
        XMLSchemaType schema = XMLSchemaList.getSchemaByFileName(XMLSchemaList.IT_INVOICE_1_1);
        List<XMLPropertyMap> maps = new ArrayList<>();
        for (XMLPropertyConfig node : schema.getSchemaElements()) {
            if (node.getId().equals("h001") || node.getId().equals("h002")) {
                XMLPropertyMap map = new XMLPropertyMap();
                map.setMapTo(node);
                map.setVisible(true);
                map.setSettings(new XMLPropertySettings());
                map.setValueType(node.getId().equals("h001") ? XMLValueTypes.Static : XMLValueTypes.FixedBlock);
                map.setValueId(node.getId().equals("h001") ? "IT" : "7");
                maps.add(map);
            }
            if (node.getId().equals("h003")) {
                // A literal replace of "." changes only the dots.
                XMLPropertyMap map = new XMLPropertyMap();
                map.setMapTo(node);
                map.setVisible(true);
                map.setSettings(new XMLPropertySettings());
                map.getSettings().setReplaceOrigStr(".");
                map.getSettings().setReplaceWithStr("-");
                map.setValueType(XMLValueTypes.Static);
                map.setValueId("2024.001");
                maps.add(map);
            }
        }
        XMLSettings xmlSettings = new XMLSettings();
        xmlSettings.setSchema(schema);
        xmlSettings.setMaps(maps);
        WizardB2W b2w = new WizardB2W();
        b2w.setXmlSettings(xmlSettings);
        params.setB2wObj(b2w);
        String xml = read(create(params, "xml"));
        assertTrue(xml, xml.contains("<IdPaese>IT</IdPaese>"));
        assertTrue(xml, xml.contains("<IdCodice>C1001</IdCodice>"));
        assertTrue(xml, xml.contains("<ProgressivoInvio>2024-001</ProgressivoInvio>"));
    }

    @Test
    public void rtf() throws Exception {
        assertTrue(read(create(params("RTF"), "rtf")).startsWith("{\\rtf1"));
    }

    @Test
    public void wordPlainText() throws Exception {
        try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(create(params("PlainText"), "docx"))))) {
            assertTrue(text.getText().contains("Steel bolt M8"));
        }
    }

    @Test
    public void convFailureReachesTheCaller() throws Exception {
        GenParams params = params("CSV");
        params.setInputTxtFile(new File(wd, "missing.txt").getAbsolutePath());
        String err = new GenerateFile(LoggerFactory.getLogger(GenerateFileTest.class)).createFile(params);
        assertTrue(err, err.startsWith("Conv Error: ") && err.contains("missing.txt"));
    }

    @Test
    public void bpf2pdfFailureReachesTheCaller() throws Exception {
        GenParams params = params("PlainPDF");
        params.getHeaderLogo().setPath(new File(wd, "nologo.png").getAbsolutePath());
        String err = new GenerateFile(LoggerFactory.getLogger(GenerateFileTest.class)).createFile(params);
        assertTrue(err, err.startsWith("bpf2pdf Error: ") && err.contains("nologo.png"));
    }
}

package com.draradex.gen.wizard.models.instances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.gen.models.ConvBlock;
import com.draradex.gen.models.ConvOutputB2W;
import com.draradex.wizard.models.configuration.SubBlock;
import com.draradex.wizard.models.patterns.Pattern;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import models.wizard.WizardInput;
import models.wizard.WizardInputTest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TestDb;

/**
 * The data of the wizard's table step and PDF design step, made by conv from the sample report.
 */
public class WizardStepsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    @Test
    public void tabularStepColumns() throws Exception {
        WizardInput input = WizardInputTest.sampleInput(tmp.getRoot(), "wiz-tab");
        input.setEncoding(null);
        input.initB2w("excel");

        OutputForTabularStep out = TabularStep.prepareData(input);
        assertEquals(Map.of(0, "Item", 1, "Description", 2, "Qty", 3, "Amount"), out.getHeaders());
        assertEquals(6, out.getData().size());
        assertEquals(Map.of(0, "A101", 1, "Steel bolt M1", 2, "10", 3, "1,215.00"), out.getData().get(0));
        assertEquals("Nut M8 zinc", out.getData().get(5).get(1));

        assertTrue(out.isColumnsUpdated());
        List<b2wColumn> cols = out.getAllB2WCols();
        assertEquals(4, cols.size());
        assertEquals("Description", cols.get(1).getDescription());
        assertEquals(11, cols.get(1).getFromPos());
        assertEquals(2, cols.get(1).getOrder());
    }

    @Test
    public void designStepBlocks() throws Exception {
        WizardInput input = WizardInputTest.sampleInput(tmp.getRoot(), "wiz-pdf");
        input.initB2w("pdf");
        SubBlock invoiceNo = new SubBlock();
        invoiceNo.setId(2001);
        invoiceNo.setPattern("Invoice no:");
        input.getWizB2W().getRepLayout().getSubBlocks().add(invoiceNo);

        ConvOutputB2W blocks = new PDFDesignStep(input).prepareData();
        assertEquals(3, blocks.getPage().size());
        List<ConvBlock> first = blocks.getPage().get(0).getBlock();
        assertEquals("title", first.get(0).getType());
        assertTrue(first.get(0).getText().get(0).startsWith("ACME TRADING LTD"));
        assertEquals("main header", first.get(1).getType());
        assertEquals(3, first.get(1).getText().size());
        assertEquals("detail", first.get(2).getType());
        assertTrue(first.get(2).getText().get(1).startsWith("B201      Nut M8 zinc"));
        assertEquals("INV-1001", blocks.geBlockByID(2001, "value").trim());
        // the last, partial page
        List<ConvBlock> last = blocks.getPage().get(2).getBlock();
        assertEquals(1022, last.get(2).getId());
        assertTrue(last.get(2).getText().get(0).startsWith("A103"));
    }

    @Test
    public void sampleInALegacyEncoding() throws Exception {
        WizardInput input = WizardInputTest.sampleInput(tmp.getRoot(), "wiz-latin");
        Files.writeString(Paths.get(input.getInputFile().getFileFullPath()),
                WizardInputTest.sampleText().replace("Nut M8 zinc", "Vis M8 zinguée"), StandardCharsets.ISO_8859_1);
        input.setEncoding("ISO-8859-1");
        input.initB2w("pdf");

        assertTrue(input.displayPages().get(0).contains("B201      Vis M8 zinguée"));
        Pattern screw = new Pattern();
        screw.setId(9);
        screw.setPattern("B20\\d");
        input.getWizB2W().getRepLayout().getPatternList().add(screw);
        assertTrue(input.initPatternMarking().getRepLayout().getPatternList().get(0).getLineSample().contains("Vis M8 zinguée"));
        assertEquals("Vis M8 zinguée", TabularStep.prepareData(input).getData().get(1).get(1));
        ConvOutputB2W blocks = new PDFDesignStep(input).prepareData();
        assertTrue(blocks.getPage().get(0).getBlock().get(2).getText().get(1).startsWith("B201      Vis M8 zinguée"));
    }
}

package models.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.wizard.models.patterns.Pattern;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import models.reports.Report;
import models.system.StoredFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.SystemAcl;
import testsupport.TestDb;
import testsupport.TestRows;

/**
 * A wizard input made from a report and a sample text: its review files, pages and graphical
 * review, and the patterns conv detects in it.
 */
public class WizardInputTest {

    /** Lines per page of the sample. */
    public static final int PAGE = 20;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    /**
     * Two full pages and a part page (7 lines): a title, an invoice line, a header between two
     * ruler lines and two item rows each.
     */
    public static String sampleText() {
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= 3; page++) {
            text.append(String.format("%-44s%s%n", "ACME TRADING LTD", "Page: " + page))
                    .append("Invoice no: INV-100").append(page).append('\n')
                    .append("-".repeat(50)).append('\n')
                    .append(String.format("%-10s%-23s%5s%12s%n", "Item", "Description", "Qty", "Amount"))
                    .append("-".repeat(50)).append('\n')
                    .append(String.format("%-10s%-23s%5s%12s%n", "A10" + page, "Steel bolt M" + page, "10", "1,215.00"))
                    .append(String.format("%-10s%-23s%5s%12s%n", "B20" + page, "Nut M8 zinc", "4", "25.50"));
            if (page < 3) {
                text.append("\n".repeat(PAGE - 7));
            }
        }
        return text.toString();
    }

    /** A new wizard input of a saved report, for the sample, as the wizard starts it. */
    public static WizardInput sampleInput(File folder, String code) throws Exception {
        File sample = new File(folder, code + ".txt");
        Files.writeString(sample.toPath(), sampleText(), StandardCharsets.UTF_8);
        Report report = TestRows.report(null, SystemAcl.user(code), code, "Wizard " + code);
        StoredFile file = StoredFile.addFile(sample, code + ".txt", StoredFileLabel.REPORTFILE, "wizard sample", false);
        WizardInput input = WizardInput.createInput(report, file, null, "pdf");
        input.setPageLength(PAGE);
        input.setEncoding("UTF-8");
        return input;
    }

    private static Pattern invoicePattern() {
        Pattern pattern = new Pattern();
        pattern.setId(7);
        pattern.setDisplay("Invoice number");
        pattern.setPattern("Invoice no: INV-\\d+");
        return pattern;
    }

    @Test
    public void createAndInitInput() throws Exception {
        WizardInput input = sampleInput(tmp.getRoot(), "wiz-init");
        WizardB2W b2w = input.initB2w("pdf");
        input.save();

        WizardInput saved = WizardInput.getbyid(input.getId());
        assertEquals(StoredFileLabel.WIZINPUT, saved.getInputFile().getLabel());
        assertEquals(b2w.getId(), saved.getWizB2W().getId());
        assertEquals("pdf", saved.getWizB2W().getType());
        // the header found between the two ruler lines
        assertEquals(3, saved.getWizB2W().getRepLayout().getHeader().getFromLine());
        assertEquals(5, saved.getWizB2W().getRepLayout().getHeader().getToLine());
        assertEquals(51, saved.getWizB2W().getRepLayout().getDetail().getMaxLineWidth());
        assertEquals(3, saved.getNumOfPages());
        assertTrue(saved.isRevIncludeLastPage());

        List<String> pages = input.displayPages();
        assertEquals(3, pages.size());
        assertTrue(pages.get(1).startsWith("ACME TRADING LTD"));
        assertTrue(pages.get(2).contains("B203      Nut M8 zinc"));
        assertEquals(7, pages.get(2).split("\n").length);

        List<String> graphical = Files.readAllLines(new File(input.getWorkingDir(), "review_g.txt").toPath());
        assertEquals(2 * PAGE + 7, graphical.size());
        assertEquals("Invoice no: INV-1003", graphical.get(2 * PAGE + 1));
    }

    @Test
    public void inputOfAnExistingLayout() throws Exception {
        WizardInput first = sampleInput(tmp.getRoot(), "wiz-b2w1");
        WizardB2W b2w = first.initB2w("excel");
        b2w.getRepLayout().getHeader().setFromLine(4);

        WizardInput second = WizardInput.createInputB2W(first.getReport(), first.getInputFile(), null, "excel", b2w);
        second.setPageLength(PAGE);
        assertEquals(b2w.getId(), second.initB2w("excel").getId());
        // the layout is kept as it was designed
        assertEquals(4, second.getWizB2W().getRepLayout().getHeader().getFromLine());
        assertEquals("excel", second.getWizB2W().getType());
    }

    @Test
    public void patternsDetected() throws Exception {
        WizardInput input = sampleInput(tmp.getRoot(), "wiz-pat");
        WizardB2W b2w = input.initB2w("pdf");
        b2w.getRepLayout().getPatternList().add(invoicePattern());
        Pattern missing = invoicePattern();
        missing.setId(8);
        missing.setPattern("Credit note \\d+");
        b2w.getRepLayout().getPatternList().add(missing);

        List<Pattern> patterns = input.initPatternMarking().getRepLayout().getPatternList();
        Pattern found = patterns.get(0);
        assertTrue(found.isVisible());
        assertEquals(1, found.getPageNumber());
        assertEquals(2, found.getLineNumber());
        assertEquals("Invoice no: INV-1001", found.getLineSample().trim());
        assertEquals(3, found.getMarks().size());
        assertFalse(patterns.get(1).isVisible());
        assertEquals(3, b2w.getRepLayout().getHeader().getFromLine());
        assertEquals(5, b2w.getRepLayout().getHeader().getToLine());
    }

    @Test
    public void patternsDetectedWithoutTheFirstPage() throws Exception {
        WizardInput input = sampleInput(tmp.getRoot(), "wiz-pat2");
        WizardB2W b2w = input.initB2w("pdf");
        b2w.getRepLayout().getPatternList().add(invoicePattern());
        b2w.getRepLayout().setIgnoreFirstPage(true);

        Pattern found = input.initPatternMarking().getRepLayout().getPatternList().get(0);
        assertEquals("Invoice no: INV-1002", found.getLineSample().trim());
        assertEquals(2, found.getMarks().size());
    }
}

package com.draradex.wizard.models.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.draradex.wizard.defines.Configs;
import com.draradex.wizard.models.patterns.Pattern;
import com.draradex.wizard.models.patterns.PatternToken;
import com.draradex.wizard.models.pdf.extras.ExtraObject;
import com.draradex.wizard.models.pdf.extras.ExtraObjectLogo;
import com.draradex.wizard.models.tabular.ColumnSettings;
import com.draradex.wizard.models.tabular.ColumnType;
import com.draradex.wizard.models.tabular.FormulaPart;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import models.Logo;
import models.data.PaperType;
import models.system.StoredFile;
import models.wizard.WizardB2W;

import io.ebean.DB;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.libs.Json;

import testsupport.TestDb;

/**
 * The layout the wizard designs, kept as JSON in the database, its formula columns, and its logos.
 */
public class ReportLayoutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    private static FormulaPart part(String part, boolean col) {
        return new FormulaPart(part, col, false, !col, null, part);
    }

    @Test
    public void layoutKeptAsJson() throws Exception {
        PaperType.addPaperType(PaperType.A4, 595, 842);
        WizardB2W b2w = new WizardB2W(3, 5, 51, false);
        ReportLayout layout = b2w.getRepLayout();
        SubBlock invoiceNo = new SubBlock();
        invoiceNo.setId(2001);
        invoiceNo.setPattern("Invoice no:");
        invoiceNo.getValueFormat().setFontBold(true);
        layout.getSubBlocks().add(invoiceNo);
        Pattern pattern = new Pattern();
        pattern.setId(7);
        pattern.setPattern("Invoice no: INV-\\d+");
        PatternToken token = new PatternToken();
        token.setTokenStart(12);
        token.setTokenEnd(20);
        pattern.getTokens().add(token);
        layout.getPatternList().add(pattern);
        layout.getDetail().getMultiSet().add(new MultiLineSettings(3001));
        layout.getTransposeGroups().add(new TransposeColumnGroup());
        layout.getTransposeGroups().get(0).setEndsAt(9);
        b2wColumn total = new b2wColumn();
        total.setDescription("Total");
        total.setSettings(new ColumnSettings());
        total.getSettings().setType(ColumnType.EXTRA_FORMULA);
        total.getSettings().getfItems().addAll(List.of(
                new FormulaPart("SUM(", false, true, false, null, "SUM("), part("3", true), part(":", false), part("4", true),
                part(")", false)));
        b2w.getTabSettings().getColumns().add(total);
        b2w.setType("pdf");
        b2w.save();

        WizardB2W saved = DB.find(WizardB2W.class).where().idEq(b2w.getId()).findOne();
        ReportLayout read = saved.getRepLayout();
        assertEquals(Configs.HeaderAppearanceDifPos, read.getHeader().getAppearance());
        assertEquals(5, read.getHeader().getToLine());
        assertEquals(51, read.getDetail().getMaxLineWidth());
        assertEquals("Invoice no:", read.getSubBlocks().get(0).getPattern());
        assertTrue(read.getSubBlocks().get(0).getValueFormat().isFontBold());
        assertEquals(20, read.getPatternList().get(0).getTokens().get(0).getTokenEnd());
        assertEquals(3001, read.getDetail().getMultiSet().get(0).getId());
        assertEquals(9, read.getTransposeGroups().get(0).getEndsAt());
        assertEquals("A4", read.getPaperType().getName());
        b2wColumn column = saved.getTabSettings().getColumns().get(0);
        assertTrue(column.isExtra());
        assertEquals("SUM(C7:D7)", column.getSettings().getPOIFormula(7));
        assertEquals("SUM(C:D)", column.getSettings().getPOIFormula(0));
    }

    @Test
    public void subBlockFromScreenJson() throws Exception {
        SubBlock fixed = SubBlock.importFromJson(Json.parse("{\"id\":2002,\"fixed\":true,\"pattern\":\"Total\",\"lineNumber\":12}"), 2);
        assertEquals(" *Fixed*", fixed.getPattern());
        assertEquals(14, fixed.getConvLineNumber());
        SubBlock label = SubBlock.importFromJson(Json.parse("{\"id\":2003,\"pattern\":\"Total\",\"labelFormat\":null}"), 0);
        assertEquals("Total", label.getPattern());
        assertTrue(label.getLabelFormat() != null);
    }

    private StoredFile image(String name, StoredFileLabel label) throws Exception {
        File png = tmp.newFile(name);
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        return StoredFile.addFile(png, name, label, "logo", false);
    }

    private static List<ExtraObjectLogo> logos(ReportLayout layout) throws Exception {
        List<ExtraObjectLogo> found = new java.util.ArrayList<>();
        for (ExtraObject extra : layout.getExtras()) {
            if (extra.getType().equals("logo")) {
                found.add(Json.fromJson(extra.getValue(), ExtraObjectLogo.class));
            }
        }
        return found;
    }

    @Test
    public void logoSetAndRemoved() throws Exception {
        Logo logo = new Logo("layout-logo");
        logo.setHeaderfile(image("layout-head.png", StoredFileLabel.LOGOHEADER));
        logo.setHeaderWidth(20);
        logo.setHeaderscale(50);
        logo.setHeaderjustify("center");
        logo.setFooterfile(image("layout-foot.png", StoredFileLabel.LOGOFOOTER));
        logo.setFooterjustify("right");
        ReportLayout layout = new ReportLayout();
        layout.getExtras().add(new ExtraObject("rect"));

        layout.setLogo(logo);
        layout.setLogo(logo);
        List<ExtraObjectLogo> set = logos(layout);
        assertEquals(List.of("header", "footer"), set.stream().map(ExtraObjectLogo::getType).collect(Collectors.toList()));
        assertEquals(FileHelper.getRelativePath(logo.getHeaderFile().getFileFullPath()), set.get(0).getPath());
        assertEquals(50, set.get(0).getScale());
        assertEquals("right", set.get(1).getJustify());

        Logo other = new Logo("layout-logo2");
        other.setHeaderfile(image("layout-head2.png", StoredFileLabel.LOGOHEADER));
        layout.setLogo(other);
        set = logos(layout);
        assertEquals(2, set.size());
        assertEquals(FileHelper.getRelativePath(other.getHeaderFile().getFileFullPath()), set.get(0).getPath());
        assertEquals("", set.get(1).getPath());

        layout.removeLogo();
        assertEquals(1, layout.getExtras().size());
        assertEquals("rect", layout.getExtras().get(0).getType());
    }
}

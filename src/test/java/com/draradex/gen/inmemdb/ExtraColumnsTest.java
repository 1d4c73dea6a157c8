package com.draradex.gen.inmemdb;

import static org.junit.Assert.assertEquals;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.variables.VariablesHandler;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.GenerateFile;
import com.draradex.noms.inmemdb.SuiteLocalStorage;
import com.draradex.noms.inmemdb.SuiteResultSet;
import com.draradex.wizard.models.configuration.ReportLayout;
import com.draradex.wizard.models.tabular.ColumnType;
import com.draradex.wizard.models.tabular.ColumnVarParam;
import com.draradex.wizard.models.tabular.FormulaPart;
import com.draradex.wizard.models.tabular.TabularSettings;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import models.reports.run.RunItem;
import models.wizard.WizardB2W;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import testsupport.TestDb;

/**
 * An Excel conversion whose layout adds a variable column and a formula column (ExtraDataDoc
 * through the in-memory H2 storage), driven through GenerateFile.createFile.
 */
public class ExtraColumnsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void db() {
        TestDb.start();
    }

    private static b2wColumn column(String name, int order, String action, int from, int to) {
        b2wColumn col = new b2wColumn();
        col.setDescription(name);
        col.setOrder(order);
        col.setAction(action);
        col.setFromPos(from);
        col.setToPos(to);
        return col;
    }

    private static FormulaPart part(String text, boolean col) {
        return new FormulaPart(text, col, false, !col, null, text);
    }

    @Test
    public void variableAndFormulaColumnsAreComputedPerRow() throws Exception {
        File wd = tmp.newFolder("wd");
        File report = new File(wd, "report.txt");
        String[][] rows = {{"A100", "Steel bolt M8", "10", "1.50", "15.00"},
                {"A200", "O'Neil nut", "250", "0.10", "25.00"},
                {"B310", "Washer, large", "1200", "0.05", "60.00"}};
        StringBuilder text = new StringBuilder("Item      Description            Qty      Price        Amount\n"
                + "--------  --------------------  ----  ---------  ------------\n");
        for (String[] row : rows) {
            text.append(String.format("%-8s  %-20s  %4s  %9s  %12s%n", (Object[]) row));
        }
        Files.writeString(report.toPath(), text.toString(), StandardCharsets.UTF_8);

        ArrayList<b2wColumn> cols = new ArrayList<>();
        cols.add(column("Item", 1, "Keep", 1, 8));
        cols.add(column("Description", 2, "Keep", 11, 30));
        cols.add(column("Qty", 3, "Keep", 33, 36));
        cols.add(column("Price", 4, "Keep", 39, 47));
        cols.add(column("Amount", 7, "Delete", 50, 61));
        b2wColumn label = column("Label", 5, "Keep", 0, 0);
        label.getSettings().setType(ColumnType.EXTRA_VAR);
        label.getSettings().setValue("<BPARAM_1>-<BPARAM_2> <CURRENCY>");
        for (int order : new int[]{1, 2}) {
            ColumnVarParam param = new ColumnVarParam();
            param.setOrder(order);
            label.getSettings().getParams().add(param);
        }
        cols.add(label);
        b2wColumn total = column("Total", 6, "Keep", 0, 0);
        total.getSettings().setType(ColumnType.EXTRA_FORMULA);
        total.getSettings().setfItems(List.of(part("3", true), part("*", false), part("4", true)));
        cols.add(total);

        WizardB2W b2w = new WizardB2W();
        b2w.setRepLayout(new ReportLayout());
        b2w.setTabSettings(new TabularSettings());
        b2w.getTabSettings().setColumns(cols);
        File json = new File(wd, "ireport.b2w1.json");
        b2w.exportJson(json.getAbsolutePath(), "utf-8", null);

        RunItem item = new RunItem();
        item.getBDist().getKeys().getByName("currency").setValue("EUR");

        GenParams params = new GenParams();
        params.setGenMode("Excel");
        params.setInputTxtFile(report.getAbsolutePath());
        params.setWorkingDir(wd.getAbsolutePath());
        params.setOutputFile("out");
        params.setStrSuffix("1");
        params.setXmlOutput("conv1.xml");
        params.setPageLength(60);
        params.setPageNum(1);
        params.setEncoding("UTF-8");
        params.setInputThousandSep(",");
        params.setOutputThousandSep(",");
        params.setInputDecimalSep(".");
        params.getExcel().setDateOrder("DMY");
        params.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        params.setB2wFile(json.getAbsolutePath());
        params.setB2wObj(b2w);
        params.setVarHandler(new VariablesHandler(null, item, null, null, VariablesHandler.MODE_RUN));
        params.setUniqueId("77");

        assertEquals("", new GenerateFile(LoggerFactory.getLogger(ExtraColumnsTest.class)).createFile(params));

        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File(wd, "out.xlsx")))) {
            XSSFSheet sheet = wb.getSheetAt(0);
            FormulaEvaluator eval = wb.getCreationHelper().createFormulaEvaluator();
            DataFormatter fmt = new DataFormatter();
            List<String> header = new ArrayList<>();
            sheet.getRow(0).forEach(c -> header.add(c.getStringCellValue()));
            assertEquals(List.of("Item", "Description", "Qty", "Price", "Label", "Total"), header);
            String[] labels = {"A100-Steel bolt M8 EUR", "A200-O'Neil nut EUR", "B310-Washer, large EUR"};
            double[] totals = {15.0, 25.0, 60.0};
            for (int r = 0; r < 3; r++) {
                Row row = sheet.getRow(r + 1);
                assertEquals(rows[r][1], fmt.formatCellValue(row.getCell(1)));
                assertEquals(labels[r], fmt.formatCellValue(row.getCell(4)));
                assertEquals(totals[r], eval.evaluate(row.getCell(5)).getNumberValue(), 0.0001);
            }
            assertEquals(3, sheet.getLastRowNum());
        }
        // The run's table is dropped once the file is written.
        SuiteResultSet left = SuiteLocalStorage.instance().runQuery(
                "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME = 'REPORTRUNDATADB77'");
        left.next();
        assertEquals(0, left.getInt(1));
    }

    @Test
    public void extraColumnSamplesOfDottedDatesAndNegativeAmountsGetTheirType() {
        DataHelper dates = new DataHelper(".", "DMY");
        dates.detectTypeAndFormat(List.of("31.12.2023", "01.02.2024"), "general");
        assertEquals("date", dates.getDetectedType());
        assertEquals("dd.mm.yyyy", dates.getDetectedformat());

        DataHelper amounts = new DataHelper(",", "DMY");
        amounts.detectTypeAndFormat(List.of("-1.50", "-2.25"), "general");
        assertEquals("number", amounts.getDetectedType());
        assertEquals("0.00", amounts.getDetectedformat());
    }
}

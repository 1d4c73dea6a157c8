/*
 * Runs the external conv tool over a wizard's review text and turns its delimited output into a
 * header map plus rows of column-indexed strings. prepareData stamps a time-based suffix on the
 * WizardInput, exports the wizard's b2w JSON, runs conv through executeConvforWizard, then hands
 * the same GenParams to readConvNewFile. readConvNewFile reads conv's fixed XML to learn the
 * column count, delimiter, header line count and pivot count, then splits each data line with
 * them. Extra columns from the wizard's tabular settings are inserted into the headers and every
 * row at their index shifted by the pivot count. When the client sent no columns, updateWizB2W
 * builds a "Keep" column list from conv's non-pivot columns.
 */
package com.draradex.gen.wizard.models.instances;

import com.google.common.io.Files;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.gen.GenParams;
import com.draradex.gen.conv.ConvExe;
import com.draradex.gen.msoffice.B2msExe;
import com.draradex.wizard.models.tabular.ColumnType;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import models.system.SettingProperty;
import models.wizard.WizardB2W;
import models.wizard.WizardInput;

public class TabularStep {

    /**
     * Returns the result of readConvNewFile unchanged; data.json is written only when the
     * ReportRunDebug setting is true.
     */
    public static OutputForTabularStep prepareData(WizardInput wizInput) throws Exception {

        OutputForTabularStep convOut = new OutputForTabularStep();
        GenParams convParams = new GenParams();

        wizInput.logger().info("Excel preparing data");
        // The suffix must be set before the b2w export and the conv run, because both build file
        // names from it; a suffix "123" gives "ireport.b2w123.json" here and "review123" and
        // "conv123.xml" in executeConvforWizard.
        wizInput.setStrSuffix(String.valueOf(new Date().getTime()));

        File jsonFile = new File(wizInput.getWorkingDir(), "ireport.b2w" + wizInput.getStrSuffix() + ".json");

        File dataFile = new File(wizInput.getWorkingDir(), "data.json");

        wizInput.logger().info("Changing the columns to keep");
        // Columns are changed before the export so the JSON handed to conv reflects the Excel
        // step.
        wizInput.getWizB2W().changeColumnsForExcelStep();
        wizInput.getWizB2W().exportJson(jsonFile.getAbsolutePath(), wizInput.getEncoding(), wizInput.logger());
        // executeConvforWizard reads this path back from wizInput and passes it to conv.
        wizInput.setB2wFile(jsonFile.getAbsolutePath());

        wizInput.logger().info("Runing Conv");
        convParams = executeConvforWizard(wizInput);

        wizInput.logger().info("Reading Conv output");
        convOut = readConvNewFile(wizInput, convParams);
        if (SettingProperty.getSettingsBoolean("ReportRunDebug"))
            convOut.exportJson(dataFile.getAbsolutePath());

        return convOut;

    }

    /**
     * Builds columns only when isColumnsFilled is false; otherwise it returns a fresh output with
     * no columns set. The loop starts at the pivot count, so pivot columns are skipped; with 2
     * pivot and 5 conv columns, indexes 2, 3 and 4 become columns with orders 3, 4 and 5.
     */
    private static OutputForTabularStep updateWizB2W(WizardInput wizInput, B2msExe convFixedXML) throws IOException {
        OutputForTabularStep convOut = new OutputForTabularStep();
        b2wColumn newCol;
        int numOfConvCols = convFixedXML.getExcelIn().getConvfile().getNumofCols();
        int numOfPivotCols = convFixedXML.getExcelIn().getConvfile().getNumOfPivotCols();
        //Create the columns of the b2w file
        ArrayList<b2wColumn> allB2WCols = new ArrayList<>();
        //Check if columns are filled from the client or not to update the b2w file.
        //If it's empty then it's going to update the columns to keep
        if (!wizInput.isColumnsFilled()) {
            for (int i = numOfPivotCols; i < numOfConvCols; i++) {
                // Set inside the loop, so the flag turns true only when at least one non-pivot
                // column exists.
                convOut.setColumnsUpdated(true);
                newCol = new b2wColumn();
                newCol.setDataType(convFixedXML.getExcelIn().getConvfile().getCols().get(i).getDataType());
                newCol.setFromPos(convFixedXML.getExcelIn().getConvfile().getCols().get(i).getFromPos());
                newCol.setToPos(convFixedXML.getExcelIn().getConvfile().getCols().get(i).getToPos());
                newCol.setDescription(convFixedXML.getExcelIn().getConvfile().getCols().get(i).getHeaderName());
                newCol.setOrder(i + 1);
                newCol.setAction("Keep");
                newCol.setRemoveLeadingSpaces(false);
                newCol.setRemoveTrailingSpaces(false);
                newCol.setRenamed(false);
                allB2WCols.add(newCol);
            }
            convOut.setAllB2WCols(allB2WCols);
            // The debug export writes the wizard's own b2w object, not the list built above.
            if (SettingProperty.getSettingsBoolean("ReportRunDebug"))
                wizInput.getWizB2W().exportJson(new File(wizInput.getWorkingDir(), "NewColb2w.b2w").getAbsolutePath(),
                        wizInput.getEncoding(), wizInput.logger());
        }
        return convOut;
    }

    /**
     * Fills GenParams for a WIZARD_TABLE run and executes conv; any non-empty error string from
     * runConv becomes an exception, so callers only get params after a run that reported no error.
     */
    public static GenParams executeConvforWizard(WizardInput wizInput) throws Exception {
        ConvExe convRun = new ConvExe();
        GenParams convParams = new GenParams();
        String errStr = "";

        // With the first page ignored, conv reads review_no_cover.txt from the working directory
        // instead of the review file.
        if (wizInput.getWizB2W().getRepLayout().isIgnoreFirstPage()) {
            convParams.setInputTxtFile(new File(wizInput.getWorkingDir(), "review_no_cover.txt").getAbsolutePath());
        } else {
            convParams.setInputTxtFile(new File(wizInput.getWorkingDir(), wizInput.getReviewFilename()).getAbsolutePath());
        }

        convParams.setOutputFile(wizInput.getInputFile().getFileName()); //outputFile
        convParams.setWorkingDir(wizInput.getWorkingDir()); //workingDir
        convParams.setStrSuffix(wizInput.getStrSuffix());
        // This replaces the value set a few lines above; readConvNewFile opens this name plus
        // ".new", e.g. "review123.new".
        convParams.setOutputFile("review" + convParams.getStrSuffix()); //outputFile 1

        convParams.setXmlOutput("conv" + convParams.getStrSuffix() + ".xml");
        convParams.setB2wFile(wizInput.getB2wFile());
        convParams.setPageLength(wizInput.getPageLength());
        convParams.setGenMode("WIZARD_TABLE");
        convParams.setLinesInResult("190");
        convParams.setB2wFile(wizInput.getB2wFile());
        convParams.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        convParams.setNumOfEmptyLines(wizInput.getNumOfEmptyLines());
        convParams.setEncoding("utf8");
        convParams.setGenLogger(wizInput.logger());
        // dd.ini is placed in the working directory before conv starts; Guava's Files.copy
        // replaces any existing file there.
        Files.copy(new File(FileHelper.getDDiniPath()), new File(wizInput.getWorkingDir(), "dd.ini"));
        errStr = convRun.runConv(convParams);
        if (!errStr.isEmpty()) {
            throw new Exception("Conv Error: " + errStr);
        }
        return convParams;
    }

    /**
     * The working path must be set before fixAndReadConvXML runs.
     */
    private static B2msExe readConvOutput(WizardInput wizIn, GenParams convParams) throws Exception {
        //Fix and read the XML file produced by conv
        B2msExe convFixedXML = new B2msExe();
        convFixedXML.setWorkingPath(wizIn.getWorkingDir());
        convFixedXML.fixAndReadConvXML(convParams);
        return convFixedXML;
    }

    /**
     * Headers come from conv's XML with "~" turned into line breaks and extra columns spliced in;
     * each data line after the header lines becomes one map of column index to value. The column
     * list from updateWizB2W is copied onto the result at the end.
     */
    public static OutputForTabularStep readConvNewFile(WizardInput wizIn, GenParams convParams) throws Exception {
        String encoding = wizIn.getEncoding();
        ArrayList<String> headers = new ArrayList<>();
        String line = "";
        String delim = "|";
        int numOfCols = 0;
        int numOfLinesinHeader = 0;
        int currRowNum = 0;
        Map<Integer, String> row = new HashMap<>();
        File outFile = new File(wizIn.getWorkingDir(), convParams.getOutputFile() + ".new");
        OutputForTabularStep convOut = new OutputForTabularStep();
        OutputForTabularStep convOutTemp = new OutputForTabularStep();

        //Fix and read the XML file produced by conv
        B2msExe convFixedXML = readConvOutput(wizIn, convParams);

        //Get the number of columns and the deimiter to split the fields for each line of the data
        numOfCols = convFixedXML.getExcelIn().getConvfile().getNumofCols();
        // The delimiter comes from conv's XML, not from the initial "|".
        delim = convFixedXML.getExcelIn().getConvfile().getDelimiter();
        numOfLinesinHeader = convFixedXML.getExcelIn().getConvfile().getNumOfHeadLines();
        boolean extraColExists = false;
        int numOfPivotCols = convFixedXML.getExcelIn().getConvfile().getNumOfPivotCols();

        for (int i = 0; i < numOfCols; i++) {
            // Headers are fetched by column id 0 to numOfCols - 1, so their order matches the
            // split positions of the data lines.
            headers.add(convFixedXML.getExcelIn().getConvfile().getColbyID(i).getHeaderName().replaceAll("~", "\n"));
        }

        //After adding the extra columns it will add it to headers
        extraColExists = addExtraColumnsToHeaders(headers, numOfCols, wizIn.getWizB2W(), numOfPivotCols);

        //Copy the headers with the new extra columns to row
        for (int i = 0; i < headers.size(); i++) {
            // Headers are stored as a map keyed by position, the same shape as each data row.
            row.put(i, headers.get(i));
        }
        convOut.setHeaders(row);

        BufferedReader br;
        try {
            // conv ran in UTF-8 (executeConvforWizard), so with an encoding its .new file is read
            // as UTF-8, and without one in the platform default charset.
            if (!(encoding == null || encoding.isEmpty()))
                br = new BufferedReader(new InputStreamReader(new FileInputStream(outFile.getAbsolutePath()), StandardCharsets.UTF_8));
            else
                br = new BufferedReader(new FileReader(outFile.getAbsolutePath()));
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            throw new Exception("Error: Could not open the input file: " + outFile.getAbsolutePath() + ". " + errors.toString());
        }

        // String.split takes a regex, so a bare "|" would split between every character; it is
        // escaped here, and transposed layouts always split on a pipe whatever conv reported.
        if (wizIn.getWizB2W().getRepLayout().isTranspose() || delim.equals("|")) {
            delim = "\\|";
        }

        try {
            //Start reading the data
            for (currRowNum = 0; currRowNum < numOfLinesinHeader; currRowNum++) {
                line = br.readLine();
            }

            while ((line = br.readLine()) != null) {
                row = new HashMap<>();
                // Lines are re-encoded only when an encoding is given and it is not UTF-8.
                if (encoding != null && !encoding.isEmpty() && !TextHelper.isUTF8(encoding)) {
                    line = TextHelper.convertToUTF8(line, encoding);
                }
                //Analyze each line in the data and extract the value for each column according to the delmiter
                //If there is an extra column, its value is inserted as well
                row = analyazeLine(line, delim, numOfCols, wizIn.getWizB2W(), extraColExists, numOfPivotCols);
                convOut.getData().add(row);
            }
        } finally {
            br.close();
        }
        //Getting the final and full data
        convOutTemp = updateWizB2W(wizIn, convFixedXML);
        convOut.setColumnsUpdated(convOutTemp.isColumnsUpdated());
        convOut.setAllB2WCols(convOutTemp.getAllB2WCols());
        return convOut;
    }

    /**
     * Inserts each extra column's description at its b2w index plus the pivot count. With headers
     * [h0, h1, h2], 1 pivot and an extra column at index 1, the result is [h0, h1, extra, h2].
     * ArrayList.add throws if that position is beyond the current header count. Returns whether
     * any extra column exists.
     */
    private static boolean addExtraColumnsToHeaders(ArrayList<String> headers, int numOfCols, WizardB2W wizB2w, int numOfPivots) {
        boolean extra = false;
        int irepNumOfCols;
        ArrayList<b2wColumn> b2wCols = wizB2w.getTabSettings().getColumns();

        if (b2wCols == null) {
            return false;
        }

        irepNumOfCols = b2wCols.size();
        for (int colInd = 0; colInd < irepNumOfCols; colInd++) {
            if (b2wCols.get(colInd).isExtra()) {
                extra = true;
                headers.add((colInd + numOfPivots), b2wCols.get(colInd).getDescription().replaceAll("~", "\n"));
            }
        }
        return extra;
    }

    /**
     * Inserts extra column values into one split line at the same positions used for headers and
     * returns how many extra columns were found.
     */
    private static int addExtraColumnsToDataLine(ArrayList<String> lineArray, WizardB2W wizB2w, int numOfPivots) {
        ArrayList<b2wColumn> b2wCols = wizB2w.getTabSettings().getColumns();
        String colValue = "";
        int extraColCount = 0;
        if (b2wCols == null) {
            return 0;
        }

        for (int indx = 0; indx < b2wCols.size(); indx++) {
            b2wColumn b2wcol = b2wCols.get(indx);
            if (b2wcol.isExtra() ) {
                extraColCount++;
                if (b2wcol.getSettings().getType().equals(ColumnType.EXTRA_VAR)) {
                    colValue = b2wcol.getSettings().getValue();
                } else if (b2wcol.getSettings().getType().equals(ColumnType.EXTRA_FORMULA)){
                    // In production the cell holds the text "Formula"; elsewhere it holds the POI
                    // formula for row 0.
                    if(AppConfig.isProd)
                        colValue = "Formula";
                    else
                        colValue = b2wcol.getSettings().getPOIFormula(0);
                }
                //Pad the line with empty strings up to the extra column's position, then insert its value
                if (lineArray.size() < indx + numOfPivots) {
                    // Padding keeps the insert position valid: a line holding 1 value, with 1
                    // pivot and an extra column at index 3, gets 3 empty strings to reach size 4,
                    // then the value goes in at 4.
                    int arrSize = lineArray.size();
                    for (int arrI = 0; arrI < indx + numOfPivots - arrSize; arrI++) {
                        lineArray.add("");
                    }
                }
                lineArray.add(indx + numOfPivots, colValue);
            }
        }

        return extraColCount;
    }

    /**
     * Every row gets exactly numOfCols plus the extra-column count entries; String.split drops
     * trailing empty fields, so short lines are filled with "" and fields past the limit are
     * dropped.
     */
    private static Map<Integer, String> analyazeLine(String line, String delim, int numOfCols, WizardB2W wizB2w, boolean extraColExists, int numOfPivots) {
        Map<Integer, String> row = new HashMap<>();
        int col = 0;
        int extraColsNum = 0;
        ArrayList<String> lineArray = new ArrayList<>(Arrays.asList(line.split(delim)));

        if (extraColExists) {
            extraColsNum = addExtraColumnsToDataLine(lineArray, wizB2w, numOfPivots);
        }
        for (col = 0; col < numOfCols + extraColsNum; col++) {
            String colValue = "";
            if (col < lineArray.size()) {
                colValue = lineArray.get(col);
            }
            row.put(col, colValue);
        }
        for (; col < numOfCols + extraColsNum; col++) {
            row.put(col, "");
        }
        return row;
    }
}

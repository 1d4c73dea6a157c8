/*
 * Adds wizard-defined extra columns, both variable-based and formula, to a delimited data file and
 * reorders its columns to the wizard layout. execute reads the b2ms XML description and loads each
 * data row into a temporary in-memory table. Each value sits in a column named col plus its
 * zero-based final position, with extra values computed per row. makeNewFile then rewrites the
 * header and the XML column list, and exports the table to the input filename. The table must be
 * filled before makeNewFile, because type detection for extra variable columns samples values from
 * it. Each data row holds the pivot fields first, then one field per regular, non-deleted wizard
 * column in list order.
 */
package com.draradex.gen.inmemdb;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.models.conv.ColumnData;
import com.draradex.b2ms.tabular.ExcelSet;
import com.draradex.b2ms.tabular.b2msModel;
import com.draradex.b2ms.tabular.convReaderHelper;
import com.draradex.core.variables.VariablesHandler;
import com.draradex.gen.GenParams;
import com.draradex.noms.inmemdb.DBOutput;
import com.draradex.noms.inmemdb.DBOutputMetaData;
import com.draradex.noms.inmemdb.InMemoryColumn;
import com.draradex.noms.inmemdb.SuiteLocalStorage;
import com.draradex.noms.inmemdb.SuiteResultSet;
import com.draradex.wizard.models.configuration.SubBlock;
import com.draradex.wizard.models.tabular.ColumnType;
import com.draradex.wizard.models.tabular.ColumnVarParam;
import com.draradex.wizard.models.tabular.b2wColumn;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.wizard.WizardB2W;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;

/**
 * Per-run state lives in fields: the suffixed table name, the table column count and the pivot
 * count are set during execute and read by the helper methods.
 */
public class ExtraDataDoc {

    /**
     * Base name of the temporary table; execute appends the run's unique id, and every query,
     * insert, drop and export uses the resulting name.
     */
    private String TableName = "ReportRunDataDB";
    /**
     * Maximum number of rows sampled from a table column when detecting an extra variable column's
     * data type.
     */
    private static int SampleDataLength = 60;
    private Logger extraLog;
    /**
     * Number of columns in the temporary table, set by initTable and raised when a data row has
     * more fields than expected; handleNullValues fills every column below this count.
     */
    private int tableSize = 0;
    /**
     * Number of pivot columns, used as the offset where extra column headers are inserted; it is
     * only assigned when pivots exist, so otherwise it keeps its earlier value, 0 on a fresh
     * instance.
     */
    private int paSize = 0;
    
	/**
	 * In-memory database holding the temporary table from readData until the drop in execute.
	 */
	private SuiteLocalStorage memDB;

    public ExtraDataDoc() throws Exception {
		memDB = SuiteLocalStorage.instance();
    }

    public void execute(GenParams params) throws Exception {
        extraLog = params.getGenLogger();
        
        TableName = TableName + params.getUniqueId();
		// The suffixed name is cleared before use, so the new table starts empty even if one with
		// that name remains.
		memDB.dropIfExistDB(TableName);
        
        try {
            File B2msXMLFile = new File(params.getWorkingDir(), "b2ms"+params.getStrSuffix()+".xml");
            B2msInput inputobj = new B2msInput(B2msXMLFile.getAbsolutePath());
            
            b2msModel bModel = convReaderHelper.init(inputobj);
            // readData must run before makeNewFile: the table it fills is sampled by detectExtraDT
            // and exported at the end of makeNewFile.
            readData(inputobj, params, params.getVarHandler(), bModel );
            makeNewFile(params.getB2wObj(), inputobj, bModel, params);
            
        } catch (Exception e) {
            e.printStackTrace();
            extraLog.debug("Error in ExtraDataDoc. " + e.getMessage(), e);
            // The rethrown exception carries only the message text; the stack trace goes to the
            // log and standard error.
            throw new Exception("Error 001 while calculating an extra column! Check the log for more info." + e.getMessage());
        }finally{
    		// The table is dropped whether the run succeeded or failed.
    		memDB.dropIfExistDB(TableName);
        }
    }

    /**
     * Writes the rearranged outputs: reorders the header, saves the original XML as pre_extra.xml
     * and the rearranged one as b2ms.xml, copies the input data file to pre_extra.new, then
     * exports the table rows with the new header.
     */
    private void makeNewFile(
    		WizardB2W wizardB2W, B2msInput inExObj, b2msModel bModel, GenParams params) 
    				throws Exception {
        
        extraLog.info("Making a new .new file..");
                
        bModel = fixbModelFile(wizardB2W, bModel);
        
        // update b2ms.xml and create/update pre_extra.xml
        fixB2msXML(wizardB2W, inExObj, params);
        
        File PreExtraConvNew = new File(params.getWorkingDir(), "pre_extra"+params.getStrSuffix()+".new");
        
        Path sourceFile = Paths.get(inExObj.getParams().getInputFilename());
        Path targetFile = Paths.get(PreExtraConvNew.getAbsolutePath());
        // The copy is taken before exportDB2new is handed the same input filename, so
        // pre_extra.new holds the file as it was read.
        Files.copy(sourceFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
        
        DBOutputMetaData dbOutputMetadate = 
        		new DBOutputMetaData("", "", Calendar.getInstance().getTime(), bModel.getHeaderData(), null);
        DBOutput dbOutput = new DBOutput(dbOutputMetadate, extraLog, 66);
        dbOutput.exportDB2new(inExObj.getParams().getInputFilename(), TableName);
    }

    /**
     * Reorders the header names in place to the wizard's final layout: extra column descriptions
     * are inserted, pivot headers move to their orders, and non-deleted columns take their headers
     * by order. Without tab settings the header is returned unchanged.
     */
    private b2msModel fixbModelFile(WizardB2W wizardB2W, b2msModel bModel) throws Exception {
        List<b2wColumn> colArray = null;
        List<String> headerData = bModel.getHeaderData();
        List<String> tempHead = null;
        List<String> pivotHead = null;
        int i=0;
        List<Integer> orderOfPivot = getPivotOrder(wizardB2W.getRepLayout().getSubBlocks());
        
        if ((wizardB2W.getTabSettings()!=null)&&(wizardB2W.getTabSettings().getColumns()!=null)) {
        	pivotHead = new ArrayList<String>(headerData);
            if ((orderOfPivot!=null)&&(orderOfPivot.size()>0)) paSize = orderOfPivot.size();
            colArray = wizardB2W.getTabSettings().getColumns();
            for (b2wColumn colData : colArray) {
                if (colData.getSettings().getType() != ColumnType.REGULAR) {
                    // Each extra description goes after the pivots plus the count of non-deleted
                    // columns before it, which places it right after the preceding regular
                    // headers.
                    headerData.add(paSize+i,colData.getDescription());
                }
                if (!colData.getAction().equals("Delete")) i++;
            }
            // tempHead snapshots the header after the insertions and before the sets below,
            // because those sets overwrite entries that still need to be read.
            tempHead = new ArrayList<String>(headerData);
            i=0;
            if ((orderOfPivot!=null)&&(orderOfPivot.size()>0)) {
	            for (i=0; i < orderOfPivot.size(); i++) {
	                // Pivot headers are the first entries of the original header, one per pivot,
	                // taken in block order.
	                headerData.set(orderOfPivot.get(i)-1, pivotHead.get(i));
	            }
            }
            // Here i equals the pivot count (or 0 when there are none, via the i=0 above), so
            // non-deleted columns take tempHead entries after the pivot headers. Example: header
            // [P,A,B], one pivot at order 3, and columns A (REGULAR, order 1), X (extra, order 2),
            // B (REGULAR, order 4). X is inserted, giving [P,A,X,B]. The pivot step gives
            // [P,A,P,B], and this loop gives [A,X,P,B].
            for (b2wColumn colData : colArray) {
                if (!colData.getAction().equals("Delete")) {
                    headerData.set(colData.getOrder()-1, tempHead.get(i));
                    i++;
                }
            }
        }
        bModel.setHeaderData(headerData);
        return bModel;
    }

    /**
     * Reads sort settings and the header from the input, then creates the temporary table and
     * loads every data row into it. The new workbook is only there so createStyles can supply
     * dataFormat4Cast for readHeader.
     */
    public void readData(B2msInput inExObj, GenParams params, 
    		VariablesHandler variablesHandler, b2msModel bModel) throws Exception {
        WizardB2W wizardB2W = params.getB2wObj();
        ExcelSet excelSet = new ExcelSet();

        bModel = convReaderHelper.readSortData(inExObj, bModel );
        excelSet.createStyles(new XSSFWorkbook(), inExObj );
        bModel = convReaderHelper.readHeader(inExObj, bModel, excelSet.dataFormat4Cast );
        initTable(bModel, inExObj.getConvfile().getNumofCols(), wizardB2W);
        addDataToTable(bModel, inExObj.getConvfile().getNumofCols(), wizardB2W, variablesHandler, params.isRunningFromWizard());
    }

    /**
     * Saves the untouched column description as pre_extra.xml, then rearranges it and overwrites
     * b2ms.xml. detectExtraDT runs first and queries the temporary table, so the table must still
     * be filled here.
     */
    private B2msInput fixB2msXML(
    		WizardB2W wizardB2W, B2msInput inExObj, GenParams params) throws Exception {
        Map<Integer, ColumnData> extraColTypes  = detectExtraDT(wizardB2W, params);
        File preExtraXML = new File(params.getWorkingDir(), "pre_extra"+params.getStrSuffix()+".xml");
        File B2msXMLFile = new File(params.getWorkingDir(), "b2ms"+params.getStrSuffix()+".xml");
        inExObj.saveXml(preExtraXML.getAbsolutePath());
        inExObj = rearrangeB2msXML(wizardB2W, inExObj, extraColTypes);
        
        inExObj.getConvfile().setNumOfHeadLines(1);
        // Save
        inExObj.saveXml( B2msXMLFile.getAbsolutePath() );
        return inExObj;
    }

    /**
     * Builds the final column description list. Original entries are consumed in order, first by
     * pivot blocks, then by regular non-deleted wizard columns, each placed at its zero-based
     * order; extra columns take their entry from extraColTypes. Example: original [c0,c1,c2], one
     * pivot at order 3, columns A (regular, 1), X (extra, 2), B (regular, 4) give [c1,X,c0,c2].
     */
    private B2msInput rearrangeB2msXML(
    		WizardB2W wizardB2W, B2msInput inExObj, Map<Integer, ColumnData> extraColTypes) throws Exception {
        ArrayList<SubBlock> blocksArray = null;
        ArrayList<b2wColumn> colArray = null;
        int j=0;
        ArrayList<ColumnData> finalConvCols = new ArrayList<ColumnData>(inExObj.getConvfile().getCols());
        ArrayList<ColumnData> initConvCols = inExObj.getConvfile().getCols();
        // One blank slot per extra column makes the list long enough for every final order before
        // set is called.
        for (int k=0; k < extraColTypes.size();k++) {
            finalConvCols.add(new ColumnData());
        }
        
        // place pivot columns at their order
        if ((wizardB2W.getRepLayout() != null)&&(wizardB2W.getRepLayout().getSubBlocks() != null)) {
            blocksArray = wizardB2W.getRepLayout().getSubBlocks();
            if ((blocksArray!=null)&&(blocksArray.size()>0)) {
                for (int i=0; i < blocksArray.size(); i++) {
                	if (blocksArray.get(i).getAction().equals("Pivot Down (R)")||
                        blocksArray.get(i).getAction().equals("Pivot Down (S)")||
                        blocksArray.get(i).getAction().equals("Pivot Up")) {
                        finalConvCols.set(blocksArray.get(i).getOrder()-1, initConvCols.get(j));
                        j++;
                    }
                }
            }
        }
        
        extraLog.info("Extra detected: "+ extraColTypes.size());
        if ((wizardB2W.getTabSettings()!=null)&&(wizardB2W.getTabSettings().getColumns()!=null)) {
            int finalOrder=0;
            colArray = wizardB2W.getTabSettings().getColumns();
            for (int i=0; i < colArray.size(); i++){
                finalOrder = colArray.get(i).getOrder()-1;
                if (!colArray.get(i).getAction().equals("Delete")){
                    if (colArray.get(i).getSettings().getType().equals(ColumnType.REGULAR)) {
                        finalConvCols.set(finalOrder, initConvCols.get(j));
                        j++;
                    }
                }
                if (!colArray.get(i).getSettings().getType().equals(ColumnType.REGULAR)){
                    // Keys of extraColTypes are zero-based orders, so each extra column finds its
                    // entry by its own order; a non-regular column is placed even when its action
                    // is Delete.
                    finalConvCols.set(finalOrder, extraColTypes.get(finalOrder));
                }
            }
        }
        inExObj.getConvfile().setCols(finalConvCols);
        return inExObj;
    }

    /**
     * Builds a description of each extra column, keyed by zero-based order. Variable columns get a
     * data type detected from up to SampleDataLength table values, using the input's thousand
     * separator, the date order and the column's tab data type or general. Formula columns get
     * empty detected types and the formula flag.
     */
    private Map<Integer, ColumnData> detectExtraDT(WizardB2W wizardB2W, GenParams params) throws Exception {
        ArrayList<b2wColumn> colArray = null;
        Map<Integer, ColumnData> extraColTypes = new HashMap<Integer, ColumnData>(); // original order, column data
        String colName = "";
        String datatype="general";
        ColumnData b2msColData =null;
        if ((wizardB2W!=null)&&(wizardB2W.getTabSettings()!=null)&&(wizardB2W.getTabSettings().getColumns()!=null)) {
            colArray = wizardB2W.getTabSettings().getColumns();
            if (colArray!=null) {
                extraLog.info("Updating b2ms.XML");
                for (b2wColumn colData : colArray) {                
                    if (colData.getSettings().getType() == ColumnType.EXTRA_VAR) {
                        b2msColData = new ColumnData();
                        DataHelper datahelp = new DataHelper(params.getInputThousandSep(), params.getExcel().getDateOrder());
                        // The table stores each value under col plus its zero-based final order,
                        // so this names the column holding the values addDataToTable computed for
                        // this extra column.
                        colName = "col" + (colData.getOrder()-1);
                        if ((colData.getDataTypeObj()!=null)&&(colData.getDataTypeObj().getTab()!=null)) {
                            datatype = colData.getDataTypeObj().getTab();
                        } else{
                            datatype = "general";
                        }
                        datahelp.detectTypeAndFormat( getSampleColData(colName), datatype);

                        b2msColData.setDetectedDataType( datahelp.getDetectedType() );
                        b2msColData.setDetectedDataTypeFormat(datahelp.getDetectedformat());
                        b2msColData.setDataType(colData.getDataType());
                        b2msColData.setHeaderName(colData.getDescription());

                        extraColTypes.put(colData.getOrder() - 1, b2msColData);
                    } // end of EXTRA_VAR

                    if (colData.getSettings().getType() == ColumnType.EXTRA_FORMULA) {
                        b2msColData = new ColumnData();
                        b2msColData.setDetectedDataType( "" );
                        b2msColData.setDetectedDataTypeFormat( "" );
                        b2msColData.setDataType(colData.getDataType());
                        b2msColData.setHeaderName(colData.getDescription());
                        b2msColData.setFormula(true);
                        //push to extra arraylist
                        extraColTypes.put(colData.getOrder() - 1, b2msColData);
                    }              
                }
            }
        }
        return extraColTypes;
    }

    private List<String> getSampleColData(String colName) throws Exception {
    	// LIMIT and the loop bound both cap the sample; a table with fewer rows gives a shorter
    	// list.
    	SuiteResultSet rs = memDB.runQuery("select " + colName + " from " + this.TableName + " LIMIT " + SampleDataLength);
        List<String> colList = new ArrayList<String>();
        for( int i = 0; rs.next() && i < SampleDataLength; i++){
            colList.add(rs.getString(colName));
        }
        return  colList;
    }

    /**
     * Creates the temporary table with columns col0, col1 and so on: one per non-deleted wizard
     * column, extra columns included, then one per pivot block. The names match the zero-based
     * final orders used as keys in addDataToTable. Example: three non-deleted columns and one
     * pivot give col0 to col3.
     */
    private void initTable(b2msModel bModel, int numOfCols, WizardB2W wizardB2W) throws Exception {
    	List<InMemoryColumn> columns = new ArrayList<InMemoryColumn>();
        ArrayList<SubBlock> blocksArray = null;
        ArrayList<b2wColumn> colArray = null;
        extraLog.info("Init Table..");
        int j=0;
        // one column per non-deleted column, then one per pivot block
        
        if ((wizardB2W.getTabSettings()!=null)&&(wizardB2W.getTabSettings().getColumns()!=null)) {
            colArray = wizardB2W.getTabSettings().getColumns();
            for (int i=0; i < colArray.size(); i++)
            {
                if (!colArray.get(i).getAction().equals("Delete")) {
                    columns.add(new InMemoryColumn(j, "col" + j,255));
                    j++;
                }
            }
        }
        
        if ((wizardB2W.getRepLayout() != null)&&(wizardB2W.getRepLayout().getSubBlocks() != null)) {
            blocksArray = wizardB2W.getRepLayout().getSubBlocks();
            if ((blocksArray!=null)&&(blocksArray.size()>0)) {
                for (int i=0; i < blocksArray.size(); i++) {
                    if (blocksArray.get(i).getAction().equals("Pivot Down (R)")||
                        blocksArray.get(i).getAction().equals("Pivot Down (S)")||
                        blocksArray.get(i).getAction().equals("Pivot Up")) { 
                        columns.add( new InMemoryColumn(j, "col" + j,255) );
                        j++;
                    }
                }
            }
        }
        
        this.tableSize = columns.size();
        memDB.CreateTableWithDataType(TableName, columns);
    }

    /**
     * Maps each data line's fields to final positions: the first fields, one per pivot, go to the
     * pivot orders; each later field goes to the next regular, non-deleted wizard column in list
     * order. Rows are completed with empty values and extra columns, then inserted in batches. The
     * reader is closed even when reading fails.
     */
    private void addDataToTable(b2msModel bModel, int numOfCols, WizardB2W wizardB2W,
    							VariablesHandler variablesHandler, boolean runningFromWizard) throws Exception {

        String currRow = "";
        int rowNum = 0;
        int endColPos = 0;
        int b2wcol = 0;
        BufferedReader br = bModel.getBr();
        ArrayList<b2wColumn> colArray = null;
        boolean addCol = true;
        List<Integer> orderOfPivot = getPivotOrder(wizardB2W.getRepLayout().getSubBlocks());
        List<Map<String, String>> valuesList = new ArrayList<Map<String, String>>();
        
        extraLog.info("Adding data to table..");
        if ((wizardB2W.getTabSettings()!=null)&&(wizardB2W.getTabSettings().getColumns()!=null)) {
            colArray = wizardB2W.getTabSettings().getColumns();
        }

        try {
        while((currRow = br.readLine()) != null) {
            rowNum++;
            // split treats the delimiter as a regular expression and drops trailing empty fields;
            // handleNullValues later supplies the missing columns.
            String[] rowData = currRow.split(bModel.getDelim());
            Map<String, String> rowValues = new HashMap<String, String>();
            b2wcol = 0;
            for (int col=0; col < rowData.length; col++) {
                addCol = true;
                endColPos = b2wcol;
                // A field past the expected column count adds a table column named by its field
                // index and raises tableSize.
                if (col > numOfCols) {
                    numOfCols++;
                    memDB.AddColumn(col, new InMemoryColumn(col, "col" + col, 255), TableName);
                    this.tableSize++;
                }
                
                if ((orderOfPivot!=null)&&(orderOfPivot.size() > col)) {
                    // pivot data
                    endColPos = orderOfPivot.get(col)-1;
                }else {
                    // A deleted or non-regular wizard column has no field in the data, so col is
                    // decremented to retry the same field against the next wizard column. Example:
                    // with A (regular), X (extra), B (regular) and no pivots, field 0 goes to A, X
                    // is skipped, and field 1 goes to B.
                    if (colArray.size() > b2wcol) {
                        // regular data
                        if ((colArray.get(b2wcol).getSettings().getType() != ColumnType.REGULAR)||
                        	(colArray.get(b2wcol).getAction().equals("Delete"))) {
                        	addCol = false;
                        }
                        endColPos = colArray.get(b2wcol).getOrder() - 1;
                        b2wcol++;
                    }
                }
                if (addCol==true) {
                    rowValues.put("col" + endColPos, rowData[col]);
                }else col--;
            }
            // Empty values are filled before extra columns are computed, so an extra variable
            // parameter pointing at a column without data gets an empty string, and an extra
            // column sees other extra values only from columns earlier in the list.
            rowValues = handleNullValues(rowValues);
            rowValues = handleExtraColumns(rowValues, colArray, variablesHandler, rowNum, runningFromWizard);
            valuesList.add(rowValues);
            // Rows go to the table in batches of 1000. The executeBatch after the loop flushes the
            // remainder, which may be an empty list.
            if (rowNum%1000 == 0) {
                memDB.executeBatch(valuesList, TableName);
                valuesList = new ArrayList<Map<String, String>>();
            }
        }
        } finally {
            br.close();
        }
        memDB.executeBatch(valuesList, TableName );

    }

    /**
     * Puts an empty string for each column from col0 to tableSize minus one that the row lacks, so
     * every inserted row names every table column; existing values are kept.
     */
    private Map<String, String> handleNullValues(Map<String, String> rowValues) {
       String colName = "";
        for (int k=0; k<tableSize; k++) {
            colName = "col" + k;
            if (!rowValues.containsKey(colName)) {
                rowValues.put(colName, "");
            }
        }
        return rowValues;
    }

    /**
     * Returns the one-based orders of the pivot blocks in block order; a null or empty block list
     * gives an empty list. The three action strings match those tested in initTable and
     * rearrangeB2msXML.
     */
    private List<Integer> getPivotOrder(ArrayList<SubBlock> blocksList) {
        List<Integer> orderOfPivot = new ArrayList<Integer>();
        if ((blocksList!=null)&&(blocksList.size()>0)) {
            for (int i=0; i < blocksList.size(); i++) {
            	if (blocksList.get(i).getAction().equals("Pivot Down (R)") ||
                    blocksList.get(i).getAction().equals("Pivot Down (S)") ||
                    blocksList.get(i).getAction().equals("Pivot Up")) {
                		orderOfPivot.add(blocksList.get(i).getOrder());
                	}
            }
        }
        return orderOfPivot;
    }

    /**
     * Fills the extra columns of one row in wizard list order. Formula columns get the formula for
     * row rowNum plus one, so the first data row passes 2.
     */
    private Map<String, String> handleExtraColumns(
    		Map<String, String> rowValues, ArrayList<b2wColumn> colArray, 
    		VariablesHandler variablesHandler, int rowNum, boolean runningFromWizard)
    				 throws Exception{
        
        if (colArray != null) {
            for (b2wColumn colData : colArray) {
                if (colData.getSettings().getType() == ColumnType.EXTRA_VAR) {
                    rowValues = handleExtraVars(rowValues, colData, variablesHandler, runningFromWizard);
                }
                if (colData.getSettings().getType() == ColumnType.EXTRA_FORMULA) {
                    rowValues.put("col" + (colData.getOrder()-1), colData.getSettings().getPOIFormula(rowNum+1));
                }   
            }
        }
        return rowValues;
    }

    /**
     * Computes one extra variable value: each non-null parameter contributes the row value at its
     * column order, in parameter order, and the variable text is compiled with those values; an
     * empty result falls back to the default value. From the wizard the raw uncompiled value is
     * stored, and with no handler the value stays DBVAR Error.
     */
    private Map<String, String> handleExtraVars(
    		Map<String, String> rowValues, 	b2wColumn colData, 
    		VariablesHandler variablesHandler, boolean runningFromWizard) throws Exception {
        String varval = "";
        
        if (colData.getSettings().getType() == ColumnType.EXTRA_VAR) {
            varval = "DBVAR Error";
            //when running from wizard - just use the uncompiled value
            if (runningFromWizard) {
            	varval = colData.getSettings().getValue();
            	variablesHandler = null;
            }
            
            if (variablesHandler != null) {
                List<String> paramVals = new ArrayList<String>();
                for (ColumnVarParam colVarParam : colData.getSettings().getParams()) {
                    if (colVarParam != null) {
                        // Parameter orders are one-based like column orders, hence the minus one
                        // to reach the table key.
                        paramVals.add(rowValues.get("col" + (colVarParam.getOrder() - 1)));
                    }
                }
                varval = variablesHandler.compileVarsWithParams(colData.getSettings().getValue(), paramVals);

                if (varval.isEmpty()) {
                    varval = colData.getSettings().getDefaultValue();
                }
            }
            rowValues.put("col" + (colData.getOrder()-1), varval);
        }
        return rowValues;
    }

	public Logger getLogger() {
		return extraLog;
	}

	/**
	 * execute replaces this logger with the one from GenParams, so a logger set here only serves
	 * calls made before execute.
	 */
	public void setLogger(ch.qos.logback.classic.Logger _logger) {
		this.extraLog = _logger;
	}
}

/*
 * Keeps the suite's local storage as in-memory Tablesaw tables in a map keyed by table name.
 * CreateTableWithDataType builds a table from column definitions, turning TIMESTAMP into an
 * instant column and every other or missing type into a string column, and AddColumn inserts more
 * columns the same way. executeBatch then appends events column by column from name-to-value maps,
 * and exportDB2CSV writes a table to disk. dropIfExistDB, dropListOfTables, dropTable and close
 * empty tables rather than removing them from the map. All methods share the one map built in the
 * constructor.
 */
package com.draradex.noms.inmemdb;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import tech.tablesaw.api.ColumnType;
import tech.tablesaw.api.Table;
import tech.tablesaw.columns.Column;

@Data
@Slf4j
public class TablesawDB extends SuiteLocalStorage {

    /**
     * Keys are case-sensitive table names; entries are added by CreateTableWithDataType and
     * dropIfExistDB and are never removed by this class.
     */
    private Map<String, Table> tablesMap = null;

    protected TablesawDB() throws Exception {
        // Construction throws unless SuiteLocalStorage.isInstanceNull() returns true, so a
        // TablesawDB can only be built while that check passes.
        if (!SuiteLocalStorage.isInstanceNull()) {
            throw new Exception("Cannot initiate Tables Map class. Use SuiteLocalStorage class!");
        }

        tablesMap = new HashMap<String, Table>();
        log.info("Initializaed a new tables map.");
    }

    /**
     * Clear all tables.
     *
     * @throws java.lang.Exception
     */
    @Override
    public void close() throws Exception {
        // Only rows are removed: each table keeps its columns and stays in the map, so later
        // batches can append into it again.
        for (Map.Entry<String, Table> entry : tablesMap.entrySet()) {
            entry.getValue().clear();
        }

        log.info("Clear all tablesaw tables.");
    }

    /**
     * Create Table with Column definitions
     *
     * @param tableName
     * @param columns
     */
    @Override
    public void CreateTableWithDataType(String tableName, List<InMemoryColumn> columns) throws SQLException {
        // An empty column list is rejected with SQLException; a tableName that already exists is
        // replaced by the new, empty table.
        if (!columns.isEmpty()) {

            Table table = Table.create(tableName);

            for (InMemoryColumn column : columns) {

                ColumnType c;
                // The null check must come before the switch because switching on a null enum
                // throws NullPointerException.
                if (column.getDatatype() == null) {
                    c = ColumnType.STRING;
                } else {
                    switch (column.getDatatype()) {
                        case TIMESTAMP:
                            c = ColumnType.INSTANT;
                            break;
                        default:
                            c = ColumnType.STRING;
                    }
                }
                Column newColumn = c.create(column.getName());
                table.addColumns(newColumn);
            }
            getTablesMap().put(tableName, table);
            log.debug("Table " + tableName + " is created!");
        } else {
            throw new SQLException("You should add columns!");
        }
    }

    /**
     * Add new Column to Table
     *
     * @param afterIndex - Index of the column to insert after
     * @param column - Column definition
     * @param tableName - Name of table
     * @throws SQLException
     */
    @Override
    public void AddColumn(int afterIndex, InMemoryColumn column, String tableName) throws SQLException {

        Table table = getTablesMap().get(tableName);

        ColumnType c;
        if (column.getDatatype() == FieldDataType.TIMESTAMP) {
            c = ColumnType.INSTANT;
        } else {
            c = ColumnType.STRING;
        }
        Column newColumn = c.create(column.getName());
        // The insert position is one past afterIndex: with columns [id, name], afterIndex 0 puts
        // the new column at index 1, giving [id, new, name]. The table must already be in the map.
        table.insertColumn(afterIndex + 1, newColumn);

    }

    /**
     * Run batch of events into table
     *
     * @param valuesList
     * @throws java.sql.SQLException
     */
    @Override
    public void executeBatch(List<Map<String, String>> valuesList, String tableName) throws SQLException {

        try {

            Table table = getTablesMap().get(tableName);

            // Each map is one event: every entry appends its value to the column named by its key,
            // and appendCell parses the text into that column's type. A column left out of a map
            // gets no cell for that event.
            for (Map<String, String> values : valuesList) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    Column column = table.column(entry.getKey());
                    column.appendCell(entry.getValue());
                }
            }

        } catch (Exception e) {
            // Any failure, such as an unknown table or column name or a value the column cannot
            // parse, is logged and rethrown as SQLException with the original exception as its
            // cause.
            log.error("Error in execute batch. " + e.getMessage());
            throw new SQLException("Error in execute batch. " + e.getMessage(), e);
        }

    }

    @Override
    public SuiteResultSet runQuery(String querySQL) throws Exception {


        return null;
    }

    /**
     * Clears the table if it exists, otherwise creates an empty one
     *
     * @param TableName
     * @throws java.sql.SQLException
     */
    @Override
    public void dropIfExistDB(String TableName) throws SQLException {
        try {
            Table table = getTablesMap().get(TableName);
            // An existing table is emptied in place, while a missing one is registered as a table
            // with no columns. Exceptions are logged here and not rethrown to the caller.
            if (table != null) {
                log.debug("Clear table " + TableName);
                table.clear();
            } else {
                log.debug("Create table " + TableName);
                getTablesMap().put(TableName, Table.create(TableName));
            }
        } catch (Exception e) {
            log.error("Exception Message " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void dropDBandClose(String TableName) throws SQLException {
    }

    @Override
    public void dropListOfTables(ArrayList<String> tables) throws Exception {
        log.info("Deleting all table:");
        // Names with no table are skipped silently; found tables are emptied but stay in the map.
        for (String TableName : tables) {
            Table table = getTablesMap().get(TableName);
            if (table != null) {
                table.clear();
            }
        }
    }

    @Override
    public void dropAll() throws Exception {
    }

    @Override
    public void dropTable(String tableName) throws Exception {
        try {
            // A missing table only logs a warning, and exceptions are logged rather than rethrown.
            Table table = getTablesMap().get(tableName);
            if (table != null) {
                table.clear();
            } else {
                log.warn(tableName + " was not found while trying to cleanup! {}");
            }
            log.info("DB Table " + tableName + " dropped.");
        } catch (Exception e) {
            log.error("Error while trying to cleanup table " + tableName + "! {}", e.getMessage());
        }
    }

    /* *********************** */
    /* *** PRIVATE METHODS *** */
    /* *********************** */
    /**
     * Query stub, always returns null
     *
     * @param query
     * @return null
     * @throws java.sql.SQLException
     */
    private ResultSet query(String query) throws SQLException {

        return null;
    }

    /**
     * *
     * A join function that handles NULL values
     *
     * @param strList - List of strings to combine
     * @return Joined string
     */
    private String stringJoinNull(List<String> strList) {

        String result = "";
        String tempStr = "";
        if (strList != null && strList.size() > 0) {
            result = strList.get(0);
            if (result == null) {
                result = "NULL";
            }
        }

        for (int i = 1; i < strList.size(); i++) {
            tempStr = strList.get(i);
            if (tempStr == null) {
                result = result + ",NULL";
            } else {
                result = result + "," + tempStr;
            }
        }

        return result;
    }

    /**
     * Extract values from map into a list of quoted strings
     *
     * @param values
     * @return
     */
    private List<String> getValuesString(Map<String, String> values) {
        List<String> arr = new ArrayList<String>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                arr.add(null);
            } else {
                arr.add("'" + entry.getValue() + "'");
            }
        }

        return arr;
    }

    /**
     * Export DB's table to CSV
     *
     * @param csvPath
     * @param tableName
     * @throws java.io.IOException
     */
    @Override
    public void exportDB2CSV(String csvPath, String tableName) throws IOException {

        Table table = getTablesMap().get(tableName);

        // No file is written when the table name is unknown; for a known table Tablesaw writes its
        // header and rows to csvPath.
        if (table != null) {
            table.write().csv(csvPath);
        }

        log.debug("Exporting Tablesaw to: " + csvPath);
    }

}

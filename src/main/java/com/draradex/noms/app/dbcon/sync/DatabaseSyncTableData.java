package com.draradex.noms.app.dbcon.sync;

import com.google.common.collect.Multimap;
import com.draradex.core.helpers.TextHelper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import models.system.db.DBSchema;
import models.system.db.DBSchemaTable;
import models.system.db.DBSchemaTableField;
import models.system.db.tbldata.DBSchemaTableForeignKey;
import models.system.db.tbldata.DBSchemaTableIndex;
import models.system.db.tbldata.DBSchemaTableIndexColumn;
import models.system.db.tbldata.DBSchemaTableIndexColumnOrder;
import models.system.db.tbldata.DBSchemaTableIndexType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Copies one table's columns, indexes and foreign keys from JDBC metadata into the stored schema
 * model, and deletes stored fields not matched in the run.
 */
public class DatabaseSyncTableData {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(DatabaseSyncTableData.class);

    private final DBSchema schema;
    private final String schemaPattern;
    private final DBSchemaTable table;
    /**
     * Stays empty until initIndexes runs, and fillTableData saves whatever is here. Indexes are
     * therefore only stored when sycTableFields ran first with includeIndexes.
     */
    private Collection<DBSchemaTableIndex> indexes = new ArrayList<>();
    private final boolean updateCompany;
    private final org.slf4j.Logger logger;

    public DatabaseSyncTableData(@NotNull org.slf4j.Logger logger,
                                 DBSchema schema,
                                 String schemaPattern,
                                 DBSchemaTable table,
                                 boolean updateCompany) {

        this.schema = schema;
        this.schemaPattern = schemaPattern;
        this.table = table;

        this.updateCompany = updateCompany;
        this.logger = logger;
    }

    /**
     * The catalog of the metadata calls: the schema's name, or none when the connection's schemas
     * are JDBC schemas (then the schema goes in the schema pattern).
     */
    private String catalog() {
        return DatabaseTablesSync.listsSchemas(schema.getDb()) ? null : schema.getName();
    }

    /**
     * The table's name within its own schema: a table stored as "schema.table" drops the prefix.
     */
    private String sourceTable() {
        return schemaPattern == null ? table.getTbl() : StringUtils.removeStart(table.getTbl(), schemaPattern + ".");
    }

    private ResultSet getTableIndexes(@NotNull Connection connection, String schema, String schemaPattern, String table) throws SQLException {
        DatabaseMetaData metadata = connection.getMetaData();
        // With unique=false all indexes are returned, not only unique ones; approximate=false asks
        // for exact values.
        return metadata.getIndexInfo(schema, schemaPattern, table, false, false);
    }

    /**
     * Metadata returns one row per index column; rows are grouped by INDEX_NAME. A row that fails
     * is logged and skipped, and the other rows still count.
     */
    private void initIndexes(Connection connection) throws SQLException {

        TextHelper.startTime();
        HashMap<String, DBSchemaTableIndex> indexes = new HashMap<>();

        try (
                ResultSet rs = getTableIndexes(connection, catalog(), schemaPattern, sourceTable())
        ) {
            if (rs != null) {
                while (rs.next()) {
                    try {

                        boolean checkIndex = true;
                        String columnName = rs.getString("COLUMN_NAME");
                        if (columnName != null) {
                            // With updateCompany, columns in the ignored list are left out of
                            // indexes, as they are left out of the fields.
                            if (updateCompany && DatabaseTablesSync.ignoredFieldsList.contains(columnName)) {
                                checkIndex = false;
                            }
                        }

                        if (checkIndex) {
                            String indexName = rs.getString("INDEX_NAME");
                            if (indexName != null) {

                                DBSchemaTableIndex newIndex;

                                if (indexes.containsKey(indexName)) {
                                    newIndex = indexes.get(indexName);
                                } else {
                                    newIndex = new DBSchemaTableIndex(indexName);
                                }

                                // An index named exactly "PRIMARY" counts as the primary key. Any
                                // other index is UNIQUE when NON_UNIQUE is 0 and INDEX otherwise.
                                if (indexName.equals("PRIMARY")) {
                                    newIndex.setType(DBSchemaTableIndexType.PRIMARY);
                                } else {
                                    try {
                                        if (!rs.getBoolean("NON_UNIQUE")) {
                                            newIndex.setType(DBSchemaTableIndexType.UNIQUE);
                                        } else {
                                            newIndex.setType(DBSchemaTableIndexType.INDEX);
                                        }
                                    } catch (Exception e) {
                                        newIndex.setType(DBSchemaTableIndexType.INDEX);
                                    }
                                }

                                DBSchemaTableIndexColumn newColumn = new DBSchemaTableIndexColumn(columnName);
                                newColumn.setPosition(rs.getInt("ORDINAL_POSITION"));

                                String order = rs.getString("ASC_OR_DESC");
                                if (order != null) {
                                    // "A" means ascending and any other non-null value is DESC. A
                                    // null value leaves the column's order unset.
                                    newColumn.setOrder(
                                            rs.getString("ASC_OR_DESC").equals("A") ?
                                                    DBSchemaTableIndexColumnOrder.ASC :
                                                    DBSchemaTableIndexColumnOrder.DESC
                                    );
                                }

                                newIndex.getColumns().add(newColumn);
                                indexes.put(indexName, newIndex);
                            }
                        }

                    } catch (Exception e) {
                        logger.error("Failed while getting index for table: " + table.getTbl(), e);
                    }
                }
            }
        }

        // HashMap values come back in no fixed order.
        this.indexes = indexes.values();

    }

    /**
     * Returns the type of the first index met that contains the column, or NONE. A column in
     * several indexes gets whichever one iteration reaches first.
     */
    private DBSchemaTableIndexType getFieldIndexType(String fieldName) {
        for (DBSchemaTableIndex index : this.indexes) {
            for (DBSchemaTableIndexColumn columns : index.getColumns()) {
                if (columns.getName().equals(fieldName)) {
                    return index.getType();
                }
            }
        }
        return DBSchemaTableIndexType.NONE;
    }

    /**
     * Saves a field for each column listed under tableName and returns how many were saved. It
     * then deletes stored fields that were not touched. An index failure only logs a warning,
     * leaving every field typed NONE. A failing field is rethrown, and the deletion pass is then
     * skipped.
     */
    public int sycTableFields(Connection connection,
                              String tableName,
                              Multimap<String, DatabaseTablesSync.TableColumnData> tablesColumns,
                              boolean includeIndexes) {

        int total_fields = 0;
        String tableWithoutCompany = null;

        if (this.updateCompany) {
            try {
                // If parsing fails, tableWithoutCompany stays null. Existing fields then get the
                // table's own name.
                tableWithoutCompany = TextHelper.parseTableWithoutCompanyFromTableName(tableName);
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }

        if (includeIndexes) {
            try {
                initIndexes(connection);
            } catch (Exception e) {
                logger.warn("Failed to sync indexes for table: {}, ignoring the indexes, Error: {}", tableName, e.getMessage());
            }
        }

        // Guava's Multimap.get returns an empty collection for an unknown key, so a table with no
        // column rows ends with all its stored fields deleted.
        Collection<DatabaseTablesSync.TableColumnData> columns = tablesColumns.get(tableName);
        for (DatabaseTablesSync.TableColumnData column : columns) {

            String fieldName = column.getColumnName();

            if (updateCompany && DatabaseTablesSync.ignoredFieldsList.contains(fieldName)) {
                logger.trace("- Ignored field: " + fieldName);
                continue;
            }

            try {

                DBSchemaTableIndexType fieldIndexType = getFieldIndexType(fieldName);

                DBSchemaTableField newField = table.getTableField(fieldName);
                if (newField == null) {

                    newField = new DBSchemaTableField(this.table, fieldName);
                    newField.setDataType(column.getDataType());

                    if (tableWithoutCompany != null) {
                        newField.setTbl(tableWithoutCompany);
                    }

                    newField.setDescription(column.getRemarks());
                    newField.getData().updateFrom(column, fieldIndexType);
                    newField.save();

                } else {

                    newField.setDataType(column.getDataType());

                    if (tableWithoutCompany != null) {
                        newField.setTbl(tableWithoutCompany);
                    } else {
                        newField.setTbl(this.table.getTbl());
                    }
                    // An existing description is replaced only by non-empty remarks, and never
                    // when updateCompany is set.
                    if (!StringUtils.isEmpty(column.getRemarks()) && !updateCompany) {
                        newField.setDescription(column.getRemarks());
                    }

                    newField.getData().updateFrom(column, fieldIndexType);
                    newField.update();

                }

                newField.touched = true;
                total_fields++;
            } catch (Exception e) {
                logger.error("Failed while adding field {} to table: {}", fieldName, tableName);
                throw e;
            }
        }

        // Every field not matched in this run is deleted. With updateCompany, stored fields in the
        // ignored list are among them.
        for (DBSchemaTableField checkFieldTouched : this.table.getFields()) {
            if (!checkFieldTouched.touched) {
                logger.info("Field {} wasn't touched removing it now ...", checkFieldTouched.getField());
                checkFieldTouched.delete();
            }
        }

        return total_fields;
    }

    /**
     * Stores the indexes from the last initIndexes and freshly read foreign keys, then saves the
     * table. The slow check comes after the save, so the table is already persisted when
     * DBSyncSlowException is thrown.
     */
    public DBSchemaTable fillTableData(@NotNull Connection connection) throws SQLException, DBSyncSlowException {
        long startTime = TextHelper.startTime();

        this.table.getData().setIndexes(this.indexes);
        this.table.getData().setForeignKeys(getForeignKeys(connection));

        this.table.save();

        if (TextHelper.endTimeMillis(startTime) > 50) {
            logger.warn("We detect a slow in getting table indexes/foreign keys we slow the process, time took: {}",
                    TextHelper.endTime(startTime));
            throw new DBSyncSlowException();
        }

        return this.table;
    }

    @NotNull
    private Collection<DBSchemaTableForeignKey> getForeignKeys(@NotNull Connection connection) throws SQLException {
        HashMap<String, DBSchemaTableForeignKey> foreignKeys = new HashMap<>();
        DatabaseMetaData metadata = connection.getMetaData();

        try (ResultSet rs = metadata.getImportedKeys(catalog(), schemaPattern, sourceTable())) {

            while (rs.next()) {
                try {
                    String foreignKeyName = rs.getString("FK_NAME");
                    // Unnamed foreign keys are kept apart by their columns and referenced table.
                    String foreignKeyKey = foreignKeyName != null ? foreignKeyName :
                            "\u0000" + rs.getString("FKCOLUMN_NAME") + "\u0000" + rs.getString("PKTABLE_NAME")
                                    + "\u0000" + rs.getString("PKCOLUMN_NAME");
                    if (!foreignKeys.containsKey(foreignKeyKey)) {
                        final DBSchemaTableForeignKey foreignKey = new DBSchemaTableForeignKey(foreignKeyName);
                        foreignKey.setColumn(rs.getString("FKCOLUMN_NAME"));
                        foreignKey.setRefTable(rs.getString("PKTABLE_NAME"));
                        foreignKey.setRefColumn(rs.getString("PKCOLUMN_NAME"));
                        foreignKey.setType(rs.getString("PK_NAME"));
                        foreignKeys.put(foreignKeyKey, foreignKey);
                    }
                } catch (Exception e) {
                    logger.error("Failed while getting foreign keys for table: " + table.getTbl(), e);
                }
            }
        }

        return foreignKeys.values();
    }

}

/*
 * Copies table and field descriptions from an external data dictionary into the stored schema
 * model. The constructor reads the prefix and the two SQL queries from the conf directory's
 * dd-sync/m3.json. start() then runs two passes in order, tables first and fields second. Before
 * each pass it records a progress message and percentage on the schema, saves it, and checks
 * whether the sync job was canceled. Each pass opens its own connection, runs its configured
 * query, and prepends the optional schema prefix to the table name in column 1. It then updates
 * the description on the matching stored table or field, and rows with no match are skipped.
 */
package com.draradex.noms.app.dbcon.sync.m3;

import com.google.common.base.Strings;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.dbcon.DBConnectionExecutor;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;

import models.system.InputServerSystemTypes;
import models.system.db.DBSchema;
import models.system.db.DBSchemaTable;
import models.system.db.DBSchemaTableField;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import play.libs.Json;

public class M3DataDictionary {

  private final Logger logger;
  private final DBConnectionExecutor dbConnectionExecutor;
  private final DBSchema schema;
  /**
   * Loaded once in the constructor and read by both passes and by tablePrefix().
   */
  private final M3SyncConfig configs;

  public M3DataDictionary(
      Logger _logger,
      DBConnectionExecutor dbConnectionExecutor,
      @NotNull DBSchema schema
  ) throws IOException {
    this.logger = _logger;
    this.dbConnectionExecutor = dbConnectionExecutor;
    this.schema = schema;

    final String filePath = FileHelper.combine(
        FileHelper.getConfDir(),
        "dd-sync/m3.json");

    // Jackson returns null when the file's JSON is the literal null, and the check below turns
    // that case into an error.
    configs = Json.mapper().readValue(
        FileHelper.FileBufferReaderUTF8(filePath),
        M3SyncConfig.class
    );

    if (configs == null) {
      throw new RuntimeException("could not find config file: " + filePath);
    }
  }

  public void start() throws Exception {
    long startTime = TextHelper.startTime();
    InputServerSystemTypes systemType = schema.getSystemType();
    logger.info(
        "DatabaseTablesSync - DB Schema {}  Syncing Data Dictionary, System Type {} ...",
        schema.getName(), systemType
    );

    schema.getData().setLastMessage("Syncing Data Dictionary for tables ...");
    // Progress reaches 35 before the table pass and 60 before the field pass, and save() persists
    // it before the cancellation check.
    schema.getData().setCompleted(35);
    schema.save();
    DatabaseTablesSync.checkIfCanceledSyncJob(schema);

    this.fillTablesDescriptions();

    schema.getData().setLastMessage("Syncing Data Dictionary for fields ...");
    schema.getData().setCompleted(60);
    schema.save();
    DatabaseTablesSync.checkIfCanceledSyncJob(schema);
    this.fillFieldsDescriptions();

    logger.info(
        "DatabaseTablesSync - DB Schema {} Finished Syncing Data Dictionary now. "
        + "(Took: {})",
        schema.getName(),
        TextHelper.endTime(startTime)
    );
  }

  /**
   * A null or empty prefix yields "", so table names are used as returned by the query; otherwise
   * prefix "X" and name "T" become "X.T".
   */
  @NotNull
  private String tablePrefix() {
    if (Strings.isNullOrEmpty(configs.getSchemaTablePrefix())) {
      return "";
    }
    return configs.getSchemaTablePrefix() + ".";
  }

  /**
   * The tables query must return the table name in column 1 and the description in column 2. Any
   * exception from the query, lookup or update ends this pass and propagates out of start().
   */
  private void fillTablesDescriptions() throws Exception {
    long startTime = TextHelper.startTime();
    int totalTables = 0;

    try (
        Connection connection = dbConnectionExecutor.getConnection()) {
      String sql = configs.getTablesQuery();

      try (ResultSet resultSet = dbConnectionExecutor
          .runQuery(connection, sql, logger)) {
        logger.info("Executed {}, completed.", sql);

        String tablePrefix = this.tablePrefix();
        logger.info("Table prefix {}", tablePrefix);

        while (resultSet.next()) {
          // The prefixed name must match how tables are stored in the schema, or getByName finds
          // nothing and the row is silently skipped.
          String tableName = tablePrefix + resultSet.getString(1);
          String tableDescription = resultSet.getString(2);

          DBSchemaTable tableRow = DBSchemaTable.getByName(schema, tableName);
          if (tableRow != null) {
            tableRow.setDescription(tableDescription);
            tableRow.update();

            logger.trace(
                "Updating Schema: {}, Table: {}, Description: {}",
                schema.getName(), tableRow.getTbl(), tableDescription
            );
            // Counts only tables that were found and updated, not every row the query returned.
            totalTables++;
          }
        }
      }
    } finally {
      // Runs in finally, so the count and time are logged even when the pass fails partway
      // through.
      logger.info(
          "fillTablesDescriptions - Finished total tables: {}. (Took: {})",
          totalTables,
          TextHelper.endTime(startTime)
      );
    }
  }

  /**
   * The fields query must return the table name, field name and description in columns 1 to 3.
   */
  private void fillFieldsDescriptions() throws Exception {
    long startTime = TextHelper.startTime();
    int totalFields = 0;

    try (
        Connection connection = dbConnectionExecutor.getConnection()) {
      String sql = configs.getFieldsQuery();

      try (ResultSet resultSet = dbConnectionExecutor
          .runQuery(connection, sql, logger)) {
        logger.info("Executed {}, completed.", sql);

        String tablePrefix = this.tablePrefix();
        logger.info("Table prefix {}", tablePrefix);

        while (resultSet.next()) {
          String tableName = tablePrefix + resultSet.getString(1);
          String fieldName = resultSet.getString(2);
          String fieldDescription = resultSet.getString(3);

          // Each row has its own try, so a failing lookup or update is logged and the loop moves
          // on to the next row.
          try {
            DBSchemaTableField fieldRow = DBSchemaTableField
                .getTableField(schema, tableName, fieldName);
            if (fieldRow != null) {
              fieldRow.setDescription(fieldDescription);
              fieldRow.update();

              logger.trace(
                  "Updating Schema: {}, Table: {}, Field: {}, Description: {}",
                  schema.getName(), fieldRow.getTbl(), fieldRow.getField(), fieldDescription
              );
              totalFields++;
            } else {
              logger.warn(
                  "Error while adding Table: {}, Field {}, Error: Field is missing in DB.",
                  tableName, fieldName
              );
            }
          } catch (Exception e) {
            logger.error(
                "Error while adding Table: {}, Field {}, Error: {}",
                tableName, fieldName, e.getMessage()
            );
          }
        }
      }
    } finally {
      logger.info(
          "fillTablesDescriptions - Finished total fields: {}. (Took: {})",
          totalFields,
          TextHelper.endTime(startTime)
      );
    }
  }
}

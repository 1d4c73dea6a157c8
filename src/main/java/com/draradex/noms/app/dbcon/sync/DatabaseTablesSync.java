/*
 * Reads table and column metadata from an external database over JDBC and stores it as schema,
 * table and company records in the system database. Each instance is a Runnable handed to one
 * shared static pool, and run picks the work by sync type: refreshing a connection's schema list
 * and server capabilities (syncSchemas), or walking one schema's tables and fields (syncSchema).
 * The table walk first loads every column of the schema into a multimap keyed by stored table
 * name. It then iterates the tables, commits in batches, updates the schema's progress percentage
 * and checks the pool's cancel flag for the schema id after each row. Outcome, failure or
 * cancellation is written back to the DBSchema record, and cleanUp resets schemas still flagged as
 * syncing.
 */
package com.draradex.noms.app.dbcon.sync;

import akka.japi.Pair;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.dbcon.DBConnectionDialectMapping;
import com.draradex.noms.app.dbcon.DBConnectionExecutor;
import com.draradex.noms.app.dbcon.DBConnectionLoader;
import com.draradex.noms.app.dbcon.sync.baanln.DataDictionary;
import com.draradex.noms.app.dbcon.sync.m3.M3DataDictionary;
import com.draradex.noms.inmemdb.FieldDataType;

import io.ebean.DB;
import io.ebean.Transaction;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.Getter;
import lombok.ToString;

import models.system.InputServerSystemTypes;
import models.system.db.DBConnection;
import models.system.db.DBConnectionData;
import models.system.db.DBConnectionDriver;
import models.system.db.DBConnectionType;
import models.system.db.DBSchema;
import models.system.db.DBSchemaDataCompany;
import models.system.db.DBSchemaTable;
import models.system.db.tbldata.DBSchemaTableData;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.tablesaw.api.Table;

/**
 * Extracts tables and fields data from input system and save it to system
 * database.
 *
 */
public class DatabaseTablesSync implements Runnable, Closeable {

  private final static Logger log = LoggerFactory.getLogger(DatabaseTablesSync.class);
  /**
   * Shared by every instance: runSyncSchema submits jobs to it, isRunning queries it, and
   * syncSchema reads and clears its per-schema cancel flags.
   */
  public static ThreadSyncPool tpe = new ThreadSyncPool(new LinkedBlockingQueue<Runnable>());

  /**
   * Field names are listed in both upper- and lower-case spellings, and the values are exposed as
   * a fixed-size list view over this array.
   */
  private final static String[] ignoredFields = {
    "T$REFCNTD", "T$REFCNTU", "t_Refcntd", "t_Refcntu",
    "hash1", "hash2", "hash3", "hash4", "hash5",
    "hash6", "hash7", "hash8", "hash9"
  };
  public static List<String> ignoredFieldsList = Arrays.asList(ignoredFields);

  private final DBConnectionLoader dbLoader;
  private final DBConnection db;
  private final DBSchema schema;
  private final String companyCode;
  private final DatabaseSyncType type;
  /**
   * Per-connection logger used by the sync work; run's own catch still logs through the class-wide
   * log.
   */
  private final Logger logger;

  public DatabaseTablesSync(DBConnectionLoader dbLoader, @NotNull DBConnection db,
          DBSchema schema, DatabaseSyncType type, String companyCode) {
    this.dbLoader = dbLoader;
    this.db = db;
    this.schema = schema;
    this.type = type;
    this.companyCode = companyCode;

    // Prefers the connection's own logger so sync messages follow that connection, and falls back
    // to the class logger when it has none.
    if (db.logger() != null) {
      logger = db.logger();
    } else {
      logger = log;
    }

  }

  /**
   * Builds a TABLES job for one schema, optionally limited to one company code, and hands it to
   * the pool, which may refuse it with JobRunningException.
   */
  public static void runSyncSchema(DBConnectionLoader dbLoader, DBConnection db, DBSchema schema, String syncCompany) throws JobRunningException {
    tpe.executeWithCheck(new DatabaseTablesSync(dbLoader, db, schema, DatabaseSyncType.TABLES, syncCompany));
  }

  public static boolean isRunning(DBConnectionLoader dbLoader, DBConnection db, DBSchema schema) {
    // The STATUS instance only serves as a lookup key; equals compares connection ids alone, so
    // schema and company play no part in the match.
    return tpe.isRunning(new DatabaseTablesSync(dbLoader, db, schema, DatabaseSyncType.STATUS, null));
  }

  @Override
  public void close() {
  }

  @Override
  public void run() {
    try {
      // A STATUS instance does nothing when run, and a SCHEMAS job discards the list syncSchemas
      // returns.
      if (type.equals(DatabaseSyncType.STATUS)) {
        // status instances are only used to check the running state
      } else if (type.equals(DatabaseSyncType.TABLES)) {
        syncSchema(schema);
      } else if (type.equals(DatabaseSyncType.SCHEMAS)) {
        syncSchemas();
      }

      close();
    } catch (Exception e) {
      // syncSchema catches its own Throwables and records them on the schema, so this mostly
      // catches failures from the schema-list sync.
      log.error("Failed while running sync job", e);
    }
  }

  /**
   * Returns a result set whose first column is the schema or catalog name: Oracle lists
   * non-Oracle-maintained users from ALL_USERS, other connections use getSchemas or getCatalogs as
   * chosen by schemasOrCatalog.
   */
  private ResultSet getSchemasOrCatalogs(DBConnectionExecutor dbConnectionExecutor, @NotNull Connection connection, boolean oracle, boolean schemasOrCatalog) throws SQLException {
    DatabaseMetaData md = connection.getMetaData();
    if (oracle) {
      try {
        return dbConnectionExecutor
                .runQuery(connection,
                        "SELECT * FROM ALL_USERS where ORACLE_MAINTAINED='N' ORDER BY USERNAME",
                        logger);
      } catch (Throwable e) {
        // Any Throwable from the Oracle query, not only SQLException, drops back to the standard
        // JDBC schema list.
        logger.warn("Failed to get schemas on oracle falling back to md.getSchemas(), Error: {}", e.getMessage());
        return md.getSchemas();
      }
    } else if (schemasOrCatalog) {
      return md.getSchemas();
    } else {
      return md.getCatalogs();
    }
  }

  @NotNull
  private List<DBSchema> syncSchemas() throws SQLException, ExecutionException, IOException {
    final List<String> foundSchemasNames = new ArrayList<>();
    final List<DBSchema> schemas = new ArrayList<>();
    logger.info("DatabaseTablesSync - DB " + db.getName() + " Syncing schema list ...");

    DBConnectionExecutor dbConnectionExecutor = new DBConnectionExecutor(dbLoader, db, null, logger);
    try (Connection connection = dbConnectionExecutor.getConnection()) {
      //
      //-- FETCH VERSION AND DB TYPE INFO
      DatabaseMetaData metaData = connection.getMetaData();
      if (metaData != null) {
        DBConnectionData data = db.getData();
        data.setServerName(metaData.getDatabaseProductName());
        data.setServerVersion(metaData.getDatabaseProductVersion());
        data.setMajorVersion(metaData.getDatabaseMajorVersion());
        data.setMinorVersion(metaData.getDatabaseMinorVersion());

        // Infor connections skip capability probing entirely; only offset support is switched off
        // and the dialect is left as stored.
        if (db.getType().equals(DBConnectionType.Infor)) {
          data.setSupportsOffsetResults(false);
        } else {
          // Any failure here is only logged, so settings already written stay and later ones keep
          // their old values; product name and versions are set before this block either way.
          try {
            data.setSupportsColumnAliasing(metaData.supportsColumnAliasing());
            data.setSupportsOuterJoins(metaData.supportsOuterJoins());
            data.setSupportsFullOuterJoins(metaData.supportsFullOuterJoins());
            data.setSupportsGroupBy(metaData.supportsGroupBy());
            data.setSupportsUnion(metaData.supportsUnion());

            data.setMaxColumnsInGroupBy(metaData.getMaxColumnsInGroupBy());
            data.setMaxColumnsInSelect(metaData.getMaxColumnsInSelect());
            data.setMaxCharLiteralLength(metaData.getMaxCharLiteralLength());

            //..connection Dialect
            if (data.getDialect() == null) {
              // The dialect is derived only when none is stored, so a dialect already set on the
              // connection survives every resync.
              data.setDialect(
                      DBConnectionDialectMapping.getConnectionDialect(
                              db.getType(),
                              data.getServerVersion(),
                              data.getMajorVersion(),
                              data.getMinorVersion()
                      )
              );
            }

            // The driver returns comma-separated names; an empty string yields a one-element list
            // holding an empty string.
            data.setNumericFunctions(Arrays.asList(metaData.getNumericFunctions().split(",")));
            data.setStringFunctions(Arrays.asList(metaData.getStringFunctions().split(",")));
            data.setTimeDateFunctions(Arrays.asList(metaData.getTimeDateFunctions().split(",")));
            data.setSystemFunctions(Arrays.asList(metaData.getSystemFunctions().split(",")));
          } catch (Exception e) {
            logger.error("Failed while fetching db settings", e);
          }
        }
        logger.info("DB Server {} {}, Major/Minor Version: '{}', Type: {}, '{}', Dialect: {}",
                data.getServerName(),
                data.getServerVersion(),
                metaData.getDatabaseMajorVersion(),
                metaData.getDatabaseMinorVersion(),
                db.getType(),
                data.getDialect()
        );
        logger.info("JDBC Driver {} {}, Driver Type: {}",
                metaData.getDriverName(),
                metaData.getDriverVersion(),
                db.getDriver()
        );
      } else {
        logger.warn("Failed to fetch metadata from the server.");
      }

      boolean schemasOrCatalog = listsSchemas(db);
      try (
              ResultSet resultSet = getSchemasOrCatalogs(dbConnectionExecutor, connection, db.isOracle(), schemasOrCatalog)) {
        while (resultSet.next()) {
          // Column 1 is USERNAME for the Oracle query, TABLE_SCHEM for getSchemas and TABLE_CAT
          // for getCatalogs.
          String schemaName = resultSet.getString(1);
          if (!schemaName.isEmpty()) {
            foundSchemasNames.add(schemaName);

            // Resolution order: an active schema of that name, else a soft-deleted one that is
            // revived, else a new one that inherits the connection's ACL.
            DBSchema newSchema = DBSchema.getByName(db, schemaName);
            if (newSchema == null) {
              //-- check if schema was deleted;
              newSchema = DBSchema.getByNameDeleted(db, schemaName);
              if (newSchema != null) {
                //..re-add 
                newSchema.setDeleted(false);
                newSchema.update();
                logger.info("DB " + db.getName() + " Re-added schema: " + newSchema.getName() + " was deleted before.");
              } else {
                newSchema = new DBSchema(db, schemaName);
                newSchema.setAcl(db.getAcl());
                newSchema.save();
                logger.info("DB " + db.getName() + " Creating new schema: " + newSchema.getName());
              }

            }
            schemas.add(newSchema);
          }
        }
      }

      if (db.isOracle() && logger.isDebugEnabled()) {
        // Repeats the schema query only to print it as a table at debug level; it does not change
        // foundSchemasNames.
        try (ResultSet resultSet = getSchemasOrCatalogs(dbConnectionExecutor, connection, db.isOracle(), true)) {
          logger.debug("Schemas:\n{}", Table.read().db(resultSet).print());
        }
      }

      //---- Do not remove schemas from the system, just mark them as deleted!
      if (!foundSchemasNames.isEmpty()) {
        // Marking all schemas found in the System but not in JDBC as deleted;
        for (DBSchema schemaLoop : db.getSchemas()) {
          // Deletion is soft: only schemas still active and absent from the server's list are
          // flagged, and a later sync can revive them through getByNameDeleted.
          if (!schemaLoop.isDeleted()) {
            if (!foundSchemasNames.contains(schemaLoop.getName())) {
              //.. isnt in connection list, mark it as deleted
              schemaLoop.setDeleted(true);
              schemaLoop.save();
              logger.info("DB " + db.getName() + " " + schemaLoop.getName() + ", was deleted.");
            }
          }
        }
      } else {
        //-- check if Default Schema is missing// if so create it;
        if (db.getSchemas().size() == 0) {
          // No names came back from the server: a "Default" schema is created only when the
          // connection has no schema at all, otherwise the first stored schema is used.
          DBSchema newSchema = new DBSchema(db, "Default");
          newSchema.setAcl(db.getAcl());
          newSchema.save();
          logger.info("DB " + db.getName() + " Creating new schema: " + newSchema.getName());
          schemas.add(newSchema);
        } else {
          //..use default schema!
          schemas.add(db.getSchemas().get(0));
        }

      }

      //.. update last sync date
      db.getData().setLastSync(new Timestamp(System.currentTimeMillis()));
      // The save also stores the new last-sync time, and it runs even when no schemas were found.
      db.save();

      logger.info("DB " + db.getName() + " Syncing schema list Finished.");

      return schemas;
    }

  }

  /**
   * Merges the companies reported by DataDictionary for this schema's system type into the
   * schema's company list, then updates the schema.
   */
  public static void synCompanies(DBConnectionLoader dbLoader, @NotNull DBConnection db, @NotNull DBSchema schema) throws IOException, SQLException, ExecutionException, InterruptedException {

    DataDictionary dd;
    Logger dbLogger = db.logger();
    dd = new DataDictionary(dbLogger);

    //..Sync Companies List
    DBConnectionExecutor externalConnection = new DBConnectionExecutor(dbLoader, db, null, dbLogger);
    try (Connection connection = externalConnection.getConnection()) {
      ArrayList<Pair<String, String>> schemaCompanies = dd.getBaanCompanies(externalConnection, connection, db, schema.getSystemType());

      List<DBSchemaDataCompany> schemaDataCompanies = schema.getData().getCompanies() != null
              ? schema.getData().getCompanies()
              : new ArrayList<>();

      for (Pair<String, String> schemaCompany : schemaCompanies) {
        String _companyCode = schemaCompany.first();
        // Matching is by exact code: a company already stored keeps its description, new codes are
        // appended, and codes no longer reported are never removed.
        boolean found = schemaDataCompanies.stream().anyMatch(company -> company.getCode().equals(_companyCode));
        if (!found) {
          schemaDataCompanies.add(
                  new DBSchemaDataCompany(schemaCompany.first(), schemaCompany.second())
          );
        }
      }

      // Needed when the list was null and a new one was created above, so that the merged list
      // lands on the schema data.
      schema.getData().setCompanies(schemaDataCompanies);
      schema.update();
      dbLogger.info("Synced companies for schema {}, found {} companies",
              schema.getName(), schemaDataCompanies.size()
      );
    };
  }

  @NotNull
  private Multimap<String, TableColumnData> getTablesColumns(@NotNull Connection connection, String tablesFilter) throws SQLException {
    Multimap<String, TableColumnData> multimap = ArrayListMultimap.create();

    logger.info("Getting all available columns in the schema {}, Tables filter: '{}' ...", schema.getName(), (tablesFilter != null ? tablesFilter : ""));
    try (ResultSet tableResultSet = getDBTablesColumns(connection, schema.getName(), tablesFilter);) {
      while (tableResultSet.next()) {
        String tableName = storeTableName(tableResultSet.getString("TABLE_SCHEM"), tableResultSet.getString("TABLE_NAME"));
        TableColumnData columnData = new TableColumnData(tableResultSet);
        multimap.put(tableName, columnData);
      }
      logger.info("Finished getting {} columns, total: {}.", schema.getName(), multimap.size());
    }

    return multimap;
  }

  /**
   * Only objects of JDBC type TABLE are listed, so views and other types are not synced.
   */
  private ResultSet getDBTables(@NotNull Connection connection, String schema, String tablesFilter) throws SQLException {
    final String[] TYPES = {"TABLE"
    };
    DatabaseMetaData md = connection.getMetaData();
    JDBCTableFilter filter = new JDBCTableFilter(db, schema, tablesFilter);

    logger.info("Getting tables from JDBC, using: md.getTables({}, {}, {}, {})",
            filter.getTablesSchema(), filter.getSchemaPattern(), filter.getTablesFilter(), TYPES
    );

    // tablesFilter is a LIKE pattern or null for all tables; with company code "100" it is "%100"
    // and matches only table names ending in 100.
    return md.getTables(
            filter.getTablesSchema(), filter.getSchemaPattern(), filter.getTablesFilter(), TYPES
    );
  }

  private ResultSet getDBTablesColumns(@NotNull Connection connection, String schema, String tablesFilter) throws SQLException {
    DatabaseMetaData metadata = connection.getMetaData();
    JDBCTableFilter filter = new JDBCTableFilter(db, schema, tablesFilter);
    logger.info("Getting tables from JDBC, using: md.getColumns({}, {}, {}, null)",
            filter.getTablesSchema(), filter.getSchemaPattern(), filter.getTablesFilter()
    );
    // A null column pattern returns every column of the matched tables.
    return metadata.getColumns(filter.getTablesSchema(), filter.getSchemaPattern(), filter.getTablesFilter(), null);
  }

  /**
   * Syncs all tables and fields of one schema and records progress, result, failure or
   * cancellation on it; nothing is thrown to the caller.
   */
  private void syncSchema(@NotNull DBSchema schema) {

    long startTime = TextHelper.startTime();

    //---- -BASE SETTINGS FOR LOOP
    int total_tables = 0;
    int total_fields = 0;
    Instant lastUpdated = null;
    // Clears any cancel flag left from an earlier job, which would otherwise make the first cancel
    // check abort this one.
    tpe.removeCancelling(schema.getId());

    if (schema.getSystemType() == null) {
      // Null system types become MANUAL, and the save below stores that.
      schema.setSystemType(InputServerSystemTypes.MANUAL);
    }

    boolean isM3 = schema.getSystemType().equals(InputServerSystemTypes.INFOR_M3);
    boolean updateCompany = schema.showCompanies();

    // Progress tuning: a company sync commits every 500 tables and its progress stops rising once
    // it reaches 35%. A plain sync commits every 100 tables and can reach 100%, and M3 also stops
    // at 35%. The step shrinks by one per batch down to 1, so a plain sync shows 10, 19, 27, 34,
    // and a company sync shows 5, 9, 12, 14, 15, up to 35.
    int batchSize = updateCompany ? 500 : 100;
    int maxCompletedForTables = (!updateCompany && !isM3) ? 100 : 35;
    int incSize = updateCompany ? 5 : 10; // Update completed state size

    logger.info("DatabaseTablesSync - DB {}  Loading tables schema: {}, Update Company: {} ...",
            db.getName(), schema.getName(), updateCompany);
    // Progress counters and flags are reset and saved before any external work, so the stored
    // record shows a running sync from the start.
    schema.getData().setLastMessage("Syncing tables ...");
    schema.setSyncing(true);
    schema.getData().setSyncFailed(false);
    schema.getData().setTotalSyncTables(0);
    schema.getData().setTotalSyncFields(0);
    schema.getData().setCompleted(0);
    schema.save();

    Transaction transaction = null;
    try {
      dbLoader.closeByDb(db);
      DBConnectionExecutor externalConnection = new DBConnectionExecutor(dbLoader, db, schema, logger);
      // The timeout is set in seconds.
      externalConnection.setQueryTimeoutSeconds(10000);
      logger.info("Created DB Connection to: {} with query timeout seconds: {}", db.getName(), externalConnection.getQueryTimeoutSeconds());

      //-------- START GETTING TABLES
      String tablesFilter = (updateCompany && companyCode != null) ? "%" + companyCode : null;
      // Indexes and foreign keys are synced only for unfiltered runs on non-Infor drivers; the
      // flag can be switched off for the rest of the run below.
      boolean includeIndexes = (tablesFilter == null && !db.getDriver().getDb().equals(DBConnectionType.Infor));

      try (Connection connection = externalConnection.getConnection();) {
        /*
         ****** Adding tables to system db
         */
        logger.info("Getting tables with filter '{}' ...", tablesFilter);
        // The tables result set stays open while the columns query runs on the same connection.
        try (ResultSet resultSet = this.getDBTables(connection, schema.getName(), tablesFilter);) {
          /**
           * Stores all table columns {@link TableColumnData}
           */
          Multimap<String, TableColumnData> tablesColumns = getTablesColumns(connection, tablesFilter);
          //--------- TABLES LOOP
          transaction = DB.beginTransaction();
          try {
            logger.info("Parsing tables and fields ...");

            while (resultSet.next()) {
              String tableSchema = resultSet.getString("TABLE_SCHEM");
              String tableName = resultSet.getString("TABLE_NAME");
              String description = resultSet.getString("REMARKS");

              // When the schema shows companies, only tables whose name starts with "t" in either
              // case are synced; skipped rows still reach the cancel check.
              if (!updateCompany
                      || tableName.toLowerCase().startsWith("t")) {

                // Guards the batch commit: a table that fails before being counted cannot trigger
                // a second commit at the same total, e.g. when the 100th table succeeded and the
                // 101st fails in createTable.
                boolean tableCounted = false;
                try {
                  DBSchemaTable newTable = createTable(tableSchema, tableName, description);

                  //..save time for deleting un-updated tables;
                  if (lastUpdated == null) {
                    // The first saved table's update time becomes the cutoff handed to
                    // deleteUnUpdatedBefore after the loop; it stays null if no table is saved.
                    lastUpdated = newTable.getUpdated();
                  }

                  total_tables++;
                  tableCounted = true;

                  DatabaseSyncTableData tableDataSync = new DatabaseSyncTableData(logger, schema, tableSchema, newTable, updateCompany);
                  // Adds the number of fields this table's sync reports to the running field
                  // total.
                  total_fields += tableDataSync.sycTableFields(connection, newTable.getTbl(), tablesColumns, includeIndexes);

                  if (includeIndexes) {
                    try {
                      tableDataSync.fillTableData(connection);
                    } catch (DBSyncSlowException e) {
                      // Once the database proves slow, index and foreign-key sync is skipped for
                      // every remaining table of this run.
                      includeIndexes = false;
                      logger.warn("The indexes and foreign keys sync has turned off due to slow performance from the DB side.");
                    }
                  }

                } catch (Exception e) {
                  // A failing table is logged and skipped so the loop goes on; one that failed
                  // after being counted still counts toward total_tables.
                  logger.error("Failed while syncing table {}", tableName, e);
                }

                //----- Stor DB and status
                if (tableCounted && (total_tables) % batchSize == 0) {
                  // Committing per batch keeps each transaction bounded and makes stored totals
                  // visible while the sync runs; a new transaction is opened and the external
                  // connection kept alive before the next table.
                  transaction.commit();
                  transaction.close();

                  schema.getData().setTotalSyncTables(total_tables);
                  schema.getData().setTotalSyncFields(total_fields);

                  int completed = (schema.getData().getCompleted() < maxCompletedForTables)
                          ? schema.getData().getCompleted() + incSize : schema.getData().getCompleted();

                  // Caps the value at 100.
                  if (completed > 100) {
                    completed = 100;
                  }

                  logger.debug("- Syncing Tables/Fields - (Tables: {}, Fields: {}) ({}% Completed)", total_tables, total_fields, completed);

                  schema.getData().setCompleted(completed);
                  schema.save();

                  incSize = incSize > 1 ? (incSize - 1) : 1;

                  transaction = DB.beginTransaction();
                  externalConnection.keepAlive(connection);
                }
              }

              // Cancellation surfaces as an exception that leaves the loop and is handled by the
              // outer catch, which writes the cancel message.
              checkIfCanceledSyncJob(schema);
            }
          } finally {
            // Runs on normal end, failure and cancel alike, so tables saved since the last batch
            // are committed and the column map is emptied.
            tablesColumns.clear();
            transaction.commit();
            transaction.close();
          }
        }
      }

      // Checked again so that a cancelled run never reaches the table cleanup below.
      checkIfCanceledSyncJob(schema);

      // Cleaning all un-updated tables!
      // this cleans away tables that have no-update date, only when no company filter is set
      if (companyCode == null || companyCode.isEmpty()) {
        // Cleanup runs only without a company code, because a company sync touches only that
        // company's tables and the rest would look stale.
        logger.info("Deleted un-updated tables...");
        DBSchemaTable.deleteUnUpdatedBefore(lastUpdated, schema);
        //..end delete old tables
      }

      logger.info("Finished adding the tables and fields"
              + " (Tables: " + total_tables + ", Fields: " + total_fields + ")"
              + " (Took: " + TextHelper.endTime(startTime) + ")");

      //..Run the data dictionary sync
      if ((total_tables > 0) && (total_fields > 0)) {
        // Company-based schemas run the Baan-style data dictionary with the company code, M3
        // schemas run the M3 one, and any other system type gets none; both need at least one
        // table and one field.
        if (updateCompany) {
          DataDictionary dd = new DataDictionary(logger);
          dd.start(externalConnection, schema, companyCode, total_fields);
        } else if (schema.getSystemType().equals(InputServerSystemTypes.INFOR_M3)) {
          M3DataDictionary m3DataDictionary = new M3DataDictionary(logger, externalConnection, schema);
          m3DataDictionary.start();
        }
      } else {
        logger.warn("No field or tables has been found, stopping the sync process.");
      }

      schema.setSynced(true);
      schema.setLastSync(Instant.now());
      schema.setSyncing(false);
      schema.setEnabled(true);
      schema.getData().setCompleted(100);
      schema.getData().setHasSyncedData(true);
      String lastMessage = "";

      // The cancel flag may have been set after the last check, e.g. during the data dictionary,
      // so the message reflects it even on this success path.
      if (!tpe.isCancelling(schema.getId())) {
        lastMessage = "Finished loading tables for schema " + schema.getName()
                + " (Tables: " + total_tables + ", Fields: " + total_fields + ")"
                + " (Took: " + TextHelper.endTime(startTime) + ")";
      } else {
        lastMessage = "Cancelled sync of schema " + schema.getName()
                + " (Took: " + TextHelper.endTime(startTime) + ")";
      }

      schema.getData().setLastMessage(lastMessage);

      if (companyCode != null && !companyCode.isEmpty()) {
        // The company entry is marked synced only when its code is in the schema's company list;
        // an unknown code is silently skipped.
        DBSchemaDataCompany dbSchemaDataCompany = schema.getData().getCompanyByCode(companyCode);
        if (dbSchemaDataCompany != null) {
          dbSchemaDataCompany.setSynced(true);
          dbSchemaDataCompany.setLastMessage(lastMessage);
          logger.info("Syncing schema {}:{} with company finished.", schema.getId(), dbSchemaDataCompany.getDescription());
        }
      }

      schema.save();

      logger.info("DatabaseTablesSync - DB " + db.getName() + "  Finished loading tables"
              + " (Tables: " + total_tables + ", Fields: " + total_fields + ")"
              + " (Took: " + TextHelper.endTime(startTime) + ")");

    } catch (Throwable e) {
      logger.error("Failed to sync schema: " + schema.getId() + ":" + schema.getName(), e);
      // On failure the schema counts as synced only if an earlier run had stored data, and the
      // message tells a cancel from an error.
      schema.setSynced(schema.getData().isHasSyncedData());
      schema.setSyncing(false);
      schema.getData().setSyncFailed(true);

      if (tpe.isCancelling(schema.getId())) {
        schema.getData().setLastMessage("Cancelled sync of schema " + schema.getName());
      } else {
        schema.getData().setLastMessage("Syncing stopped with an error: " + e.getMessage());
      }
      schema.save();

      logger.error("DBSchema {} has been updated with the error: {}", schema.getId(), e.getMessage());

    } finally {
      logger.debug("finally() Finishing the sync process for schema {}", schema.getId());
      // Commits any transaction still active on the way out, as when committing in the inner
      // finally itself failed.
      if (transaction != null && transaction.isActive()) {
        transaction.commit();
        transaction.close();
        logger.debug("finally() closing transaction for schema {}", schema.getId());
      }
    }
  }

  public static void checkIfCanceledSyncJob(@NotNull DBSchema schema) throws Exception {
    if (tpe.isCancelling(schema.getId())) {
      // A plain Exception; callers in this class turn it into the cancel message through their
      // Throwable catch.
      throw new Exception("Job was cancelled.");
    }
  }

  /**
   * Oracle, Infor, SQLite and H2 connections hold schemas: a DBSchema of theirs is a JDBC schema.
   * For all other connections it is a catalog.
   */
  public static boolean listsSchemas(@NotNull DBConnection db) {
    return db.isOracle() || db.isInfor() || db.isSQLite() || db.getDriver().equals(DBConnectionDriver.H2);
  }

  /**
   * On SQL Server, tables outside dbo keep their schema in the stored name: sales and orders give
   * "sales.orders", while dbo and orders give "orders"; other databases store the plain name.
   */
  private String storeTableName(String schemaName, String tableName) {
    String storeTableName = tableName;
    if (db.isMssql()) {
      //..mssql tables outside of dbo keep their schema in the stored table name;
      if (!schemaName.equals("dbo")) {
        storeTableName = schemaName + "." + tableName;
      }
    }
    return storeTableName;
  }

  @NotNull
  private DBSchemaTable createTable(String schemaName, String tableName, String description) {

    String storeTableName = storeTableName(schemaName, tableName);

    DBSchemaTable newTable = DBSchemaTable.getByName(schema, storeTableName);
    if (newTable == null) {
      newTable = new DBSchemaTable(schema, storeTableName);
    } else {
      if (newTable.getData() == null) {
        newTable.setData(new DBSchemaTableData());
      }
      // Forces the save to write the existing row even if description and company are unchanged.
      newTable.markAsDirty();
    }
    newTable.setDescription(description);
    // A sync without a company code writes a null company onto every table it touches.
    newTable.setCompany(companyCode);

    newTable.save();

    return newTable;
  }

  /**
   * For each schema still flagged as syncing, clears the syncing and parent-syncing flags and sets
   * synced by the same rule as the failure path, whether earlier synced data exists.
   */
  public static void cleanUp() {
    List<DBSchema> schemas = DBSchema.getSyncingSchemas();
    for (DBSchema schema : schemas) {
      schema.setSynced(schema.getData().isHasSyncedData());
      schema.setSyncing(false);
      schema.getData().setSyncingFromParent(false);
      schema.save();
      log.info("Found syncing schema {}:{} resetting it.", schema.getId(), schema.getName());
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof DatabaseTablesSync) {
      DatabaseTablesSync t = (DatabaseTablesSync) obj;
      // Two jobs are equal when they target the same connection, whatever their schema, type or
      // company, which lets a STATUS probe match a running TABLES job.
      return (db.getId() == t.db.getId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: the hash depends only on the connection id.
    return db.getId();
  }

  @Override
  public String toString() {
    return "DatabaseTablesSync(dbLoader=" + dbLoader + ", schema=" + schema + ", companyCode=" + companyCode + ", type=" + type + ")";
  }

  /**
   * Immutable snapshot of one getColumns row, built only by getTablesColumns through the private
   * constructor.
   */
  @Getter
  @ToString
  public static class TableColumnData {

    private final String columnName;
    private final String remarks;
    private final FieldDataType dataType;
    private final int columnSize;
    private final int decimalDigits;
    private final String typeName;
    private final String nullable;
    private String autoIncrement;
    private final String columnDef;

    private TableColumnData(@NotNull ResultSet tableResultSet) throws SQLException {
      columnName = tableResultSet.getString("COLUMN_NAME");
      remarks = tableResultSet.getString("REMARKS");
      dataType = FieldDataType.fromInt(tableResultSet.getInt("DATA_TYPE"));
      columnSize = tableResultSet.getInt("COLUMN_SIZE");
      // DECIMAL_DIGITS is read as text: "2" gives 2, a value holding a dot such as "2.5" gives 10,
      // and null or empty gives 0.
      String _decimalDigits = tableResultSet.getString("DECIMAL_DIGITS");
      if (!StringUtils.isEmpty(_decimalDigits) && _decimalDigits.contains(".")) {
        decimalDigits = 10; // fractional value reported, use a fixed precision
      } else {
        decimalDigits = (!StringUtils.isEmpty(_decimalDigits) && !_decimalDigits.contains(".")) ? Integer.parseInt(_decimalDigits) : 0;
      }
      typeName = tableResultSet.getString("TYPE_NAME");
      nullable = tableResultSet.getString("IS_NULLABLE");
      columnDef = tableResultSet.getString("COLUMN_DEF");
      // Reading IS_AUTOINCREMENT may fail with some drivers; any exception leaves it as an empty
      // string, which is why the field is not final.
      try {
        autoIncrement = tableResultSet.getString("IS_AUTOINCREMENT");
      } catch (Exception e) {
        autoIncrement = "";
      }
    }
  }

  /**
   * A connection that holds schemas (listsSchemas) passes the schema as the schema pattern with a
   * null catalog. Every other connection passes it as the catalog with a null schema pattern, as
   * the first two arguments of getTables and getColumns.
   */
  private static class JDBCTableFilter {

    private String tablesSchema;
    private String schemaPattern;
    private String tablesFilter;

    public JDBCTableFilter(@NotNull DBConnection db, String schema, String tablesFilter) {
      this.tablesSchema = schema;
      this.schemaPattern = null;
      this.tablesFilter = tablesFilter;

      // E.g. for schema "sales", getTables gets (null, "sales", filter) when the connection lists
      // schemas, and ("sales", null, filter) otherwise.
      if (listsSchemas(db)) {
        this.tablesSchema = null;
        this.schemaPattern = schema;
      }

    }

    public String getTablesSchema() {
      return tablesSchema;
    }

    public String getSchemaPattern() {
      return schemaPattern;
    }

    public String getTablesFilter() {
      return tablesFilter;
    }

    public void setTablesSchema(String tablesSchema) {
      this.tablesSchema = tablesSchema;
    }

    public void setSchemaPattern(String schemaPattern) {
      this.schemaPattern = schemaPattern;
    }

    public void setTablesFilter(String tablesFilter) {
      this.tablesFilter = tablesFilter;
    }

  }

}

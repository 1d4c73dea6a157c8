/*
 * Reads data-dictionary metadata (domains, enums, tables, fields and companies) from a source
 * database with SQL taken from a JSON config file, and writes each row into the local schema model
 * through DBUpdateDataDictionary. start runs the phases in a fixed order on one connection:
 * domains, enums, tables, then fields. Between phases it updates the schema's progress message and
 * percentage and calls the cancellation check. The private getDD*SQL helpers pick a query by
 * database type (Oracle or MSSQL) and system type; any other database type yields null. The table
 * and field phases batch local writes into Ebean transactions that are committed every
 * transaction_size rows.
 */
package com.draradex.noms.app.dbcon.sync.baanln;

import akka.japi.Pair;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.dbcon.DBConnectionExecutor;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync;

import io.ebean.DB;
import io.ebean.Transaction;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import models.system.InputServerSystemTypes;
import models.system.db.DBConnection;
import models.system.db.DBConnectionType;
import models.system.db.DBSchema;
import models.system.db.dd.DBSchemaDomainData;
import models.system.db.dd.DomainAlignment;
import models.system.db.dd.DomainConversion;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import play.libs.Json;

public class DataDictionary {

  private final Logger logger;
  /**
   * Receives every domain, enum, table and field row read here; all local writes go through it.
   */
  private final DBUpdateDataDictionary dbUpdateDataDictionary;
  /**
   * Parsed once from ddconfig.json. It supplies every query and the table prefix, field prefix and
   * field mid character, chosen separately for Oracle and for MSSQL connections.
   */
  private final DataDictionaryConfig ddConfig;
  /**
   * Batch size shared by all loops: local commits, progress updates, keep-alives and cancellation
   * checks happen when the row counter is a multiple of it, e.g. at counts 0, 1000, 2000.
   */
  private final int transaction_size = 1000;

  /**
   * Loads ddconfig.json from the conf directory with the Play Jackson mapper. A missing,
   * unreadable or malformed file surfaces as an IOException from the read; the null check covers a
   * file whose content parses to null.
   */
  public DataDictionary(Logger _logger) throws IOException {
    this.logger = _logger;
    this.dbUpdateDataDictionary = new DBUpdateDataDictionary(_logger);

    String filePath = FileHelper.combine(FileHelper.getConfDir(), "ddconfig.json");

    this.ddConfig = Json.mapper().readValue(FileHelper.FileBufferReaderUTF8(filePath), DataDictionaryConfig.class);
    if (ddConfig == null) {
      throw new RuntimeException("could not find ddconfig.json: " + filePath);
    }
  }

  /**
   * Runs the four sync phases and advances the schema's progress to 35, 40 and 60 before the
   * domain, enum and table phases, then hands 70 to the field phase. The connection comes from
   * eDBCon and is closed by try-with-resources when all phases end or one throws. total_fields
   * feeds only the field phase's percentage math.
   */
  public void start(DBConnectionExecutor eDBCon, @NotNull DBSchema dbSchema, String companyCode, int total_fields) throws Exception {
    try (Connection connection = eDBCon.getConnection()) {

      DBConnection dbConndction = dbSchema.getDb();

      long startDDTime = TextHelper.startTime();
      InputServerSystemTypes systemType = dbSchema.getSystemType();

      logger.info("DatabaseTablesSync - DB {}  Syncing Data Dictionary, System Type {} ...", dbConndction.getName(), systemType);
      dbSchema.getData().setLastMessage("Syncing Data Dictionary for Domains ...");
      dbSchema.getData().setCompleted(35);
      // Saving here persists the message and percentage before the long domain query starts.
      dbSchema.save();

      DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);

      // Failures in the domain phase are not caught, so they end the whole sync.
      getBaanDomains(eDBCon, connection, dbConndction, dbSchema, systemType);
      // Enum failures are logged and swallowed, so the table and field phases still run without
      // enum data.
      try {

        dbSchema.getData().setLastMessage("Syncing Data Dictionary for Enums ...");
        dbSchema.getData().setCompleted(40);
        dbSchema.save();

        getBaanEnums(eDBCon, connection, dbConndction, dbSchema, systemType);
      } catch (Exception e) {
        logger.error("Failed to get Enums", e);
      }

      DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);

      dbSchema.getData().setLastMessage("Syncing Data Dictionary for tables ...");
      dbSchema.getData().setCompleted(60);
      dbSchema.save();

      // A null company code becomes an empty string before it reaches updateTables.
      String companyParsed = companyCode;
      if (companyParsed == null || companyParsed.isEmpty()) {
        companyParsed = "";
      }

      getBaanTablesDD(eDBCon, connection, dbConndction, dbSchema, systemType, companyParsed);

      dbSchema.getData().setLastMessage("Syncing Data Dictionary for Fields ...");
      DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);

      // Field progress starts at 70 and is computed inside the field phase from total_fields.
      getBaanFieldsDD(eDBCon, connection, dbConndction, dbSchema, systemType, total_fields, 70, 100);

      logger.info("DatabaseTablesSync - DB " + dbConndction.getName() + "  Finished Syncing Data Dictionary now. (Took: "+ TextHelper.endTime(startDDTime)+")");
    }
  }

  /**
   * Reads every domain row and writes each one with its own createUpdateDomain call; no
   * transaction is opened here. The name is columns 1 and 2 joined, and columns 3 to 5 give
   * length, alignment and conversion.
   */
  private void getBaanDomains(DBConnectionExecutor eDBCon, Connection connection,
                              DBConnection dbConndction,
                              DBSchema dbSchema,
                              InputServerSystemTypes systemType)
          throws Exception {


    long startDDTime = TextHelper.startTime();
    String sql = getDDDomainSQL(dbConndction, systemType);

        try (ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {
      String domainName = "";
      String domainLeng = "";
      String domainConv = "";
      String domainAlign = "";
      int i = 0;

      logger.info("getBaanDomains - SQL: " + sql);

      while (resultSet.next()) {

        // A null column would be appended as the text "null", because string concatenation
        // converts it that way.
        domainName = resultSet.getString(1);
        domainName += resultSet.getString(2);
        domainLeng = resultSet.getString(3);
        domainAlign = resultSet.getString(4);
        domainConv = resultSet.getString(5);

        // A length that is null or not an integer throws NumberFormatException. This stops the
        // loop and, through start, the whole sync.
        DBSchemaDomainData domainData = new DBSchemaDomainData(
                Integer.parseInt(domainLeng),
                DomainAlignment.fromStr(domainAlign),
                DomainConversion.fromStr(domainConv)
        );

        dbUpdateDataDictionary.createUpdateDomain(dbSchema, domainName, domainData);

        i ++;
        // The cancellation check runs after every domain row, not in batches.
        DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
      }

      logger.info("getBaanDomains - Finished getting domains. (Took: "+ TextHelper.endTime(startDDTime)+")");
    }
  }

  /**
   * Reads enum values and writes each through createUpdateEnum. The column layout depends on the
   * system type, and the cancellation check runs only every transaction_size rows.
   */
  private void getBaanEnums(DBConnectionExecutor eDBCon, Connection connection,
                            DBConnection dbConndction,
                            DBSchema dbSchema,
                            InputServerSystemTypes systemType)
          throws Exception {

    long startDDTime = TextHelper.startTime();
    String sql = getDDEumSQL(dbConndction, systemType);

    try (ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {
      String domainName = "";
      String desc = "";
      String enumName = "";
      int enumValue;
      String domainLeng = "";
      String domainConv = "";
      String domainAlign = "";

      logger.info("getBaanEnums - SQL: " + sql);

      int i = 0;

      // For INFOR_LN, the description is column 1, the domain name is columns 2 and 3 joined, the
      // enum name is column 4 and the value is column 5. Every other system type shifts the
      // domain, name and value columns one place right (3+4, 5, 6).
      if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {

        while (resultSet.next()) {

          desc = resultSet.getString(1);
          domainName = resultSet.getString(2);
          domainName += resultSet.getString(3);
          // getInt returns 0 for a SQL NULL value, so a missing enum value is stored as 0.
          enumValue = resultSet.getInt(5);
          enumName = resultSet.getString(4);

          dbUpdateDataDictionary.createUpdateEnum(dbSchema, domainName, enumName, desc, enumValue);

          i ++;

          // The counter is increased before the test, so the check fires after the 1000th, 2000th,
          // ... row. A run of 999 rows never reaches it.
          if (i % transaction_size == 0) {
            logger.debug("- committed {}", i);
            DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
          }
        }
      } else {
        while (resultSet.next()) {
          desc = resultSet.getString(1);
          domainName = resultSet.getString(3);
          domainName += resultSet.getString(4);
          enumValue = resultSet.getInt(6);
          enumName = resultSet.getString(5);

          dbUpdateDataDictionary.createUpdateEnum(dbSchema, domainName, enumName, desc, enumValue);

          i ++;

          if (i % transaction_size == 0) {
            logger.debug("- committed {}", i);
            DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
          }
        }
      }

      logger.info("getBaanEnums - Finished getting Baan Enums. (Took: "+ TextHelper.endTime(startDDTime)+")");
    }
  }

  /**
   * Reads table descriptions and writes them with updateTables inside Ebean transactions. The
   * table name is the configured prefix plus identifying columns: three for INFOR_LN and two
   * otherwise. The description is column 5 in both layouts.
   */
  private void getBaanTablesDD(DBConnectionExecutor eDBCon, Connection connection,
                               DBConnection dbConndction,
                               DBSchema dbSchema,
                               InputServerSystemTypes systemType,
                               String companyCode)
          throws Exception {

    long startDDTime = TextHelper.startTime();
    String sql = getDDTableSQL(dbConndction, systemType);

    try (ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {
      String tableName = "";
      String desc = "";
      String tablePrefix = "";
      Transaction transaction = null;
      boolean updateRes = false;

      // Oracle connections use the Oracle prefix; every other database type falls back to the
      // MSSQL prefix.
      if (dbConndction.getType().equals(DBConnectionType.ORACLE)) {
        tablePrefix = ddConfig.getOracleConfig().getTablePrefix();
      } else {
        tablePrefix = ddConfig.getMssqlConfig().getTablePrefix();
      }

      try {

        logger.info("getBaanTablesDD - Getting the tables - SQL: " + sql);
        int i = 0;

        // A transaction must be open before the loop, because the first row (i = 0) always commits
        // and reopens it.
        transaction = DB.beginTransaction();

        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          logger.debug("Systype: LN");
          while (resultSet.next()) {

            tableName = tablePrefix + resultSet.getString(1);
            tableName = tableName + resultSet.getString(2);
            tableName = tableName + resultSet.getString(3);
            desc = resultSet.getString(5);

            updateRes = dbUpdateDataDictionary.updateTables(dbSchema, tableName, desc, companyCode);

            // Besides the periodic batch, a true result from updateTables forces an immediate
            // commit. Rows from that row onward then start a fresh transaction.
            if (i % transaction_size == 0 || updateRes) {
              transaction.commit();
              transaction.close();
              transaction = DB.beginTransaction();
            }

            // Here the test runs before the increment, so commits and checks happen at the 1st,
            // 1001st, 2001st, ... row (indices 0, 1000, 2000).
            if (i % transaction_size == 0) {
              logger.debug("- committed {}", i);
              DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
            }

            i++;

          }
        } else {
          logger.debug("Systype: BaanIV");
          while (resultSet.next()) {

            tableName = tablePrefix + resultSet.getString(1);
            tableName = tableName + resultSet.getString(2);
            desc = resultSet.getString(5);

            updateRes =  dbUpdateDataDictionary.updateTables(dbSchema, tableName, desc, companyCode);

            if (i % transaction_size == 0 || updateRes) {
              transaction.commit();
              transaction.close();
              transaction = DB.beginTransaction();
            }

            if (i % transaction_size == 0) {
              logger.debug("- committed {}", i);
              DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
            }
            i++;
          }
        }

        // Commits whatever the last partial batch wrote.
        transaction.commit();
        transaction.close();

        logger.info("getBaanTablesDD - Finished. (Took: "+ TextHelper.endTime(startDDTime)+")");
      } finally {
        // If an exception left the transaction active, the rows written so far are committed
        // rather than rolled back before the exception leaves the method.
        if (transaction != null && transaction.isActive()) {
            transaction.commit();
            transaction.close();
            logger.info("getBaanTablesDD - Closing due to an error.");
        }
      }
    }
  }

  /**
   * Loads field definitions in two passes over two configured queries with the same column layout,
   * writing each row through updateTablesField in batched transactions. When both passes finish,
   * it refreshes the related-field descriptions. Progress moves from percentageFrom through about
   * percentageFrom + 30.
   */
  private void getBaanFieldsDD(DBConnectionExecutor eDBCon, Connection connection,
                               DBConnection dbConndction,
                               DBSchema dbSchema,
                               InputServerSystemTypes systemType,
                               int totalFields,
                               int percentageFrom,
                               int percentageTo)
          throws Exception {

    long startDDTime = TextHelper.startTime();
    String tableName = "";
    String desc = "";
    String fieldName = "";
    String domainName = "";
    String sql;
    String relatedTable = "";
    String relatedField = "";
    int i = 0;
    String tablePrefix = "";
    String fieldPrefix = "";
    String fieldMidChar = "";

    boolean updateRes = false;

    Transaction transaction = null;

    // Shows the starting percentage before the first slow query runs.
    dbSchema.getData().setCompleted(percentageFrom);
    dbSchema.save();

    try {
      if (dbConndction.getType().equals(DBConnectionType.ORACLE)) {
        tablePrefix = ddConfig.getOracleConfig().getTablePrefix();
        fieldPrefix = ddConfig.getOracleConfig().getFieldPrefix();
        fieldMidChar = ddConfig.getOracleConfig().getFieldMidChar();

        logger.debug("DB: Oracle tP: " + tablePrefix + " fP: " + fieldPrefix);
      } else {
        tablePrefix = ddConfig.getMssqlConfig().getTablePrefix();
        fieldPrefix = ddConfig.getMssqlConfig().getFieldPrefix();
        fieldMidChar = ddConfig.getMssqlConfig().getFieldMidChar();

      }

      // Opened before the first query, so the first row's commit at i = 0 has a transaction to
      // close.
      transaction = DB.beginTransaction();

      sql = getDDFieldSQL1(dbConndction, systemType);

      logger.info("Getting the field - SQL: " + sql);

      try (ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {

        logger.info("Finished Getting the field.");

        while (resultSet.next()) {

          // Layout shared by both passes: description in column 1, table in columns 3 to 5, field
          // in column 6, domain in columns 9 and 10, related table in columns 11 to 13 and related
          // field in column 14. Table and related-table names get the table prefix; field names
          // get the field prefix.
          tableName = tablePrefix + resultSet.getString(3) + resultSet.getString(4) + resultSet.getString(5);
          fieldName = fieldPrefix + resultSet.getString(6);
          desc = resultSet.getString(1);
          domainName = resultSet.getString(9) + resultSet.getString(10);
          relatedTable = tablePrefix + resultSet.getString(11) + resultSet.getString(12) + resultSet.getString(13);
          relatedField = fieldPrefix + resultSet.getString(14);

          // Only the field name is trimmed; trim removes whitespace at both ends of the
          // prefix-plus-column text.
          dbUpdateDataDictionary.updateTablesField(dbSchema, tableName, fieldName.trim(), desc, domainName, relatedTable, relatedField, fieldMidChar);

          if (i % transaction_size == 0) {
            transaction.commit();
            transaction.close();
            transaction = DB.beginTransaction();

          }

          if (i % transaction_size == 0) {
            logger.debug("- committed {}", i);
            // Integer progress for the first pass: totalFields 10000 at i = 5000 gives 75000 /
            // 10000 = 7, so progress shows 77 with a base of 70. This value is not capped. A
            // totalFields of zero makes the first row (i = 0) throw ArithmeticException.
            int percentageCompleted = (15 * i) / totalFields;
            dbSchema.getData().setCompleted(percentageCompleted + percentageFrom);
            dbSchema.save();

            // The keep-alive on the source connection runs once per batch while the long result
            // set is read.
            eDBCon.keepAlive(connection);
            DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);

          }

          i++;

        }

        logger.debug("End of Fields SQL");

        // Resetting the counter restarts batching and progress for the second pass from its own
        // base.
        i = 0;

        // The second query string is chosen here, but it runs only after the first result set has
        // been closed by its try block.
        sql = getDDFieldSQL2(dbConndction, systemType);

        logger.info("Running Query: " + sql);

      }


        // The second pass reuses the transaction still open from the first pass, so its first row
        // commits everything the first pass left uncommitted.
        try (
            ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {
        while (resultSet.next()) {
          tableName = tablePrefix + resultSet.getString(3) + resultSet.getString(4) + resultSet.getString(5);
          fieldName = fieldPrefix + resultSet.getString(6);
          desc = resultSet.getString(1);
          domainName = resultSet.getString(9);
          domainName = domainName + resultSet.getString(10);
          relatedTable = tablePrefix + resultSet.getString(11) + resultSet.getString(12) + resultSet.getString(13);
          relatedField = fieldPrefix + resultSet.getString(14);

          dbUpdateDataDictionary.updateTablesField(dbSchema, tableName, fieldName.trim(), desc, domainName, relatedTable, relatedField, fieldMidChar);

          if (i % transaction_size == 0) {
            transaction.commit();
            transaction.close();
            transaction = DB.beginTransaction();

          }

          if (i % transaction_size == 0) {
            logger.debug("- committed {}", i);
            // Second-pass progress starts at percentageFrom + 15 and is capped at 15 more. For
            // example, totalFields 10000 at i = 12000 gives 18, capped to 15, so the value is 100
            // with a base of 70.
            int percentageCompleted = (15 * i) / totalFields;
            if (percentageCompleted > 15) {
              percentageCompleted = 15;
            }
            dbSchema.getData().setCompleted(percentageFrom + 15 + percentageCompleted);
            dbSchema.save();

            eDBCon.keepAlive(connection);
            DatabaseTablesSync.checkIfCanceledSyncJob(dbSchema);
          }
          i++;
        }

        // This final commit must come before updateRelatedTableFieldsDescription, so that every
        // field from both passes has been written when related descriptions are resolved.
        transaction.commit();
        transaction.close();

        dbUpdateDataDictionary.updateRelatedTableFieldsDescription(dbSchema);

        logger.info("getBaanFieldsDD - Finished. (Took: "+ TextHelper.endTime(startDDTime)+")");

      }
    } finally {
      // On an exception, the open transaction's partial batch is committed rather than discarded.
      if (transaction != null && transaction.isActive()) {
        transaction.commit();
        transaction.close();
      }
    }
  }

  /**
   * Lists companies as (number, name) pairs using the caller's connection, which this method
   * leaves open. The number is left-padded with zeros to three characters: "5" becomes "005",
   * while "1234" stays unchanged because leftPad never truncates. A null name becomes an empty
   * string, and other names are trimmed.
   */
  public ArrayList<Pair<String, String>> getBaanCompanies(DBConnectionExecutor eDBCon,
                                                          Connection connection,
                                                          DBConnection dbConnection,
                                                          InputServerSystemTypes systemType)
          throws SQLException, ExecutionException, InterruptedException {

    long startDDTime = TextHelper.startTime();
    String sql = getDDCompaniesSQL(dbConnection, systemType);

    try (ResultSet resultSet = eDBCon.runQuery(connection, sql, logger)) {

      ArrayList<Pair<String, String>> compList = new ArrayList<>();

      while (resultSet.next()) {
        String compNum = resultSet.getString(1);
        // StringUtils.leftPad returns null for a null input, so a null company number stays null
        // in the pair.
        compNum = StringUtils.leftPad(compNum, 3, '0');

        String compName = resultSet.getString(2);
        compList.add(Pair.create(compNum, compName != null ? compName.trim() : ""));
      }

      logger.info("getBaanCompaniesDD - Finished. (Took: "+ TextHelper.endTime(startDDTime)+")");

      return compList;
    }
  }

  /**
   * Each SQL selector follows the same pattern: Oracle and MSSQL have separate config blocks.
   * INFOR_LN and BAAN_IV are matched explicitly, and any other system type takes the final branch.
   * A different database type logs an error and returns null.
   */
  private String getDDCompaniesSQL(DBConnection dbConnection, InputServerSystemTypes systemType) {

    String sql = null;

    switch (dbConnection.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getOracleConfig().getInforLN().getDdCompaniesSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getOracleConfig().getBaanIV().getDdCompaniesSQL();
        } else {
          sql = ddConfig.getOracleConfig().getBaanV().getDdCompaniesSQL();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdCompaniesSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getMssqlConfig().getBaanIV().getDdCompaniesSQL();
        } else {
          sql = ddConfig.getMssqlConfig().getBaanV().getDdCompaniesSQL();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }

  private String getDDTableSQL(DBConnection dbConndction, InputServerSystemTypes systemType) {
    String sql = null;

    switch (dbConndction.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getOracleConfig().getInforLN().getDdTableSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getOracleConfig().getBaanIV().getDdTableSQL();
        } else {
          sql = ddConfig.getOracleConfig().getBaanV().getDdTableSQL();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdTableSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getMssqlConfig().getBaanIV().getDdTableSQL();
        } else {
          sql = ddConfig.getMssqlConfig().getBaanV().getDdTableSQL();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }

  /**
   * Selects the query for the second field pass, which getBaanFieldsDD runs after the query from
   * getDDFieldSQL1.
   */
  private String getDDFieldSQL2(DBConnection dbConndction, InputServerSystemTypes systemType) {
    String sql = null;

    switch (dbConndction.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          logger.debug("InputServerSystemTypes: INFOR_LN");
          sql = ddConfig.getOracleConfig().getInforLN().getDdFieldsSQL2();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
            logger.debug("InputServerSystemTypes: BAAN_IV");
          sql = ddConfig.getOracleConfig().getBaanIV().getDdFieldsSQL2();
        } else {
            logger.debug("InputServerSystemTypes: BAANIV");
          sql = ddConfig.getOracleConfig().getBaanV().getDdFieldsSQL2();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdFieldsSQL2();
        } else if(systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getMssqlConfig().getBaanIV().getDdFieldsSQL2();
        } else {
          sql = ddConfig.getMssqlConfig().getBaanV().getDdFieldsSQL2();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }

  private String getDDDomainSQL(DBConnection dbConndction, InputServerSystemTypes systemType) {
    String sql = null;

    switch (dbConndction.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getOracleConfig().getInforLN().getDdDomainSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getOracleConfig().getBaanIV().getDdDomainSQL();
        } else {
          sql = ddConfig.getOracleConfig().getBaanV().getDdDomainSQL();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdDomainSQL();
        } else if(systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getMssqlConfig().getBaanIV().getDdDomainSQL();
        } else {
          sql = ddConfig.getMssqlConfig().getBaanV().getDdDomainSQL();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }

  /**
   * Selects the enum query. Its result columns must match the layout that getBaanEnums expects for
   * the chosen system type.
   */
  private String getDDEumSQL(DBConnection dbConndction, InputServerSystemTypes systemType) {
    String sql = null;

    switch (dbConndction.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getOracleConfig().getInforLN().getDdEnumSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getOracleConfig().getBaanIV().getDdEnumSQL();
        } else {
          sql = ddConfig.getOracleConfig().getBaanV().getDdEnumSQL();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdEnumSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
            sql = ddConfig.getMssqlConfig().getBaanIV().getDdEnumSQL();
        } else {
            sql = ddConfig.getMssqlConfig().getBaanV().getDdEnumSQL();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }

  /**
   * Selects the query for the first field pass. Its columns must match the fourteen-column layout
   * read in getBaanFieldsDD.
   */
  private String getDDFieldSQL1(DBConnection dbConndction, InputServerSystemTypes systemType) {

    String sql = null;

    switch (dbConndction.getType()) {
      case ORACLE:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getOracleConfig().getInforLN().getDdFieldsSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
          sql = ddConfig.getOracleConfig().getBaanIV().getDdFieldsSQL();
        } else {
          sql = ddConfig.getOracleConfig().getBaanV().getDdFieldsSQL();
        }
        break;
      case MSSQL:
        if (systemType.equals(InputServerSystemTypes.INFOR_LN)) {
          sql = ddConfig.getMssqlConfig().getInforLN().getDdFieldsSQL();
        } else if (systemType.equals(InputServerSystemTypes.BAAN_IV)) {
            sql = ddConfig.getMssqlConfig().getBaanIV().getDdFieldsSQL();
        } else {
            sql = ddConfig.getMssqlConfig().getBaanV().getDdFieldsSQL();
        }
        break;
      default:
        logger.error("DD is not supported in mysql!");
    }

    return sql;
  }
}

/*
 * Runs SQL for one database, optionally narrowed to a schema, through a pooled data source held by
 * a DBConnectionLoader. The constructor builds the DBConnectionLoaderId key and resolves fetch
 * size, timeout and row-limit settings from the connection's data. getConnection asks the loader
 * for the pool under that key. runQuery prepares statements through runQueryAction, while
 * getValueFromQuery prepares its own. runQuery leaves the returned ResultSet, its statement and
 * the connection open for the caller to close.
 */
package com.draradex.noms.app.dbcon;

import com.draradex.core.helpers.TextHelper;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import models.system.db.DBConnection;
import models.system.db.DBSchema;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConnectionExecutor {

  private static final Logger log = LoggerFactory.getLogger(DBConnectionExecutor.class);
  private final DBConnectionLoader dbLoader;
  /**
   * Key for this executor's pool in the loader cache; its poolName also prefixes error messages.
   */
  private final DBConnectionLoaderId dbId;
  private final Logger logger;
  private final int fetchSize;
  private final int queryMaxRows;
  /**
   * The only mutable setting; it is read each time a statement is prepared, so a change affects
   * only later statements.
   */
  private int queryTimeoutSeconds;

  public DBConnectionExecutor(DBConnectionLoader dbLoader, @NotNull DBConnection db, DBSchema schema, Logger logger) throws IOException {
    this.dbLoader = dbLoader;

    // Checked first, so a deleted database never gets a key or a pool.
    if (db.isDeleted()) {
      throw new IOException("The database " + db.getName() + " was deleted from the system!");
    }

    this.dbId = DBConnectionLoaderId.builder()
            .db(db).schema(schema)
            .build();

    this.logger = logger != null ? logger : db.logger();
    // Non-positive configured values fall back to defaults: a fetch size of 0 becomes 500000 and a
    // timeout of 0 becomes 120 seconds. queryMaxRows is used as stored, and in JDBC 0 means no
    // limit.
    this.fetchSize = db.getData().getFetchSize() > 0 ? db.getData().getFetchSize() : 500000;
    this.queryTimeoutSeconds = db.getData().getQueryTimeoutSeconds() > 0 ? db.getData().getQueryTimeoutSeconds() : 120;
    this.queryMaxRows = db.getData().getQueryMaxRows();
  }

  /**
   * The database is taken from schema.getDb(), so schema must be non-null here.
   */
  public DBConnectionExecutor(DBConnectionLoader dbLoader, @NotNull DBSchema schema, Logger logger) throws IOException {
    this(dbLoader, schema.getDb(), schema, logger);
  }

  /**
   * dbLoader.get creates the pool on first use. If the pool is already closed, the method waits
   * 200 ms and throws into its own catch. The catch refreshes the cache entry and fetches the
   * rebuilt pool. There is only one retry, so getConnection on the new pool can still fail.
   */
  public Connection getConnection() throws ExecutionException, SQLException {
    HikariDataSource dataSource = dbLoader.get(dbId);
    try {
      if (dataSource.isClosed()) {
        Thread.sleep(200);
        throw new Exception("Connection was closed");
      }
    } catch (Throwable e) {
      logger.warn("Failed while getting connection {} Error: {}, we will retry",
              dbId, e.getMessage());

      // refresh reloads the entry through DBConnectionLoader.load, and the cache's removal
      // listener closes the replaced pool.
      dbLoader.refresh(dbId);
      dataSource = dbLoader.get(dbId);
    }
    return dataSource.getConnection();
  }

  /**
   * The statement is not registered under a transaction id, so cancelQuery cannot reach it. If
   * executeQuery fails, the statement is closed and any close error is attached as suppressed.
   * Every failure leaves as an ExecutionException, and a timeout gets a message pointing to
   * queryTimeoutSeconds.
   */
  public ResultSet runQuery(Connection connection, String query, Logger logger) throws ExecutionException, SQLException {
    try {
      long startTime = TextHelper.startTime();
      final PreparedStatement pstmt = runQueryAction(connection, null, query, logger, queryMaxRows);
      ResultSet rs;
      try {
        rs = pstmt.executeQuery();
      } catch (Throwable e) {
        try {
          pstmt.close();
        } catch (SQLException closeError) {
          e.addSuppressed(closeError);
        }
        throw e;
      }
      logger.info("Executing Query '{}' Took: {}", query, TextHelper.endTime(startTime));
      return rs;
    } catch (SQLTimeoutException exception) {
      throw new ExecutionException("Timeout while executing, to bypass this you need to increase the queryTimeoutSeconds for the DBConnection: " + dbId.getDb().getName(), exception);
    } catch (Throwable e) {
      // The cause's message is preferred because driver errors often arrive wrapped.
      String causeMessage = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();
      throw new ExecutionException(dbId.poolName() + ", Query: '" + query + "', Cause: " + causeMessage, e);
    }
  }

  /**
   * The statement is stored under transactionId in the loader's shared map, where cancelQuery can
   * cancel it from another thread. Unlike the other overload, it is not closed when executeQuery
   * fails, and the map entry stays until removeStatement is called.
   */
  public ResultSet runQuery(Connection connection, String transactionId, String query, Logger logger) throws ExecutionException, SQLException {
    try {
      long startTime = TextHelper.startTime();
      final PreparedStatement pstmt = runQueryAction(connection, transactionId, query, logger, queryMaxRows);
      ResultSet rs = pstmt.executeQuery();
      logger.info("Executing {} Query '{}' Took: {}", transactionId, query, TextHelper.endTime(startTime));
      return rs;
    } catch (SQLTimeoutException exception) {
      throw new ExecutionException("Timeout while executing, to bypass this you need to increase the queryTimeoutSeconds for the DBConnection: " + dbId.getDb().getName(), exception);
    } catch (Throwable e) {
      String causeMessage = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();
      throw new ExecutionException(dbId.poolName() + ", Query: '" + query + "', Cause: " + causeMessage, e);
    }
  }

  /**
   * Statements come from createNewStatement as scroll-insensitive and read-only. The executor's
   * fetch size, timeout and row limit are applied to every statement before it runs.
   */
  @NotNull
  private PreparedStatement runQueryAction(Connection connection, String transactionId, String query, @NotNull Logger logger, int queryMaxRows) throws SQLException {

    if (logger.isTraceEnabled()) {
      logger.trace("Executing query: {}, On: {}, Transaction: {}", query, dbId, transactionId);
    }
    
    final PreparedStatement pstmt = dbLoader.createNewStatement(connection, transactionId, query);
    pstmt.setFetchSize(fetchSize);
    pstmt.setQueryTimeout(queryTimeoutSeconds);
    pstmt.setMaxRows(queryMaxRows);

    return pstmt;
  }

  /**
   * Only logs the connection state; a closed connection is not reopened or replaced.
   */
  public void keepAlive(@NotNull Connection connection) throws SQLException {
    if (!connection.isClosed()) {
      logger.trace("Connection Kept alive check.");
    } else {
      logger.warn("Connection has been closed.");
    }
  }

  /**
   * Borrows a fresh pooled connection and returns column 1 of the first row as text. An empty
   * result and an SQL NULL both give "". The scroll-insensitive type is needed because first() is
   * called on the result. Try-with-resources closes the result, statement and connection in
   * reverse order, also on error. Errors are logged and rethrown unchanged.
   */
  public String getValueFromQuery(String query, List<Object> values) throws Exception {
    long startTime = TextHelper.startTime();
    String returnValue;
    try (Connection connection = getConnection();
            PreparedStatement pstmt = connection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet resultSet = bind(pstmt, values).executeQuery()) {
      if ((resultSet != null) && resultSet.first()) {
        String value = resultSet.getString(1);
        if (value != null) {
          returnValue = value;
        } else {
          logger.warn("Column 1 is empty");
          returnValue = "";
        }
      } else {
        returnValue = "";
      }
    } catch (Exception e) {
      logger.error("Query: '{}'", query, e);
      throw e;
    }
    if (logger.isTraceEnabled()) {
      logger.trace("Query: '{}', Result: '{}' (Took: {})", query, returnValue, TextHelper.endTime(startTime));
    }
    return returnValue;
  }

  /**
   * JDBC parameters are 1-based, so values [7, "a"] bind to parameters 1 and 2. values must be
   * non-null.
   */
  private static PreparedStatement bind(PreparedStatement pstmt, List<Object> values) throws SQLException {
    for (int i = 0; i < values.size(); i++) {
      pstmt.setObject(i + 1, values.get(i));
    }
    return pstmt;
  }

  public Logger getLogger() {
    return logger;
  }

  /**
   * @param queryTimeoutSeconds the queryTimeoutSeconds to set
   */
  public void setQueryTimeoutSeconds(int queryTimeoutSeconds) {
    this.queryTimeoutSeconds = queryTimeoutSeconds;
  }

  /**
   * @return the queryTimeoutSeconds
   */
  public int getQueryTimeoutSeconds() {
    return queryTimeoutSeconds;
  }
}

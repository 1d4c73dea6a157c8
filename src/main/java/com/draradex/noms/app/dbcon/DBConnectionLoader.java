/*
 * Keeps a Guava LoadingCache of HikariCP pools keyed by DBConnectionLoaderId. On a miss, load
 * calls createHikariDataSource, which builds the URL and properties from the DBConnection and
 * wraps a DriverLoaderDataSource using the application class loader. Entries are evicted after two
 * idle hours or when the cache grows past 50 pools. Any removal closes the pool through the
 * removal listener, including invalidate, refresh, shutdown and expiry. A static map of prepared
 * statements by transaction id lets cancelQuery stop running queries.
 */
package com.draradex.noms.app.dbcon;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.inject.Inject;
import javax.inject.Singleton;

import models.system.db.DBConnection;
import models.system.db.DBConnectionData;
import models.system.db.DBConnectionDataParam;
import models.system.db.DBConnectionType;
import models.system.db.DBSchema;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Application;

@Singleton
public class DBConnectionLoader extends CacheLoader<DBConnectionLoaderId, HikariDataSource> {

  private static final Logger log = LoggerFactory.getLogger(DBConnectionLoader.class);
  /**
   * Shared by all instances. An entry added by createNewStatement stays until removeStatement is
   * called for its id.
   */
  public final static ConcurrentHashMap<String, PreparedStatement> statements = new ConcurrentHashMap<>();
  private final ClassLoader classLoader;
  private final LoadingCache<DBConnectionLoaderId, HikariDataSource> dbs;

  @Inject
  public DBConnectionLoader(@NotNull Application app) {
    this.classLoader = app.classloader();
    // Up to 50 pools are kept, each dropped two hours after its last access, with concurrency
    // level 6.
    dbs = CacheBuilder.newBuilder()
            .concurrencyLevel(6)
            .maximumSize(50)
            .expireAfterAccess(2, TimeUnit.HOURS)
            .removalListener(removed -> {
              assert removed.getValue() != null;
              ((HikariDataSource) removed.getValue()).close();
            }).build(this);
  }

  private String prepareConnectionUrl(@NotNull DBConnection db, DBSchema schema) {
    String url;
    if (db.isUrlEnabled()) {
      if (schema != null) {
        db.logger().debug("Loading pre-defined: " + db.getUrl() + ", Schema: " + schema.getName());
      } else {
        db.logger().debug("Loading pre-defined: " + db.getUrl() + ", Without Schema.");
      }
      url = db.getUrl();
    } else {
      url = db.getDriver().getJdbcUrl();
      String schemaName = (schema != null) ? schema.getName() : "";
      Map<String, String> variables = new HashMap<>();
      variables.put("host", db.getHost());
      variables.put("port", String.valueOf(db.getPort()));
      variables.put("schema", schemaName);
      for (Map.Entry<String, String> pair : variables.entrySet()) {
        // Values are quoted as regex replacement text, so a '$' or '\' in them is kept literally.
        url = url.replaceFirst("\\{" + pair.getKey() + "\\}",
                Matcher.quoteReplacement(pair.getValue()));
      }
    }
    db.logger().debug("PrepareConnectionUrl connection to DB {}, Driver {},  EnabledUrl: {}, URL: {}.",
            db.getName(), db.getDriver().getDescription(), db.isUrlEnabled(), url);

    return url;
  }

  @NotNull
  private Properties prepareConnectionProperties
          (@NotNull DBConnection db
          ) {
    // username must be non-null, and user and password are set only when it is non-empty.
    String username = db.getUsername();
    Properties info = new Properties();

    if (!username.isEmpty()) {
      info.put("user", username);
      info.put("password", db.getPasswordDecrypted());
    }

    // Type defaults are set before the user parameters, so a parameter with the same key replaces
    // them.
    if (db.getDriver().getDb().equals(DBConnectionType.ORACLE)) {
      info.put("oracle.jdbc.mapDateToTimestamp", "false");
    }

    if (db.getDriver().getDb().equals(DBConnectionType.MYSQL)) {
      info.put("zeroDateTimeBehavior", "convertToNull");
    }

    for (DBConnectionDataParam param : db.getData().getParams()) {
      info.put(param.getKey(), param.getValue());
      db.logger().debug("- Param {}", param);
    }

    return info;
  }

  @NotNull
  @Contract ("_ -> new")
  private HikariDataSource createHikariDataSource(@NotNull DBConnectionLoaderId dbId) throws ExecutionException {
    String url = prepareConnectionUrl(dbId.getDb(), dbId.getSchema());
    java.util.Properties properties = prepareConnectionProperties(dbId.getDb());

    // null when the key has no schema; it is passed to DriverLoaderDataSource.
    String schema = dbId.getSchema() != null ? dbId.getSchema().getName() : null;

    final DBConnectionData dbData = dbId.getDb().getData();
    HikariConfig config = new HikariConfig();

    config.setPoolName(dbId.poolName());
    config.setDataSourceProperties(properties);

    // The pool settings are copied straight from the stored data with no defaults applied here;
    // HikariCP reads them as milliseconds.
    config.setConnectionTimeout(dbData.getConnectionTimeout());
    config.setValidationTimeout(dbData.getConnectionValidationTimeout());
    config.setIdleTimeout(dbData.getConnectionIdleTimeout());
    config.setLeakDetectionThreshold(dbData.getConnectionLeakDetectionThreshold());
    config.setMaxLifetime(dbData.getConnectionMaxLifetime());
    config.setMaximumPoolSize(dbData.getConnectionMaxPoolSize());
    config.setMinimumIdle(dbData.getConnectionMinIdle());

    config.setJdbcUrl(url);
    config.setConnectionTestQuery(dbId.getDb().getDriver().getValidationQuery());

    config.setAutoCommit(true);

    // The schema name becomes the catalog. The separate JDBC schema is set only when the
    // use-schema name is non-empty. A failure reading it is logged, and the pool is still built
    // without a schema.
    if (dbId.getSchema() != null) {
      config.setCatalog(dbId.getSchema().getName());
      try {
        if (!Strings.isNullOrEmpty(dbId.getSchema().getData().getUseSchemaName())) {
          config.setSchema(dbId.getSchema().getData().getUseSchemaName());
          log.debug("- Using schema name: {}", config.getSchema());
        }
      } catch (Throwable e) {
        log.warn("Failed to set schema {}, Error: {}", dbId.getSchema().getName(), e.getMessage());
      }
    }
    // These are added after the user parameters, so they win over parameters with the same keys.
    config.addDataSourceProperty("cachePrepStmts", "true");
    config.addDataSourceProperty("prepStmtCacheSize", "250");
    config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
    // Connections are created by DriverLoaderDataSource, which receives the application class
    // loader, driver, URL, schema and properties.
    config.setDataSource(
            new DriverLoaderDataSource(classLoader,
                    dbId.getDb().getDriver(), url, schema, properties,
                    dbId.getDb().logger())
    );
    // The size logged excludes the pool being created, since the cache adds it only after load
    // returns.
    log.info("Creating new HikariDataSource {}, Url: {}, Use Schema: {} Total: {} ...",
            dbId, url, config.getSchema(), dbs.size());
    return new HikariDataSource(config);
  }

  /**
   * A non-null transactionId registers the statement for cancelQuery, and reusing an id replaces
   * the earlier statement.
   */
  @NotNull
  public PreparedStatement createNewStatement(@NotNull Connection connection, String transactionId, String query) throws SQLException {
    final int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    PreparedStatement statement = connection.prepareStatement(query, type, ResultSet.CONCUR_READ_ONLY);
    if (transactionId != null) {
      statements.put(transactionId, statement);
    }
    return statement;
  }

  public void removeStatement(String transactionId) {
    if (transactionId != null) {
      statements.remove(transactionId);
    }
  }

  /**
   * Does nothing for a null or unknown id. A cancel failure is logged, not thrown, and the map
   * entry is not removed.
   */
  public void cancelQuery(String transactionId) {
    if (transactionId == null) {
      return;
    }

    PreparedStatement statement = statements.get(transactionId);
    try {
      if (statement != null) {
        log.warn("Transaction {} cancelling ...", transactionId);
        statement.cancel();
        log.warn("Transaction {} was cancelled successfully.", transactionId);
      }
    } catch (Throwable e) {
      log.error("Failed while cancelling transaction {}", transactionId, e);
    }
  }

  /**
   * Matches keys by database id, so every cached pool for that database is invalidated and closed,
   * whatever its schema.
   */
  public void closeByDb(DBConnection db) {
    dbs.asMap().forEach((key, entry) -> {
      DBConnection entityDB = key.getDb();
      if (entityDB.getId() == db.getId()) {
        try {
          dbs.invalidate(key);
          entityDB.logger().info("Invalidating the DB {} in cached connections.", key);
          log.info("Invalidating the DB {} in cached connections.", key);
        } catch (Exception e) {
          log.error("Failed while invalidating the key {}", key);
        }
      }
    });
  }

  public long size() {
    return dbs.size();
  }

  /**
   * Reloads the key through load, and the replaced pool is closed by the removal listener.
   */
  public void refresh(DBConnectionLoaderId dbId) {
    dbs.refresh(dbId);
    log.info("Refreshing the connection {}", dbId);
  }

  public void closeDatabase(DBConnectionLoaderId dbId) {
    dbs.invalidate(dbId);
    log.info("Closing database connection {}", dbId);
  }

  /**
   * invalidateAll closes every pool through the removal listener; cleanUp then runs any pending
   * cache maintenance.
   */
  public void shutdown() {
    dbs.invalidateAll();
    dbs.cleanUp();
    log.info("Shutting down all DB connections finished.");
  }

  /**
   * Runs pending cache maintenance, which includes evicting entries that have expired.
   */
  public void cleanUp() {
    dbs.cleanUp();
    log.trace("Cleaning up DB connections finished.");
  }

  /**
   * Unlike get, this never creates a pool.
   */
  public boolean isLoaded(DBConnectionLoaderId dbId) {
    return dbs.getIfPresent(dbId) != null;
  }

  @NotNull
  public HikariDataSource get(DBConnectionLoaderId dbId) throws ExecutionException {
    return dbs.get(dbId);
  }

  public Connection getConnection(DBConnection db, DBSchema schema) throws SQLException, ExecutionException {
    DBConnectionLoaderId dbId = DBConnectionLoaderId.builder()
            .db(db)
            .schema(schema)
            .build();
    return get(dbId).getConnection();
  }

  /**
   * Called by the cache on a miss and on refresh.
   */
  @Override
  @NotNull
  public HikariDataSource load(
          @NotNull DBConnectionLoaderId dbId) throws Exception {
    return createHikariDataSource(dbId);
  }
}

/*
 * Maps a database type and the version numbers reported for a connection to a jOOQ SQLDialect.
 * Where the version is recognised it picks a versioned dialect, and otherwise it picks that
 * family's generic dialect. The single static method walks an if/else chain, first by type and
 * then by major version (and the minor version for MySQL 5). Types with no branch fall through to
 * SQLDialect.DEFAULT with a warning. Nothing is kept between calls.
 */
package com.draradex.noms.app.dbcon;

import models.system.db.DBConnectionType;

import org.jetbrains.annotations.NotNull;
import org.jooq.SQLDialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConnectionDialectMapping {

  private static final Logger log = LoggerFactory.getLogger(DBConnectionDialectMapping.class);

  /**
   * dbType must be non-null because equals is called on it. productionVersion is read only for
   * MySQL major 8, and there it must be non-null. Example: MYSQL, major 8, productionVersion
   * "8.0.20" returns MYSQL_8_0_20, while major 8 with "8.0.25" returns MYSQL_8_0.
   */
  public static org.jooq.SQLDialect getConnectionDialect(@NotNull DBConnectionType dbType,
          String productionVersion, int majorVersion, int minorVersion) {

    if (dbType.equals(DBConnectionType.ORACLE)) {
      if (majorVersion == 11) {
        return org.jooq.SQLDialect.ORACLE11G;
      } else if (majorVersion == 12) {
        return org.jooq.SQLDialect.ORACLE12C;
      } else if ((majorVersion == 18) || (majorVersion == 19)) {
        return org.jooq.SQLDialect.ORACLE18C;
      } else if (majorVersion == 20) {
        return org.jooq.SQLDialect.ORACLE20C;
      } else if (majorVersion == 21) {
        return org.jooq.SQLDialect.ORACLE21C;
      } else {
        return org.jooq.SQLDialect.ORACLE;
      }
    } else if (dbType.equals(DBConnectionType.MSSQL)) {
      if (majorVersion == 10) {
        return org.jooq.SQLDialect.SQLSERVER2008;
      } else if (majorVersion == 11) {
        return org.jooq.SQLDialect.SQLSERVER2012;
      } else if (majorVersion == 12) {
        return org.jooq.SQLDialect.SQLSERVER2014;
      } else if (majorVersion == 13) {
        return org.jooq.SQLDialect.SQLSERVER2016;
      } else if ((majorVersion == 14) || (majorVersion == 15)) {
        return org.jooq.SQLDialect.SQLSERVER2017;
      } else if (majorVersion == 16) {
        return org.jooq.SQLDialect.SQLSERVER2022;
      } else {
        return org.jooq.SQLDialect.SQLSERVER;
      }
    } else if (dbType.equals(DBConnectionType.MYSQL)) {
      // MySQL 5 with a minor other than 6 or 7 falls through to the generic MYSQL branch.
      if ((majorVersion == 5) && (minorVersion == 6)) {
        return org.jooq.SQLDialect.MYSQL_5_6;
      } else if ((majorVersion == 5) && (minorVersion == 7)) {
        return org.jooq.SQLDialect.MYSQL_5_7;
      } else if (majorVersion == 8) {
        // Only the end of the full version string is tested, in the order 19, 20, 31, so any
        // string ending in those digits selects that dialect.
        if (productionVersion.endsWith("19")) {
          return org.jooq.SQLDialect.MYSQL_8_0_19;
        }
        if (productionVersion.endsWith("20")) {
          return org.jooq.SQLDialect.MYSQL_8_0_20;
        }
        if (productionVersion.endsWith("31")) {
          return org.jooq.SQLDialect.MYSQL_8_0_31;
        }
        return org.jooq.SQLDialect.MYSQL_8_0;
      } else {
        return org.jooq.SQLDialect.MYSQL;
      }
    } else if (dbType.equals(DBConnectionType.INFORMIX)) {
      return org.jooq.SQLDialect.INFORMIX;
    } else if (dbType.equals(DBConnectionType.MariaDB)) {
      return org.jooq.SQLDialect.MARIADB;
    } else if (dbType.equals(DBConnectionType.SQLite)) {
      return org.jooq.SQLDialect.SQLITE;
    } else if (dbType.equals(DBConnectionType.HANA)) {
      return org.jooq.SQLDialect.HANA;
    } else if (dbType.equals(DBConnectionType.SNOWFLAKE)) {
      return org.jooq.SQLDialect.SNOWFLAKE;
    } else if (dbType.equals(DBConnectionType.PostgreSQL)) {
      return org.jooq.SQLDialect.POSTGRES;
    }
    // Reached only when dbType matches none of the branches above.
    log.warn("DB {}, Version: {}, Major: {}, Minor: {}, doesn't have a specific dialect using default dialect for it!",
            dbType, productionVersion, majorVersion, minorVersion);
    return SQLDialect.DEFAULT;
  }

}

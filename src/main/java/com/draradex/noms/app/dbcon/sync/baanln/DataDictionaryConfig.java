/*
 * Holds two database configurations for data dictionary syncing, one for Oracle and one for MSSQL,
 * exposed through plain getters and setters next to Lombok's generated ones.
 */
package com.draradex.noms.app.dbcon.sync.baanln;

import lombok.Data;

@Data
public class DataDictionaryConfig {
  private DDDBConfig oracleConfig;
  private DDDBConfig mssqlConfig;

  public DDDBConfig getOracleConfig() {
    return oracleConfig;
  }

  public DDDBConfig getMssqlConfig() {
    return mssqlConfig;
  }

  public void setOracleConfig(DDDBConfig oracleConfig) {
    this.oracleConfig = oracleConfig;
  }

  public void setMssqlConfig(DDDBConfig mssqlConfig) {
    this.mssqlConfig = mssqlConfig;
  }
}

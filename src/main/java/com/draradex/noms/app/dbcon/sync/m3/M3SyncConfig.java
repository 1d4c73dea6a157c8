/*
 * Carries the settings read from the M3 data dictionary JSON file: an optional prefix put before
 * table names, and the SQL for the tables query and the fields query.
 */
package com.draradex.noms.app.dbcon.sync.m3;

import lombok.Data;

@Data
public class M3SyncConfig {

  /**
   * Null or empty means no prefix is added; otherwise the prefix and a dot go before each table
   * name.
   */
  private String schemaTablePrefix;
  private String tablesQuery;
  private String fieldsQuery;

  public String getSchemaTablePrefix() {
    return schemaTablePrefix;
  }

  public String getTablesQuery() {
    return tablesQuery;
  }

  public String getFieldsQuery() {
    return fieldsQuery;
  }

  public void setSchemaTablePrefix(String schemaTablePrefix) {
    this.schemaTablePrefix = schemaTablePrefix;
  }

  public void setTablesQuery(String tablesQuery) {
    this.tablesQuery = tablesQuery;
  }

  public void setFieldsQuery(String fieldsQuery) {
    this.fieldsQuery = fieldsQuery;
  }

}

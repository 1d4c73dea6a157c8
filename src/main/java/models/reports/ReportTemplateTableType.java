/*
 * Lists how rows enter a template's table, each with a JSON and stored code from getValue and a
 * label from displayName.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ReportTemplateTableType {
  APPEND("APPEND", "Append to table"),
  REPLACE("REPLACE", "Replace table content");

  final String dbValue;
  final String display;
  ReportTemplateTableType(String value, String display) {
    this.dbValue = value;
    this.display = display;
  }

  @JsonValue
  public String getValue() {
    return dbValue;
  }

  public String displayName() {
    return display;
  }
}

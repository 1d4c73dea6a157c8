/*
 * Names the four sources a report template can come from; Jackson writes each as its lowercase
 * code via getValue, and displayName supplies a label.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ReportTemplateType {
  server("server", "File path on server"),
  client("client", "File on client"),
  upload("upload", "Uploaded file"),
  winshare("winshare","Windows shared file");
  final String dbValue;
  final String display;
  ReportTemplateType(String value, String display) {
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

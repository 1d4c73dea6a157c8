/*
 * Holds the progress and outcome of loading table definitions for one schema. It carries the
 * counters, the fetched DBSchemaTable items, a message and sync-state flags, and is exchanged as
 * JSON that ignores unknown properties.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBTablesResult")
@JsonSchemaDescription("DBTablesResult Object")
@Data
public class DBTablesResult implements Serializable {

  private int schemaId;
  private int completed;
  private int tables;
  private int fields;
  private int total;
  private List<DBSchemaTable> items;
  private String message;
  /**
   * The four state flags start false, so a new result reports no pending sync, no running sync, no
   * cancel and no error.
   */
  private boolean needSync = false;
  private boolean syncing = false;
  private boolean canceling = false;
  private boolean hasError = false;
  
  public DBTablesResult() {
  }
  public DBTablesResult(int schemaId) {
    this.setSchemaId(schemaId);
  }
  
  /**
   * Kept out of JSON output, so the items are not written a second time; it converts only the
   * items list with Play's Json mapper.
   */
  @JsonIgnore
  public JsonNode itemsJson() {
    return Json.toJson(this.getItems());
  }
}

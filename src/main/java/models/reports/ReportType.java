/*
 * Persists named report types in the reports_types table through Ebean, with static helpers to
 * add, look up, update, list and count them. Deletion is soft: deleteType sets a flag and keeps
 * the row. The name lookup, list, count and name-availability check skip flagged rows. The id
 * lookup does not, so updateType can still change a deleted type.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.jetbrains.annotations.NotNull;

import play.Logger;

@Entity
@Table(name = "reports_types")
public class ReportType extends Model {
  
  private static final Logger.ALogger logger = Logger.of(ReportType.class);
  
  @Id
  @Column(name = "id")
  private int id;
  
  @Index
  @Column(length = 64)
  private String name;
  
  @Column(length = 256)
  private String description;
  
  /**
   * Soft-delete flag, kept out of JSON; rows are never removed here.
   */
  @Index
  @JsonIgnore
  @Column(name = "deleted")
  private boolean deleted;
  
  @Version
  @UpdatedTimestamp
  private Timestamp updated;
  
  @Index
  @CreatedTimestamp
  private Timestamp created;
  
  public ReportType() {}
  
  public ReportType(final String name, final String description) {
    setDeleted(false);
    setName(name);
    setDescription(description);
  }
  
  /**
   * Matches deleted rows too; returns null when no row has this id.
   */
  public static ReportType getbyid(final int id) {
    return DB.find(ReportType.class).where().eq("id", id).findOne();
  }
  
  public static ReportType getbyname(final String name) {
    return DB.find(ReportType.class).where().eq("deleted", false).eq("name", name).findOne();
  }
  
  /**
   * Deleted types are ignored by the duplicate check, so a name freed by deleteType can be reused.
   * The check and the save are separate steps.
   */
  @NotNull
  public static ReportType addReportType(final String name, final String description) throws Exception {
    if (getbyname(name) == null) {
      final ReportType repType = new ReportType(name, description);
      repType.save();
      logger.debug("Added new ReportType with Name: '" + name + "', Description: '" + description + "'.");
      return repType;
    }
    throw new Exception("ReportType with name: " + name + ", already exists!");
  }
  
  /**
   * True when no non-deleted type uses the name.
   */
  public static boolean is_name_available(final String name) {
    final ExpressionList<ReportType> query = DB.find(ReportType.class).where().eq("deleted", false).eq("name", name);
    return query.findCount() <= 0;
  }
  
  /**
   * Unlike the other overload, this one does not check for an existing name. A missing description
   * or a JSON null becomes an empty string.
   */
  public static ReportType addReportType(final ObjectNode object) {
    final String name = object.get("name").asText();
    String description = "";
    if (object.hasNonNull("description")) { description = object.get("description").asText(); }
    final ReportType newtype = new ReportType(name, description);
    newtype.save();
    logger.debug("Added new ReportType with name: '" + name + "', description: '" + description + "'.");
    return newtype;
  }
  
  /**
   * An unknown id makes getbyid return null, so the setter or save throws and the catch returns
   * null. A failed save also returns null. Fields absent from the JSON keep their current values.
   */
  public static ReportType updateType(final int typeid, final ObjectNode object) {
    logger.info("ReportType - Updating: " + typeid + " ...");
    final ReportType dbenc = getbyid(typeid);
    try {
      if (object.hasNonNull("name")) { dbenc.setName(object.get("name").asText()); }
      if (object.hasNonNull("description")) { dbenc.setDescription(object.get("description").asText()); }
      dbenc.save();
      logger.info("Settings - Finished Updating: " + typeid + ".");
    } catch (final Exception e) { logger.error("Settings - Exception while updating: " + typeid + ".", e); return null; }
    return dbenc;
  }
  
  /**
   * Keeps the row but hides it from getbyname, getList, getTotal and is_name_available.
   */
  public void deleteType() {
    logger.info("ReportType - Deleting: " + this.getId() + " ...");
    setDeleted(true);
    this.save();
    logger.info("ReportType - Finished Deleting: " + this.getId() + ".");
  }
  
  /**
   * Non-deleted types only, in ascending id order.
   */
  public static List<ReportType> getList() {
    return DB.find(ReportType.class).order("id asc").where().eq("deleted", false).findList();
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(final String name) {
    this.name = name;
  }
  
  /**
   * Counts non-deleted types only.
   */
  public static int getTotal() {
    return DB.find(ReportType.class).where().eq("deleted", false).findCount();
  }
  
  public int getId() {
    return this.id;
  }
  
  public void setId(final int id) {
    this.id = id;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public void setDescription(final String description) {
    this.description = description;
  }
  
  public boolean isDeleted() {
    return this.deleted;
  }
  
  public void setDeleted(final boolean deleted) {
    this.deleted = deleted;
  }
  
  public Timestamp getUpdated() {
    return this.updated;
  }
  
  public void setUpdated(final Timestamp updated) {
    this.updated = updated;
  }
  
  public Timestamp getCreated() {
    return this.created;
  }
  
  public void setCreated(final Timestamp created) {
    this.created = created;
  }
}

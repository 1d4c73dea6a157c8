/*
 * Persists a report macro as an Ebean entity in the reports_macros table, tied to a report, an
 * owning user and an optional stored file. Static helpers look up, count, list and check name or
 * path clashes, and all but getbyid skip rows flagged deleted, so deleteMacro is a soft delete
 * that frees the name again. CreateMacro and saveFromJson build or update an entry, labelling any
 * attached file as a macro file and saving it. createCopy duplicates a macro, and its file, into
 * another report.
 */
package models.reports.configs.items;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;

import io.ebean.DB;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.ACLMapper;
import models.reports.Report;
import models.system.StoredFile;
import models.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * Model Class for Report Macros
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "reports_macros")
public class Macro extends ACLMapper<Macro> {

  private static final Logger log = LoggerFactory.getLogger(Macro.class);

  @Id
  @Column(name = "macroid")
  private int id;

  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "report", referencedColumnName = "reportid")
  private Report report;

  @Column(name = "name", length = 64)
  private String name;

  @Column(length = 8)
  private String type;

  @Column(length = 256)
  private String path;

  @OneToOne
  @JoinColumn(name = "macro_file_fileid", referencedColumnName = "fileid")
  private StoredFile macroFile;

  @Column(name = "on_server")
  private boolean onServer;

  /**
   * Excluded from JSON. The owner is exposed instead as a display name through getCreatedNameBy.
   */
  @JsonIgnore
  @ManyToOne(optional = false)
  @JoinColumn(name = "owner", referencedColumnName = "userid")
  private User owner;

  @Column(name = "deleted")
  private boolean deleted;

  @Version
  @UpdatedTimestamp
  private Timestamp updated;

  @CreatedTimestamp
  private Timestamp created;

  public Macro() {
    this.onServer = false;
    this.deleted = false;
  }

  /**
   * Sets only the id. No row is loaded, so the other fields stay null or false.
   */
  public Macro(int id) {
    this.id = id;
    this.onServer = false;
    this.deleted = false;
  }

  public Macro(String name) {
    this.onServer = false;
    this.deleted = false;
    this.name = name;
  }

  /**
   * Returns the primary key as the object id the ACLMapper superclass asks for.
   */
  @Override
  public int getCurrentObjectId() {
    return Math.toIntExact(this.getId());
  }

  /**
   * Looks up by primary key without the deleted filter, so soft-deleted macros are returned too.
   * The result is null when no row has that id.
   */
  public static Macro getbyid(int id) {
    return DB.find(Macro.class, id);
  }

  public static Macro getbynameAndType(String name, Report report, String type) {
    return DB.find(Macro.class)
            .where()
            .eq("deleted", false)
            .eq("name", name)
            .eq("report", report)
            .eq("type", type)
            .findOne();
  }

  /**
   * A name is taken only among non-deleted macros of the same report and type. For example, "init"
   * of one type and "init" of another type can coexist in one report.
   */
  public static boolean is_name_available(String name, Report report, String type) {
    if (DB.find(Macro.class).where().eq("deleted", false)
            .eq("name", name).eq("report", report).eq("type", type).findCount() > 0) {
      return false;
    }

    return true;
  }

  /**
   * Unlike the name check, this one ignores type. Any live macro of the report with this path
   * makes the path unavailable.
   */
  public static boolean is_path_available(String path, Report report) {
    if (DB.find(Macro.class).where().eq("deleted", false)
            .eq("path", path).eq("report", report).findCount() > 0) {
      return false;
    }

    return true;
  }

  /**
   * The row stays in the table and its stored file is left untouched. The name becomes free
   * because every lookup here except getbyid filters on deleted=false.
   */
  public void deleteMacro() {
    setDeleted(true);
    save();
    log.info("Macro with #" + this.getId() + ", was deleted!");
  }


  /**
   * Create new Macro Entry for the Report
   *
   * @param report    Target report object
   * @param name      Name of the macro in the Report
   * @param type      Type of the Macro
   * @param path      Relative path in the Report
   * @param macroFile StoredFile for the Macro
   * @param onServer  Marked as exist on server
   * @param owner     Owner object of the user
   * @return the saved macro
   */
  public static Macro CreateMacro(Report report, String name, String type, String path,
                                  StoredFile macroFile, boolean onServer, User owner) throws Exception {

    // Duplicate names are rejected before anything is saved, so a failing call writes nothing.
    if (!is_name_available(name, report, type)) {
      throw new Exception("Macro '" + name + "' already exists in the report " + report.getName() + " ");
    }

    Macro macroObject = new Macro();
    macroObject.setName(name);
    macroObject.setOwner(owner);
    macroObject.setReport(report);
    macroObject.setType(type);
    macroObject.setPath(FileHelper.fixPathSlashes(path));

    // The file is labelled and saved before the macro row that references it is saved. A null file
    // is allowed and leaves the macro without one.
    if (macroFile != null) {
      macroFile.setLabel(StoredFileLabel.MACRO);
      macroFile.save();
    }
    macroObject.setMacroFile(macroFile);
    macroObject.setOnServer(onServer);

    macroObject.save();
    log.info("Created a new Macro object with id: " + macroObject.getId() + ".");
    return macroObject;
  }

  /**
   * Get the report's non-deleted macros, sorted.
   */
  public static List<Macro> getPage(String sortBy, String order, int reportid) {

    // The field name is joined straight into the order clause, so only identifiers such as name or
    // report.name pass. "name desc" fails on its space, and null also throws.
    if (sortBy == null || !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
      throw new IllegalArgumentException("Invalid sort field");
    }
    // Only "desc", ignoring case and surrounding spaces, gives descending order. " DESC " becomes
    // desc, while null, "" or "up" fall back to asc.
    String direction = "desc".equalsIgnoreCase(order == null ? null : order.trim()) ? "desc" : "asc";
    List<Macro> query = DB.find(Macro.class).where()
            .eq("report.reportid", reportid)
            .eq("deleted", false)
            .order(sortBy + " " + direction)
            .findList();
    return query;
  }

  /**
   * Counts the same rows that getPage lists for that report id.
   */
  public static int getMacrosCount(int b2winid) {
    return DB.find(Macro.class).where()
            .eq("report.reportid", b2winid)
            .eq("deleted", false)
            .findCount();
  }

  /**
   * Save macro data from the json data
   */
  public boolean saveFromJson(String name, String type, JsonNode data, boolean saveit) {
    // With null data nothing changes and false is returned. Otherwise the result is true, even
    // when a referenced file is not found.
    if (data != null) {
      log.info("Macros - saving data:");
      setName(name);
      setType(type);
      // An absent or null key leaves the current path unchanged, and the same holds for onServer
      // below.
      if (data.hasNonNull("path")) {
        setPath(FileHelper.fixPathSlashes(data.get("path").asText()));
      }
      if (data.hasNonNull("macroFile")) {
        // A macroFile object without an id, or with an id that matches no stored file, keeps the
        // current file.
        if (data.get("macroFile").hasNonNull("id")) {
          long fileid = data.get("macroFile").get("id").asLong();
          StoredFile storedFile = StoredFile.getbyid(fileid);
          if (storedFile != null) {
            // The old file is deleted only when a different id replaces it. Sending the same id
            // again just relabels the file and saves it.
            if (this.getMacroFile() != null && this.getMacroFile().getId() != fileid) {
              this.getMacroFile().deleteFile();
            }
            storedFile.setLabel(StoredFileLabel.MACRO);
            storedFile.save();
            setMacroFile(storedFile);
          }
        }
      } else {//If macroFile is null then remove macrofile
        // A missing or null macroFile key means detach: the current file is deleted and the
        // reference is cleared.
        if (this.getMacroFile() != null) {
          this.getMacroFile().deleteFile();
          this.setMacroFile(null);
        }
      }
      if (data.hasNonNull("onServer")) {
        setOnServer(data.get("onServer").asBoolean());
      }
      // With saveit false, the macro's own changes stay unsaved for the caller. Any file deletions
      // and file saves above have already happened.
      if (saveit) {
        this.save();
      }
      log.info("Macros - Finished saving data.");
      return true;
    }
    return false;
  }

  public Macro createCopy(Report report) throws Exception {
    Macro newCopy = new Macro();
    // copyProperties copies each property that has both a getter and a setter, including owner,
    // path, type, onServer, deleted and both timestamps. The id is then reset to 0 and the report
    // replaced, so the copy does not carry the source's key.
    BeanUtils.copyProperties(this, newCopy);
    newCopy.setId(0);
    newCopy.setReport(report);
    // The file is duplicated with its own label, so the copy never shares, and later deletes
    // through saveFromJson, the source's stored file.
    if (this.getMacroFile() != null) {
      StoredFile macroFile = this.getMacroFile();
      newCopy.setMacroFile(macroFile.createCopy(macroFile.getLabel()));
    }
    newCopy.save();
    log.info("Macro - Create a macro id: " + newCopy.getId() + ", from: " + this.getId());
    return newCopy;
  }

  /**
   * Serialized under the key owner in place of the ignored owner field. Returns an empty string
   * when no owner is set.
   */
  @JsonProperty("owner")
  public String getCreatedNameBy() {

    if (this.getOwner() != null) {
      return this.getOwner().getDisplayName();
    }
    return "";
  }

  //<editor-fold defaultstate="collapsed" desc="Getters and Setters"> 
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Timestamp getUpdated() {
    return updated;
  }

  public void setUpdated(Timestamp updated) {
    this.updated = updated;
  }

  public Timestamp getCreated() {
    return created;
  }

  public void setCreated(Timestamp created) {
    this.created = created;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public User getOwner() {
    return owner;
  }

  public void setOwner(User owner) {
    this.owner = owner;
  }

  public Report getReport() {
    return report;
  }

  public void setReport(Report report) {
    this.report = report;
  }

  public StoredFile getMacroFile() {
    return macroFile;
  }

  public void setMacroFile(StoredFile macroFile) {
    this.macroFile = macroFile;
  }

  public boolean isOnServer() {
    return onServer;
  }

  public void setOnServer(boolean onServer) {
    this.onServer = onServer;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }
  //</editor-fold>

}

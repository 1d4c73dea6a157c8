/*
 * Persists one item of a report run as an Ebean entity: status and op strings, JSONB columns for
 * distribution data, an admin log, extra data and approval data, plus links to the run, an output
 * file and the executing user. The run-aware constructor builds a work-folder name from the index
 * and the current time, then resolves that folder. All logging goes through logger(): it returns
 * the run's logger, or in MM mode a per-item file logger kept in the item's subfolder. clean()
 * resets an item to "new"/"process" and deletes its output files. deleteRun() removes files, a
 * temporary default and then the row, unless an approval document references the item.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.AdminLog;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.logger.LogEntity;
import com.draradex.core.logger.NewFileLogger;
import com.draradex.noms.app.helpers.EmailMessage;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.approval.ApprovalDocument;
import models.reports.configs.BDistribute;
import models.reports.configs.ReportDefault;
import models.system.StoredFile;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single Run Item.
 */
@Entity
@Table(name = "reports_runs_items")
public class RunItem extends Model {

  /**
   * Class-level fallback returned by logger() when there is no run or the per-item file logger
   * cannot be opened.
   */
  private static final Logger log = LoggerFactory.getLogger(RunItem.class);

  @Id
  @Column(name = "id")
  private long id;

  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "runid", referencedColumnName = "runid")
  private ReportRun reportRun;

  /**
   * Id of a ReportDefault; 0 means none, and deleteRun only looks it up when the value is above 0.
   */
  @Index
  private long tmpdefaultid = 0;

  @Index
  private int itemindex = 0;

  /**
   * isFinished treats nine of these values as terminal; "new" is the start value and the one
   * clean() restores.
   */
  @Index
  @Column(name = "status", length = 10)
  private String status = "new";

  @Index
  @Column(name = "op", length = 10)
  private String op = "process";

  @ManyToOne(optional = true)
  @JoinColumn(name = "outputfile", referencedColumnName = "fileid")
  private StoredFile outputFile = null;

  /**
   * Stored in column "data" but serialised under the JSON name "bdist".
   */
  @JsonProperty("bdist")
  @DbJsonB
  @Column(name = "data")
  private BDistribute bDist;

  @DbJsonB
  @Column(name = "adminlog")
  private AdminLog adminLog;

  @JsonProperty("extra")
  @DbJsonB
  @Column(name = "extra")
  private RunItemExtra extra;

  @JsonProperty("appData")
  @DbJsonB
  @Column(name = "appdata")
  private RunItemApprovalData appData;
  @JsonIgnore
  @ManyToOne(optional = true)
  @JoinColumn(name = "executedby", referencedColumnName = "userid")
  private User executedby;

  /**
   * Ebean's optimistic-locking counter, checked and incremented on update.
   */
  @JsonIgnore
  @Version
  private long version;

  @CreatedTimestamp
  private java.sql.Timestamp created;

  @UpdatedTimestamp
  private java.sql.Timestamp updated;

  /**
   * Name of this item's subfolder under the run's working directory; it is only used when the run
   * is in MM mode.
   */
  @Column(name = "workdir")
  private String workdir;

  ///////////////////////////////////////////////////
  // Constructor ////////////////////////////////////
  //////////////////

  public RunItem() {
    // Gives every JSON holder a non-null starting value, so getters such as getExtra() can be
    // chained on a new instance.
    this.setAdminLog(new AdminLog());
    this.setBDist(new BDistribute());
    this.setExtra(new RunItemExtra());
    this.setAppData(new RunItemApprovalData());
  }

  public RunItem(ReportRun rRun, int index, final String status) {
    this.setReportRun(rRun);
    this.setItemindex(index);
    this.setTmpdefaultid(0);
    // "hh" is the 12-hour clock and there is no AM/PM marker, so index 3 at 14:05:09 gives
    // "3_<yyyyMMdd>_020509", the same suffix as 02:05:09. The two new Date() calls are also
    // separate readings of the clock.
    this.setWorkdir(index + "_"
      + new SimpleDateFormat("yyyyMMdd").format(new Date())
      + "_"
      + new SimpleDateFormat("hhmmss").format(new Date()));
    // Must come after setReportRun and setWorkdir because it reads both; the returned path is
    // discarded, and the call only matters for the folder work it does in MM mode.
    this.getWorkingSubFolder();

    // Set the Status
    this.setStatus(status);
    // rRun must not be null; the item takes its executing user from the run.
    this.setExecutedby(rRun.getExecutedby());
    this.setAdminLog(new AdminLog());
    this.setBDist(new BDistribute());
    this.setExtra(new RunItemExtra());
    this.setAppData(new RunItemApprovalData());
  }

  ///////////////////////////////////////////////////
  // DB Functions ///////////////////////////////////
  //////////////////

  public static RunItem getbyid(long oboid) {
    // Ebean returns null when no row has this id.
    return DB.find(RunItem.class, oboid);
  }

  @NotNull
  public static List<RunItem> getRunItems(ReportRun reportRun) {
    Query<RunItem> q = DB.createQuery(RunItem.class);
    return q.where().eq("reportRun", reportRun).findList();
  }

  public static List<RunItem> getListForRun(long runid,
    String status,
    long lastDate) {
    Query<RunItem> q = DB.createQuery(RunItem.class);

    // Every expression added to the junction is ANDed with the others.
    Junction<RunItem> junction = q.where().conjunction();

    // "runid" is the join column to the run, not a property of this class.
    junction.add(Expr.eq("runid", runid));
    // lastDate is in epoch milliseconds; 0 or any negative value turns off the "updated after"
    // filter.
    if (lastDate > 0) {
      junction.add(Expr.gt("updated", new java.sql.Timestamp(lastDate)));
    }
    // status must not be null. An empty string skips the filter, and any other value is used as a
    // LIKE pattern, so "%" matches every status.
    if (!status.isEmpty()) {
      junction.add(Expr.like("status", status));
    }

    return q.orderBy("itemindex ASC").findList();
  }

  ///////////////////////////////////////////////////
  // Functions //////////////////////////////////////
  //////////////////

  /**
   * Load Sub Folder for Working on the File, if the working folder is shared, 
   * no need for Sub Folder
   *
   * @return the folder this item works in
   */
  @JsonIgnore
  public String getWorkingSubFolder() {
    // In MM mode the path is the run's working directory combined with workdir, and it goes
    // through FileHelper.checkAndCreate. A failure is only logged, and the path is still returned;
    // it stays "" if combine itself threw.
    if (this.getReportRun().isMMMode()) {
      String fullPath = "";
      try {
        fullPath = FileHelper.combine(
          this.getReportRun().getWorkingDir(),
          this.getWorkdir()
        );
        FileHelper.checkAndCreate(fullPath);
      } catch (Exception e) {
        log.error("Failed to create RunItem Sub Folder: " + fullPath, e);
      }
      return fullPath;
    } else {
      return this.getReportRun().getWorkingDir();
    }
  }

  public void initBeforeUI() {
    // Uses the run's executing user, not this item's executedby field.
    EmailMessage.init(this, this.getReportRun().getExecutedby());
  }

  public boolean deleteRun() {
    // The return value is inverted: true means nothing was deleted because an approval document
    // references this item, and false means deletion went ahead.
    if (ApprovalDocument.has_runitem(this)) {
      return true;
    }

    //Delete OutputFile
    if (this.getOutputFile() != null) {
      this.getOutputFile().deleteFile();
    }
    if (this.getExtra().getOutputFileWithoutImages() != null) {
      // Stores the result of reGetFile() back into extra and deletes through that fresh reference.
      this.getExtra().setOutputFileWithoutImages(this.getExtra().getOutputFileWithoutImages().reGetFile());
      this.getExtra().getOutputFileWithoutImages().deleteFile();
    }
    //Delete Generated Default Object
    if (this.getTmpdefaultid() > 0) {
      ReportDefault defObject = DB.find(ReportDefault.class, this.getTmpdefaultid());
      if (defObject != null) {
        // A default of any other type is left in place.
        if (defObject.getType().equals("tmp")) {
          defObject.deleteDefault();
        }
      }
    }

    this.delete();

    log.debug("Deleting RunItem #" + this.getId() + " Finished.");
    return false;
  }

  public void AddAdminLog(Logger logger, String type, String msg, long indexid,
    String status, boolean resolvable) throws Exception {
    // The line is only added to the in-memory admin log; it reaches the database on the next
    // save() or update(). status must not be null. "success" logs at info level, "warning" at
    // warn, and anything else at error.
    this.getAdminLog().AddLog(type, msg, indexid, status, resolvable);
    String logline = "AdminLog - " + type + " - " + msg;
    if (status.equals("success")) {
      logger.info(logline);
    } else if (status.equals("warning")) {
      logger.warn(logline);
    } else {
      logger.error(logline);
    }
  }

  @JsonView(Views.EXPORT.class)
  public AdminLog getAdminLog() {
    return this.adminLog;
  }

  public RunItemExtra getExtra() {
    return this.extra;
  }

  public RunItemApprovalData getAppData() {
    return this.appData;
  }

  public void setBDist(BDistribute dataObject) {
    this.bDist = dataObject;
  }

  public void setExtra(RunItemExtra extraObject) {
    this.extra = extraObject;
  }

  public void setAppData(RunItemApprovalData appDataObject) {
    this.appData = appDataObject;
  }

  public BDistribute getBDist() {
    return this.bDist;
  }

  public Logger logger() {
    if (getReportRun() != null) {
      // Outside MM mode the item shares the run's logger, so its lines go to the run's log.
      if (!getReportRun().isMMMode()) {
        return getReportRun().logger();
      } else {
        try {
          // Each call resolves the log path through getWorkingSubFolder(), which also runs
          // checkAndCreate. The logger comes from NewFileLogger.openLogs, keyed by "RunItem-<id>"
          // and <subfolder>/run.log.
          return NewFileLogger.openLogs.get(LogEntity.builder()
            .name("RunItem-" + getId())
            .filePath(getLogFile())
            .build());
        } catch (Exception e) {
          log.error("Failed to init logger for RunItem #" + getId(), e);
        }
      }
    }
    return log;
  }

  public void closeLogger() {
    // Closes whatever logger() resolves to right now, which outside MM mode is the run's logger or
    // the class fallback.
    NewFileLogger.closeLogger(logger());
  }

  @NotNull
  private String getLogFile() {
    return FileHelper.combine(getWorkingSubFolder(),
      "run" + ".log");
  }

  @JsonProperty("finished")
  public boolean isFinished() {
    // Throws if status is null; "new", "process"-stage values and any unknown value count as not
    // finished.
    return this.getStatus().equals("aborted")
      || this.getStatus().equals("failed")
      || this.getStatus().equals("completed")
      || this.getStatus().equals("initfailed")
      || this.getStatus().equals("noaction")
      || this.getStatus().equals("void")
      || this.getStatus().equals("denied")
      || this.getStatus().equals("failinapp")
      || this.getStatus().equals("nodata");
  }

  @JsonProperty("failednum")
  public int countFailedlogLines() {
    // The condition reduces to: status "failed", and either unresolved or not resolvable, and type
    // not uiprint/mailboss/mailme. A failed, resolvable, resolved line is skipped, while a failed
    // line that is not resolvable counts even when it is marked resolved.
    int failedNum = 0;
    List<AdminLogLine> adminlines = this.getAdminLog().getLogLines();
    for (int adminInd = 0; adminInd < adminlines.size(); adminInd++) {
      //Count failed lines that are unresolved or not resolvable, skipping uiprint and mail lines.
      if (adminlines.get(adminInd).getStatus().equals("failed")
        && ((!adminlines.get(adminInd).isResolved()
        && adminlines.get(adminInd).isResolvable())
        || !adminlines.get(adminInd).isResolvable())
        && !adminlines.get(adminInd).getType().equals("uiprint")
        && !adminlines.get(adminInd).getType().equals("mailboss")
        && !adminlines.get(adminInd).getType().equals("mailme")) {
        failedNum++;
      }
    }
    return failedNum;
  }

  public int countSuccesslogLines() {
    // Same filter as countFailedlogLines but for "success". It is not a get/is method and has no
    // @JsonProperty, so Jackson does not serialise it.
    int succeededNum = 0;
    List<AdminLogLine> adminlines = this.getAdminLog().getLogLines();
    for (int adminInd = 0; adminInd < adminlines.size(); adminInd++) {
      //Count successful lines that are unresolved or not resolvable, skipping uiprint and mail lines.
      if (adminlines.get(adminInd).getStatus().equals("success")
        && ((!adminlines.get(adminInd).isResolved()
        && adminlines.get(adminInd).isResolvable())
        || !adminlines.get(adminInd).isResolvable())
        && !adminlines.get(adminInd).getType().equals("uiprint")
        && !adminlines.get(adminInd).getType().equals("mailboss")
        && !adminlines.get(adminInd).getType().equals("mailme")) {
        succeededNum++;
      }
    }
    return succeededNum;
  }

  @JsonIgnore
  public void setUIPrintLogLinesResolved() {
    // Only changes the in-memory log; the item must be saved for the change to persist.
    List<AdminLogLine> adminlines = this.getAdminLog().getLogLines();
    for (int adminInd = 0; adminInd < adminlines.size(); adminInd++) {
      if (adminlines.get(adminInd).getType().equals("uiprint")) {
        adminlines.get(adminInd).setResolved(true);
      }
    }
  }

  public void clean() throws JsonProcessingException {
    // Resets the item to its starting state, so it must already be persisted for the final
    // update() to work.
    this.setStatus("new");
    this.setOp("process");
    this.setAdminLog(new AdminLog());
    this.setBDist(new BDistribute());
    // Deletes the image-free output file before extra is replaced, because the new RunItemExtra no
    // longer holds that reference.
    if (this.getExtra().getOutputFileWithoutImages() != null) {
      this.getExtra().getOutputFileWithoutImages().deleteFile();
    }
    this.setExtra(new RunItemExtra());
    this.setAppData(new RunItemApprovalData());
    if (this.getOutputFile() != null) {
      this.getOutputFile().deleteFile();
      this.setOutputFile(null);
    }
    // Loads a fresh copy of the run by id instead of using the cached reportRun. Its progress and
    // status are reset only in B2W mode.
    ReportRun run = ReportRun.getbyid(this.getReportRun().getRunid());
    if (run.isB2WMode()) {
      run.setProgress(0);
      run.setStatus("new");
      run.save();
    }
    this.update();
  }

  @Override
  public void update() {
    // Goes through logger(), so in MM mode every update can open the per-item log file.
    this.logger().debug("Updating runItem {}", this.getId());
    super.update();
  }

  @Override
  public void save() {
    this.logger().debug("Saving runItem {}", this.getId());
    super.save();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public ReportRun getReportRun() {
    return reportRun;
  }

  public void setReportRun(ReportRun reportRun) {
    this.reportRun = reportRun;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    try {
      // A logging failure is swallowed so that the status assignment below always happens.
      logger().debug("Status changed from: " + this.status + ", To: " + status);
    } catch (Exception ex) {
    }
    this.status = status;
  }

  public java.sql.Timestamp getCreated() {
    return created;
  }

  public void setCreated(java.sql.Timestamp created) {
    this.created = created;
  }

  public java.sql.Timestamp getUpdated() {
    return updated;
  }

  public void setUpdated(java.sql.Timestamp updated) {
    this.updated = updated;
  }

  /**
   * Private: only the constructors and clean() replace the admin log.
   */
  private void setAdminLog(AdminLog adminLog) {
    this.adminLog = adminLog;
  }

  public StoredFile getOutputFile() {
    return outputFile;
  }

  public void setOutputFile(StoredFile outputFile) {
    this.outputFile = outputFile;
  }

  public long getTmpdefaultid() {
    return tmpdefaultid;
  }

  public void setTmpdefaultid(long tmpdefaultid) {
    this.tmpdefaultid = tmpdefaultid;
  }

  public int getItemindex() {
    return itemindex;
  }

  public void setItemindex(int itemindex) {
    this.itemindex = itemindex;
  }

  public String getWorkdir() {
    return workdir;
  }

  public void setWorkdir(String workdir) {
    this.workdir = workdir;
  }

  public User getExecutedby() {
    return executedby;
  }

  public void setExecutedby(User executedby) {
    this.executedby = executedby;
  }

  public String getOp() {
    return op;
  }

  public void setOp(String op) {
    try {
      // Same guard as setStatus: a logging failure must not stop the op assignment.
      logger().debug("Op changed from: " + this.op + ", To: " + op);
    } catch (Exception ex) {
    }
    this.op = op;
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(long version) {
    this.version = version;
  }

}

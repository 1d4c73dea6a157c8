/*
 * Persists one report run as an Ebean entity and drives its lifecycle. CreateJob copies a
 * ReportRunInput into a new run and may rewrite an SAP text file. It then saves the run so that
 * its id and creation time exist, and only after that derives a working directory, a run.log file
 * and, in b2win mode, a first RunItem. setJobStarted, setJobFinished (which may email the log) and
 * abort move the run through its statuses, while the static queries serve paged and incremental
 * history views. deleteRun removes the run's items, unshared files, working directory and any
 * temporary default.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.DateHelper;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.logger.LogEntity;
import com.draradex.core.logger.NewFileLogger;
import com.draradex.noms.app.helpers.EmailLog;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.draradex.noms.app.helpers.TextFileConvert;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import models.Company;
import models.acl.defines.ACLSubject;
import models.reports.Report;
import models.reports.configs.ReportDefault;
import models.system.StoredFile;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "reports_runs")
@SuppressWarnings("JpaModelReferenceInspection")
public class ReportRun extends Model {
    /**
     * Class-level logger, used for messages that are not tied to one run's own log file and as the
     * fallback when logger() cannot open that file.
     */
    private static final Logger log = LoggerFactory.getLogger(ReportRun.class);

    /**
     * Primary key. It is assigned on the first save, and getRelativeDir and logger() fold it into
     * the directory and logger names.
     */
    @Id
    @Column(name = "runid")
    private long runid;

    @ManyToOne
    @JoinColumn(name = "reportid", referencedColumnName = "reportid")
    private Report report;

    /**
     * Still written by CreateJob from the input server's id. historyQuery filters on it, and
     * getCompanyObject uses it to look up the company.
     */
    @Deprecated
    @Index
    @Column(name = "inputserverid")
    private int inputserverid;

    /**
     * Run mode string. isB2WMode tests for "b2win" (the constructor default) and isMMMode tests
     * for "mm".
     */
    @Column(length = 8)
    private String runMode;

    @Column(name = "src", length = 8)
    private ReportRunSrc source;

    @Column(length = 8)
    private String langId;

    /**
     * Holds only the company code. CreateJob stores "" when the input has no company, and
     * getCompanyObject resolves the full Company from this code.
     */
    @Column(length = 8)
    private String company;

    @Column(length = 16)
    private String encoding;

    @Column(name = "pagelength")
    private int pageLength;

    /**
     * Username of the executing user. The history user filter matches it with like, alongside the
     * createdby and executedby links.
     */
    @Index
    @Column(name = "login", length = 64)
    private String loginUser;

    /**
     * Items are loaded lazily in creation order, and cascade ALL means saving or deleting the run
     * also saves or deletes them. They are serialized only under the EXPORT view.
     */
    @JsonView(Views.EXPORT.class)
    @OrderBy("created ASC")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "reportRun")
    private List<RunItem> runItems;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "createdby", referencedColumnName = "userid")
    private User createdby;

    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "executedby", referencedColumnName = "userid")
    private User executedby;

    @Column(name = "time_start")
    private Timestamp timestart;

    @Column(name = "time_end")
    private Timestamp timeend;

    @Column(name = "progress")
    private int progress;

    @Column(name = "progressmsg", length = 300)
    private String progressMsg;

    @Lob
    @Column(name = "userlog")
    private String userlog;

    /**
     * Free-form status string such as "new", "running", "completed" or "is in approval".
     * getCSSClass, isFinished and abort compare it by exact text, so a new value must be added to
     * those checks as well.
     */
    @Index
    @Column(name = "status", length = 16)
    private String status;

    @Deprecated
    @OneToOne
    @JoinColumn(name = "logfile_fileid", referencedColumnName = "fileid")
    private StoredFile logfile;

    @ManyToOne(optional = true)
    @JoinColumn(name = "reptxtfile", referencedColumnName = "fileid")
    private StoredFile repTXTfile;

    @ManyToOne(optional = true)
    @JoinColumn(name = "repbpffile", referencedColumnName = "fileid")
    private StoredFile repBPFfile;

    @ManyToOne(optional = true)
    @JoinColumn(name = "reprtffile", referencedColumnName = "fileid")
    private StoredFile repRTFfile;

    /**
     * When the default is marked temporary, deleteRun deletes it together with the run.
     * sendEmailLog dereferences it, so setJobFinished needs it to be non-null.
     */
    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "repdefault", referencedColumnName = "defaultid")
    private ReportDefault reportDefault;

    /**
     * Stored as a JSONB column. For SAP input, CreateJob records the id of the original text file
     * here after replacing the file.
     */
    @DbJsonB
    @Column(name = "extra")
    private ReportRunInputData input;

    /**
     * JSONB column for run flags such as auto mode, the command, the IP address and whether the
     * email log has already been sent.
     */
    @DbJsonB
    @Column(name = "data")
    private ReportRunData data;

    @JsonIgnore
    @Column(name = "cmnt", length = 512)
    private String comment;

    /**
     * Optimistic-lock version maintained by Ebean. A save from a stale instance fails rather than
     * silently overwriting newer changes.
     */
    @JsonIgnore
    @Version
    private long version;

    /**
     * Set by Ebean on insert. Until then it is null, so logger() returns null and getRelativeDir
     * cannot format a directory name.
     */
    @Index
    @CreatedTimestamp
    private Timestamp created;

    @Index
    @UpdatedTimestamp
    private Timestamp updated;

    /**
     * Lazily filled cache for getCompanyObject. It is transient, so it is never persisted.
     */
    @Transient
    private Company compObject;

    /**
     * Computed by initBeanPerms for the requesting user and only ever written out to JSON.
     * Incoming JSON cannot set it.
     */
    @JsonProperty(value = "aclRead", access = JsonProperty.Access.READ_ONLY)
    @Transient
    public boolean aclRead;

    @JsonProperty(value = "aclMod", access = JsonProperty.Access.READ_ONLY)
    @Transient
    public boolean aclMod;


    /**
     * Sets defaults so that a fresh, unsaved run already has a non-null mode, messages, log text,
     * input object and data object. Status stays null until setStatus is called.
     */
    @SuppressWarnings("ConstantConditions")
    public ReportRun() {
        runMode = "b2win";
        progressMsg = "";
        userlog = "";
        comment = "";
        compObject = null;
        aclRead = false;
        aclMod = false;
        input = new ReportRunInputData();
        data = new ReportRunData();
    }

    /**
     * Primary-key lookup through Ebean. It returns null when no run has this id.
     */
    public static ReportRun getbyid(long runid) {
        return DB.find(ReportRun.class, runid);
    }//getbyid

    /**
     * Runs an existence query on runid without loading the entity itself.
     */
    public static boolean runExists(long runId) {
        return DB.find(ReportRun.class).where().eq("runid", runId).exists();
    }

    @NotNull
    private static Query<ReportRun> historyQuery(User filterUser, String filterby, ReportRunSrc filterBySrc, int reportid, Date from, Date to, int inputserverid) {
        io.ebean.Query<ReportRun> q = DB.createQuery(ReportRun.class);
        io.ebean.Junction<ReportRun> junction = q.where().conjunction();

        if (from != null && to != null) {
            // The upper bound is passed through DateHelper.addDay before the between check, and
            // the between is added only when both dates are given.
            to = DateHelper.addDay(to);
            junction.add(Expr.between("created", from, to));
        }

        if (reportid > 0)
            junction.add(Expr.eq("reportid", reportid));

        if (filterBySrc != null)
            junction.add(Expr.eq("source", filterBySrc));

        if (inputserverid > 0)
            junction.add(Expr.eq("inputserverid", inputserverid));

        // Uses like rather than eq, so filterby may carry SQL wildcards, for example "fail%".
        if (!filterby.equals("all"))
            junction.add(Expr.like("status", filterby));

        if (filterUser != null) {
            // Nested OR inside the AND. A run matches the user when its login is like the
            // username, or when the user created it, or when the user executed it.
            io.ebean.Junction<ReportRun> userJunction = junction.disjunction();
            userJunction.add(Expr.like("login", filterUser.getUsername()));
            userJunction.add(Expr.eq("createdby", filterUser));
            userJunction.add(Expr.eq("executedby", filterUser));
        }
        return q;
    }

    public static PagedList<ReportRun> getPageUserHistory(User filterUser, int page, int pagelimit, String filterby,
                                                          ReportRunSrc filterBySrc, int reportid, Date from, Date to,
                                                          int inputserverid) {
        // page is 1-based. For example, page 3 with pagelimit 20 starts at row (3-1)*20 = 40 and
        // returns at most 20 runs, newest first.
        Query<ReportRun> q = historyQuery(filterUser, filterby, filterBySrc, reportid, from, to, inputserverid);
        return q.order("created desc")
                .setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
    }

    public static List<ReportRun> getRefreshed(User filterUser, int reportid, String filterby, ReportRunSrc filterBySrc,
                                               int inputserverid, Date from, Date to, long lastrunid, long lastDate) {
        // Moves the cutoff back one second so that runs updated very close to the last poll are
        // sent again rather than lost. For example, lastDate 5000 gives a cutoff of 4000 ms.
        Timestamp timestampDate = new Timestamp(lastDate - 1000);
        Query<ReportRun> q = historyQuery(filterUser, filterby, filterBySrc, reportid, from, to, inputserverid);
        // A run is returned when it is newer than the last known id or was updated after the
        // cutoff, on top of all the usual history filters.
        q.where().add(Expr.or(Expr.gt("runid", lastrunid), Expr.gt("updated", timestampDate)));
        return q.order("created DESC").findList();
    }

    public static int getTotalRuns(long reportid) {
        return DB.find(ReportRun.class).where().eq("reportid", reportid).findCount();
    }

    @NotNull
    public static List<ReportRun> getReportRuns(long reportid) {
        ExpressionList<ReportRun> query = DB.find(ReportRun.class).where().eq("reportid", reportid);
        return query.findList();
    }

    /**
     * Unfiltered and unordered paging over every run, with the same 1-based page arithmetic as
     * getPageUserHistory.
     */
    public static List<ReportRun> getAllRuns(int page, int pagelimit) {
        PagedList<ReportRun> query = DB.find(ReportRun.class)
                .setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
        return query.getList();
    }

    public static int getTotalAllRuns() {
        return DB.find(ReportRun.class).findCount();
    }

    @NotNull
    public static List<ReportRun> getOldRuns(int olderThan, List<String> statuses, int maxRows) {
        ExpressionList<ReportRun> query = DB.find(ReportRun.class).where()
                .add(Expr.in("status", statuses));
        if (olderThan > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -olderThan);
            query = query.lt("created", new Timestamp(cal.getTimeInMillis()));
        }
        return query.setMaxRows(maxRows).orderBy("runid ASC").findList();
    }

    @NotNull
    public static List<ReportRun> getPageByStatus(String status) {
        // Matches with like, so the status may contain wildcards, unlike getCountbyStatus, which
        // uses exact equality.
        return DB.find(ReportRun.class).where().like("status", status).findList();
    }//getPageByStatus

    public static int getCountbyStatus(String status) {
        ExpressionList<ReportRun> query = DB.find(ReportRun.class).where().eq("status", status);
        return query.findCount();
    }

    @JsonIgnore
    public File getLogFile() throws Exception {
        // getWorkingDir creates the run directory if it is missing, so only the file itself may
        // still need creating here. Because the path depends on the creation time, the run must
        // already be saved.
        File logFile = new File(FileHelper.combine(this.getWorkingDir(), "run.log"));
        if (!logFile.exists() && !logFile.createNewFile())
            throw new Exception("Failed to create log file: " + logFile.getAbsolutePath());
        return logFile;
    }

    /**
     * Writes the header block to the run's own log. It needs a saved run with a report and a
     * creator, since logger() and the getters are used without null checks.
     */
    private static void printRun(ReportRun newRun, String workingdir, File logFile, ReportRunInput input) {
        newRun.logger().info("#####################################");
        newRun.logger().info("# - Run id - " + newRun.getRunid());
        newRun.logger().info("# - Report id\t- " + newRun.getReport().getReportid());
        newRun.logger().info("# - Run Mode\t- " + newRun.getRunMode());
        newRun.logger().info("# - Input Server - " + newRun.getInputServer());
        newRun.logger().info("# - Created By - " + newRun.getCreatedby().getDisplayName());
        newRun.logger().info("# - Company - " + newRun.getCompany());
        newRun.logger().info("# - Langid - " + newRun.getLangId());
        newRun.logger().info("# - Encoding - " + newRun.getEncoding());
        newRun.logger().info("# - Page Length - " + newRun.getPageLength());
        if (newRun.getRepTXTfile() != null)
            newRun.logger().debug("# - Text File ID - " + newRun.getRepTXTfile().getId());
        if (newRun.getRepBPFfile() != null)
            newRun.logger().debug("# - BPF File ID - " + newRun.getRepBPFfile().getId());
        // The RTF file id is logged only in b2win mode, even when an RTF file is attached in
        // another mode.
        if (newRun.isB2WMode()) {
            if (newRun.getRepRTFfile() != null)
                newRun.logger().debug("# - RTF File ID - " + newRun.getRepRTFfile().getId());
        }

        newRun.logger().info("# - Working Dir - " + workingdir);
        newRun.logger().info("# - Log File - " + logFile.getAbsolutePath());
        // The configured run, login, extra input, API client and description appear only for
        // API-sourced runs. The client IP is logged for every source.
        if (input.isFromAPI()) {
            if (!input.getConfiguredRun().isEmpty())
                newRun.logger().info("# - Configured Run - " + input.getConfiguredRun());
            newRun.logger().info("# - Login Name - " + input.getExecutedBy().getUsername());
            newRun.logger().debug("# - Extra Object - " + input.getInput());
            newRun.logger().debug("# - API Client - " + input.getComment());
            newRun.logger().info("# - Description - " + input.getDescription());
        }
        newRun.logger().info("# - From IP - " + input.getIp());
        newRun.logger().info("#####################################");
    }

    public static ReportRun CreateJob(ReportRunInput input) throws Exception {
        // Renames the calling thread, and the name stays after this method returns.
        Thread.currentThread().setName("CreateRunThread");
        log.debug("Creating new Job for Report #" + input.getReport().getReportid());

        ReportRun newRun = new ReportRun();

        newRun.setInputserverid(input.getInputServer().getId());
        newRun.setCreatedby(input.getCreatedBy());
        newRun.setReport(input.getReport());
        newRun.setRunMode(input.getRunMode());
        newRun.setSource(input.getSource());
        newRun.setLangId(input.getLangId());
        // A missing company becomes the empty code "" instead of null.
        newRun.setCompany(input.getCompany() != null ? input.getCompany().getCode() : "");
        newRun.setEncoding(input.getEncoding());
        newRun.setPageLength(input.getPageLength());
        newRun.setLoginUser(input.getExecutedBy().getUsername());
        newRun.setExecutedby(input.getExecutedBy());
        // At this point the run is unsaved, so logger() returns null and setStatus skips both the
        // change message and the comparison with the still-null previous status.
        newRun.setStatus("new");
        newRun.setRepTXTfile(input.getRepTXTFile());
        newRun.setRepBPFfile(input.getRepBPFFile());
        newRun.setRepRTFfile(input.getRepRTFFile());
        newRun.setReportDefault(input.getReportDefault());
        newRun.getData().setCr(input.getConfiguredRun());
        newRun.getData().setAutoMode(input.isAutoMode());
        newRun.getData().setEncodingOrig(input.getEncodingOrig());
        newRun.getData().setAutoModeNoAction(input.isAutoModeNoAction());
        newRun.getData().setCommand(input.getCommand());
        newRun.getData().setBpf2txt(input.isRunbpf2txt());
        newRun.getData().setIpAddress(input.getIp());

        // Checked after the fields are filled but before anything is saved, so a missing default
        // leaves no row, directory or log file behind.
        if (input.getReportDefault() == null)
            throw new Exception("Can't create reportrun without default object!");

        ReportRunInputData inputDataObject = input.getInput();
        // For SAP input servers, the text file is converted with the run's encoding. The page
        // length and text file are replaced only when the conversion finds a positive page length,
        // and the original file id is kept in the input data.
        if (input.getInputServer().isSAP()) {
            TextFileConvert converted = new TextFileConvert(input.getRepTXTFile(), input.getEncoding());
            converted.convert();
            if (converted.getNewPageLength() > 0) {
                newRun.setPageLength(converted.getNewPageLength());
                newRun.setRepTXTfile(converted.getNewTextFile());
                inputDataObject.setOrigFileid(input.getRepTXTFile().getId());
            } else
                log.info("No page length found in text, we didn't replace it.");
        }
        newRun.setInput(inputDataObject);

        // This first save assigns runid and the created timestamp. The working directory and log
        // file below depend on both, so they must come after it.
        newRun.save();

        String workingDir = newRun.getWorkingDir();
        File logFile = newRun.getLogFile();

        // In b2win mode the first item gets index 0 and status "new" and carries the default's id
        // and the executor. After saving, the run is refreshed so runItems reflects the stored
        // item.
        if (input.getRunMode().equals("b2win")) {
            RunItem item = newRun.createRunItem(0, "new");
            item.setTmpdefaultid(input.getReportDefault().getId());
            item.setExecutedby(input.getExecutedBy());
            item.save();
            log.debug("Created RunItem: " + item.getId() + ", Automode: " + newRun.getData().isAutoMode() + ", CMD: " + newRun.getData().getCommand());
            newRun.save();
            newRun.refresh();
        } else {
            // In other modes the run gets an empty item list, so getRunItems is not null right
            // after creation.
            newRun.setRunItems(new ArrayList<>());
        }

        printRun(newRun, workingDir, logFile, input);
        log.info("Finished Creating new Job for Report #" + input.getReport().getReportid() + ".");

        // Closes the file logger once the header is written, so the job does not keep the log file
        // open.
        newRun.closeLogger();
        return newRun;
    }

    /**
     * Deletes in a fixed order: first run items, then stored files, the working directory, a
     * temporary default, and finally the row. An item that reports an approval stops everything
     * after it, though items processed before it have already been deleted.
     */
    public void deleteRun() {
        File workingDir = new File(this.getWorkingDir());

        for (RunItem runitem : RunItem.getRunItems(this)) {
            boolean hasApproval = runitem.deleteRun();
            if (hasApproval) {
                log.debug("RunItem #" + runitem.getId() + " has approval, not deleting run");
                return;
            }
        }

        if (this.getRepBPFfile() != null) {
            // A file is deleted only when the report does not point at the same stored file id, so
            // a file shared with the report survives the run's deletion.
            if (this.getRepBPFfile().isSameId(this.getReport().getRepBPFfile()))
                log.warn("Skipped deletion of file: #" + this.getRepBPFfile().getId() + ", used in report #" + this.getReport().getReportid());
            else
                this.getRepBPFfile().deleteFile();
        }

        if (this.getRepRTFfile() != null) {
            if (this.getRepRTFfile().isSameId(this.getReport().getRepRTFfile()))
                log.warn("Skipped deletion of file: #" + this.getRepRTFfile().getId() + ", used in report #" + this.getReport().getReportid());
            else
                this.getRepRTFfile().deleteFile();
        }

        // The run's text file is compared with the report's main file (getRepfile), not with a
        // separate text-file field.
        if (this.getRepTXTfile() != null) {
            if (this.getRepTXTfile().isSameId(this.getReport().getRepfile()))
                log.warn("Skipped deletion of file: #" + this.getRepTXTfile().getId() + ", used in report #" + this.getReport().getReportid());
            else
                this.getRepTXTfile().deleteFile();
        }

        // On success, the parent directory (the year-week folder) is removed too if nothing is
        // left in it. A failure is logged, and deletion of the row continues regardless.
        if (FileHelper.deleteDirectory(workingDir, true)) {
            log.info("Cleaning job #" + this.getRunid() + " - Directory: " + workingDir.getAbsolutePath() + " deleted.");
            FileHelper.deleteIfEmptyDir(workingDir.getParent());
        } else {
            log.error("Cleaning job #" + this.getRunid() + " - Failed to delete Directory: " + workingDir.getAbsolutePath() + "!");
        }

        if (this.getReportDefault() != null && this.getReportDefault().isTmp())
            this.getReportDefault().deleteDefault();
        // Ebean delete of the run. The cascade on runItems also covers any items still linked to
        // it.
        this.delete();
    }

    public boolean isB2WMode() {
        return this.getRunMode().equals("b2win");
    }

    public boolean isMMMode() {
        return this.getRunMode().equals("mm");
    }

    /**
     * Saves the new item, then reloads it by id, so the caller gets the stored state rather than
     * the in-memory instance.
     */
    public RunItem createRunItem(int index, String status) {
        RunItem item = new RunItem(this, index, status);
        item.save();
        item = RunItem.getbyid(item.getId());
        return item;
    }

    @JsonIgnore
    @SuppressWarnings("ConstantConditions")
    public RunItem getFirstItem() {
        // In mm mode this only logs an error and still goes on to return the first item if there
        // is one.
        if (this.isMMMode())
            logger().error("Can't get First RunItem Object when you are Smart Engine mode.");

        if (!this.getRunItems().isEmpty())
            return this.getRunItems().get(0);

        logger().error("Can't get First RunItem Object.");
        // Returns null when the run has no items, after logging the error.
        return null;
    }

    public Logger logger() {
        // Before the first save there is no creation time and no directory, so no per-run logger
        // exists and callers receive null.
        if (this.getCreated() == null)
            return null;

        try {
            // The logger is named "Run-" plus the id and writes to this run's run.log. Resolving
            // the path may create the directory and the file.
            return NewFileLogger.openLogs.get(
                    LogEntity.builder().name("Run-" + this.getRunid()).filePath(getLogFile().getAbsolutePath())
                            .build());
        } catch (Exception e) {
            log.error("Failed to init logger for run #" + this.getRunid(), e);
            // If the log file cannot be resolved, it falls back to the class logger so that
            // callers still get a usable Logger.
            return log;
        }
    }

    public void closeLogger() {
        NewFileLogger.closeLogger(logger());
    }

    /**
     * Marks the run as running, stamps the start time with the current clock and saves
     * immediately.
     */
    public void setJobStarted() {
        this.setStatus("running");
        Date date = new Date();
        this.setTimestart(new Timestamp(date.getTime()));

        this.save();
    }

    /**
     * Sets the final status, forces progress to 100, stamps the end time and saves, then may email
     * the log. Because the save comes first, the email sees the finished state.
     */
    public void setJobFinished(String status) {
        this.setStatus(status);
        this.setProgress(100);
        Date date = new Date();
        this.setTimeend(new Timestamp(date.getTime()));

        this.save();
        this.sendEmailLog();
    }

    /**
     * Only items that are pending, running, queued or new become "aborted", each saved on its own.
     * Finished items keep their status, and the run's own status is not changed here.
     */
    public void abort() {
        for (int index = 0; index < this.getRunItems().size(); index++) {
            RunItem runItem = this.getRunItems().get(index);
            if (runItem.getStatus().equals("pending") ||
                    runItem.getStatus().equals("running") ||
                    runItem.getStatus().equals("queue") ||
                    runItem.getStatus().equals("new")) {
                runItem.setStatus("aborted");
                runItem.update();
            }
        }
    }

    private void sendEmailLog() {
        // The flag is saved before sending, so a later call never sends the log twice. A failed
        // send is logged and the flag stays set. This requires a non-null report default.
        if (this.getDefault().getBDistribute().isSendLog() && !this.getData().isEmailLogSent()) {
            this.logger().debug("SENDING LOG");
            this.getData().setEmailLogSent(true);
            this.save();
            // This local variable named log hides the class logger inside the block, which is why
            // the failure below goes through the run logger.
            EmailLog log = new EmailLog(this);
            try {
                log.sendLog();
            } catch (Exception e) {
                this.logger().error("Failed to send email log for run #" + this.getRunid(), e);
            }
        }
    }

    /**
     * Both flags come from the report's ACL for the user. In mm mode without the smart engine they
     * are left as they were, which is false for a freshly constructed run.
     */
    public void initBeanPerms(User user, boolean hasSmartEngine) {

        if (this.isMMMode()) { //Smart Engine
            if (hasSmartEngine) {
                aclMod = this.getReport().isAllowed(user, ACLSubject.B2OUTPUT_MOD);
                aclRead = this.getReport().isAllowed(user, ACLSubject.B2OUTPUT_READ);
            }
        } else { //B2Win
            aclMod = this.getReport().isAllowed(user, ACLSubject.B2OUTPUT_MOD);
            aclRead = this.getReport().isAllowed(user, ACLSubject.B2OUTPUT_READ);
        }

    }

    public void addToUserLog(String message) {
        // Needs a saved run, because logger() is called without a null check.
        logger().info("Append to User log: " + message);
        // Appends one line per call. For example, starting from "" and adding "A" and then "B"
        // gives "A\nB\n".
        this.setUserlog(this.getUserlog() + message + "\n");
    }

    @JsonProperty("reportid")
    public int getReportId() {
        return this.getReport().getReportid();
    }

    @JsonProperty("reportcode")
    public String getReportCode() {
        return this.getReport().getReport();
    }

    @JsonProperty("reportname")
    public String getReportName() {
        return this.getReport().getName();
    }

    @JsonProperty("inputserver")
    public String getInputServer() {
        // Taken from the report's input server, not from the stored inputserverid.
        return this.getReport().getInputServer().getName();
    }

    @JsonProperty("canRun")
    public boolean canRun() {
        if (this.getReport().isDeleted())
            return false;
        return true;
    }

    @JsonProperty("rDeleted")
    public boolean reportDeleted() {
        return this.getReport().isDeleted();
    }

    @JsonIgnore
    public String getWorkingDir() {
        // The base working directory plus the relative year-week/run path. The directory is
        // created on every call, so even read-style callers touch the file system.
        String rundir = FileHelper.combine(FileHelper.getWorkingDir(), this.getRelativeDir());
        FileHelper.createDir(rundir);
        return rundir;
    }

    @JsonIgnore
    public String getRelativeDir() {
        // "yyyy" is the calendar year and "w" is the unpadded week of the year, so run 42 created
        // in week 7 gives the year digits followed by "7", then "/run_42". Near a year boundary
        // the week can belong to the neighbouring year.
        String datestr = new SimpleDateFormat("yyyyw").format(this.getCreated());
        return datestr + File.separator + "run_" + this.getRunid();
    }

    @JsonProperty("dir")
    public String getItemDir() {
        // Exposed to JSON as the path relative to the base working directory. Serializing it also
        // creates the directory.
        return FileHelper.getRelativePath(this.getWorkingDir());
    }

    @JsonProperty("executedby")
    public String getExecutedNameBy() {
        if (this.getExecutedby() != null)
            return this.getExecutedby().getDisplayName();
        return "";
    }

    @JsonProperty("createdby")
    public String getCreatedNameBy() {
        if (this.getCreatedby() != null)
            return this.getCreatedby().getDisplayName();
        return "";
    }

    @JsonProperty("css")
    public String getCSSClass() {
        // "completed" becomes "warning" when the data records warnings, otherwise "success".
        // "aborted" and "failed" share "danger", and any unlisted status gets "default".
        switch (this.getStatus()) {
            case "completed":
                if (this.getData().isHasWarnings()) {
                    return "warning";
                }
                return "success";
            case "running":
                return "warning";
            case "aborted":
            case "failed":
                return "danger";
            case "ready":
                return "info";
            default:
                return "default";
        }
    }

    @JsonProperty("finished")
    public boolean isFinished() {
        // Any status outside these five counts as finished, for example "completed", "failed" or
        // "aborted", and also "pending" or any value not listed here.
        return !this.getStatus().equals("running") &&
                !this.getStatus().equals("ready") &&
                !this.getStatus().equals("in progress") &&
                !this.getStatus().equals("new") &&
                !this.getStatus().equals("is in approval");
    }

    @JsonProperty("inapproval")
    public boolean isInApproval() {
        return this.getStatus().equals("is in approval");
    }

    @JsonIgnore
    public ReportDefault getDefault() {
        return this.getReportDefault();
    }

    @JsonProperty("defaultid")
    public long getDefaultId() {
        // Returns 0 when there is no default, so JSON always carries a number.
        if (this.getReportDefault() == null)
            return 0;
        return this.getReportDefault().getId();
    }

    public ReportRunInputData getInput() {
        return input;
    }

    public void setInput(ReportRunInputData input) {
        this.input = input;
    }

    @JsonView(Views.EXPORT.class)
    public Company getCompanyObject() {
        // The lookup runs only while the cache is null, so a lookup that finds nothing is simply
        // tried again on the next call.
        if (compObject == null) {
            compObject = Company.getCompanyByCode(this.getInputserverid(), this.getCompany());
        }
        return compObject;
    }

    @JsonProperty("data")
    public ReportRunData getData() {
        return data;
    }

    @JsonIgnore
    public String logFileUrl() {
        try {
            // Builds a download link to run.log. Any failure is printed and gives "" instead of an
            // exception.
            return ServerHelpers.generateDownloadLink(this.getLogFile().getAbsolutePath(), "run.log");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setData(ReportRunData dataObject) {
        this.data = dataObject;
    }

    // GETTERS / SETTERS

    public long getRunid() {
        return this.runid;
    }

    public void setRunid(long runid) {
        this.runid = runid;
    }

    @JsonIgnore
    public Report getReport() {
        return this.report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public int getInputserverid() {
        return inputserverid;
    }

    public void setInputserverid(int inputserverid) {
        this.inputserverid = inputserverid;
    }

    public String getRunMode() {
        return this.runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getLangId() {
        return this.langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getPageLength() {
        return this.pageLength;
    }

    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public String getLoginUser() {
        return this.loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public User getCreatedby() {
        return this.createdby;
    }

    public void setCreatedby(User createdby) {
        this.createdby = createdby;
    }

    public User getExecutedby() {
        return executedby;
    }

    public void setExecutedby(User executedby) {
        this.executedby = executedby;
    }

    public Timestamp getTimestart() {
        return this.timestart;
    }

    public void setTimestart(Timestamp timestart) {
        this.timestart = timestart;
    }

    public Timestamp getTimeend() {
        return this.timeend;
    }

    public void setTimeend(Timestamp timeend) {
        this.timeend = timeend;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressMsg() {
        return this.progressMsg;
    }

    public void setProgressMsg(String progressMsg) {
        this.progressMsg = progressMsg;
    }

    public Timestamp getUpdated() {
        return this.updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Logs only real changes, and only once a run logger exists. Setting the same status again
        // writes nothing.
        if (this.logger() != null && !this.status.equals(status))
            this.logger().info("ReportRun Status Changed: '" + this.status + "' to '" + status + "'.");
        this.status = status;
    }

    @JsonView(Views.EXPORT.class)
    public StoredFile getRepTXTfile() {
        return repTXTfile;
    }

    public void setRepTXTfile(StoredFile repTXTfile) {
        this.repTXTfile = repTXTfile;
    }

    @JsonView(Views.EXPORT.class)
    public StoredFile getRepBPFfile() {
        return repBPFfile;
    }

    public void setRepBPFfile(StoredFile repBPFfile) {
        this.repBPFfile = repBPFfile;
    }

    @JsonView(Views.EXPORT.class)
    public StoredFile getRepRTFfile() {
        return this.repRTFfile;
    }

    public void setRepRTFfile(StoredFile repRTFfile) {
        this.repRTFfile = repRTFfile;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getCreated() {
        return this.created;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserlog() {
        return userlog;
    }

    public void setUserlog(String userlog) {
        this.userlog = userlog;
    }

    @JsonView(Views.EXPORT.class)
    public List<RunItem> getRunItems() {
        return runItems;
    }

    public void setRunItems(List<RunItem> runItems) {
        this.runItems = runItems;
    }

    @JsonIgnore
    public ReportDefault getReportDefault() {
        return reportDefault;
    }

    public void setReportDefault(ReportDefault reportDefault) {
        this.reportDefault = reportDefault;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Old stored-file link for the log. Current runs write run.log in the working directory
     * instead, through getLogFile.
     */
    @Deprecated
    @JsonIgnore
    public StoredFile getOldLogfile() {
        return logfile;
    }

    @Deprecated
    @JsonIgnore
    public void setOldLogfile(StoredFile logFile) {
        this.logfile = logFile;
    }

    public ReportRunSrc getSource() {
        return source;
    }

    public void setSource(ReportRunSrc source) {
        this.source = source;
    }

}

/*
 * Persists and queries reports as an Ebean entity in the reports table, with the report's input
 * server, up to three stored files, encoding, a JSONB data object and child lists of defaults,
 * designs, macros and runs. Static finders look up reports by id, name or per-server unique code
 * among rows whose deleted flag is false, and paged queries add optional user-based starting
 * queries, free-text search and 1-based offset paging. CreateEditReport is the single entry point
 * for creating or updating from a JSON payload, and it caps creation with a system-property report
 * count. Removal is soft: deleteReport deletes the report's files and runs and sets the flag
 * instead of removing the row. createCopy either copies one company's defaults onto another within
 * this same report, or builds a new report with duplicated files, data, defaults, designs and
 * macros on a destination input server.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.Views;
import com.draradex.core.defines.db.ReportMode;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.acls.ACLPermissionCreator;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.SqlQuery;
import io.ebean.SqlRow;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.NotNull;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;
import io.ebean.text.PathProperties;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import models.Company;
import models.acl.ACLMapper;
import models.acl.defines.ACLSubject;
import models.data.Encoding;
import models.reports.configs.ReportDefault;
import models.reports.configs.items.Design;
import models.reports.configs.items.Macro;
import models.reports.run.ReportRun;
import models.system.InputServer;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;

import org.springframework.beans.BeanUtils;

import play.Logger;
import play.libs.Json;

/**
 * Unknown JSON properties are ignored when deserializing, so payloads with extra fields still map
 * onto this entity; ACL behaviour such as getAcl, setAcl and createACLQuery comes from ACLMapper.
 */
@SuppressWarnings("unused")
@JsonSchemaTitle("Report")
@JsonSchemaDescription("Report Object")
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "reports")
public class Report extends ACLMapper<Report> {

    /**
     * Shared logger for create, edit, delete and copy progress messages.
     */
    private final static Logger.ALogger logger = Logger.of(Report.class);

    /**
     * Primary key, serialized as "id" in the Public view; createCopy sets it to 0 on a new bean so
     * the copy does not carry the source's key.
     */
    @JsonView(Views.Public.class)
    @Id
    @Column(name = "reportid")
    @JsonProperty(value = "id")
    private int reportid;

    //Related InputServer of this report
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "inputserverid", referencedColumnName = "serverid")
    private InputServer inputServer;

    /**
     * Both constructors start from ReportMode.REPORT; getPage lists only that mode, while
     * getPagedReports and getAll list every mode.
     */
    @JsonView(Views.Public.class)
    @Index
    @NotNull
    @Column(name = "mode")
    private ReportMode mode;

    /**
     * Per-input-server unique code of the report; in the shown code uniqueness is kept only by
     * is_id_available checks among non-deleted rows, not by a declared constraint.
     */
    @JsonView(Views.Public.class)
    @Index
    @Column(name = "report", length = 128)
    private String report;

    /**
     * Display name; findByName and is_name_available match it exactly among non-deleted rows.
     */
    @JsonView(Views.Public.class)
    @Column(name = "name", length = 128)
    private String name;

    /**
     * Main stored file of the report; deleteReport deletes it and clears the reference, and
     * createCopy duplicates it with its current label.
     */
    @JsonView(Views.UI.class)
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "repfile_fileid", referencedColumnName = "fileid")
    private StoredFile repfile;

    /**
     * Second stored file, handled the same way as repfile by deleteReport and createCopy.
     */
    @JsonView(Views.UI.class)
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "rep_bpffile_fileid", referencedColumnName = "fileid")
    private StoredFile repBPFfile;

    /**
     * Third stored file, handled the same way as repfile by deleteReport and createCopy.
     */
    @JsonView(Views.UI.class)
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "rep_rtffile_fileid", referencedColumnName = "fileid")
    private StoredFile repRTFfile;

    /**
     * Required encoding; the four-argument constructor looks it up by the code "utf-8", and
     * CreateEditReport replaces it from the payload's encoding.id.
     */
    @JsonView(Views.UI.class)
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "encoding", referencedColumnName = "id")
    private Encoding encoding;

    /**
     * Free text; createCopy appends " - Copy from: " and the source server's name, turning a null
     * description into an empty prefix first.
     */
    @JsonView(Views.Public.class)
    @Column(name = "description", length = 512)
    private String description;

    /**
     * The four-argument constructor sets 60; the default constructor leaves the int default of 0.
     */
    @JsonView(Views.UI.class)
    @Column(name = "pagelength")
    private int pageLength;

    /**
     * Per-company defaults; createCopy skips entries flagged temporary and copies or replaces the
     * rest by company.
     */
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "report")
    private List<ReportDefault> defaults;

    /**
     * Designs are loaded ordered by isDefault ascending and appear only in the EXPORT view.
     */
    @JsonView(Views.EXPORT.class)
    @OrderBy(value = "isDefault ASC")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "report")
    private List<Design> designs;

    /**
     * Macros are copied one-to-one onto a new report by createCopy.
     */
    @JsonIgnore
    @JsonView(Views.EXPORT.class)
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "report")
    private List<Macro> macros;

    //Run History
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "report")
    private List<ReportRun> runs;

    //Last user updated this report
    @JsonIgnore
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "updatedby", referencedColumnName = "userid")
    private User updatedby;

    //User that created the report
    @JsonIgnore
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "createdby", referencedColumnName = "userid")
    private User createdby;


    /**
     * Whole report configuration stored as a JSONB column and exposed as "data" in the EXPORT
     * view; CreateEditReport replaces it wholesale through setDataJson, and createCopy deep-copies
     * it.
     */
    @JsonView(Views.EXPORT.class)
    @JsonProperty(value = "data")
    @DbJsonB
    @Column(name = "data")
    private ReportData data;


    /**
     * Set to true by CreateEditReport whenever a JSON payload is applied.
     */
    @JsonIgnore
    @Column(name = "touched")
    private boolean touched;

    /**
     * Soft-delete flag; indexed because almost every finder and count filters on deleted = false.
     */
    @JsonIgnore
    @Index
    @Column(name = "deleted")
    private boolean deleted;

    /**
     * Ebean optimistic-locking version, so saving a stale instance after a concurrent update fails
     * instead of overwriting.
     */
    @JsonIgnore
    @Version
    private long version;

    /**
     * Filled by Ebean on every update.
     */
    @JsonView(Views.UI.class)
    @WhenModified
    private Timestamp updated;

    /**
     * Filled by Ebean when the row is first inserted.
     */
    @JsonView(Views.UI.class)
    @Index
    @WhenCreated
    private Timestamp created;

    /**
     * Not persisted; stays 0 until fetchTotalRunsCount fills it from the run table.
     */
    @JsonView(Views.UI.class)
    @Transient
    private int totalruns;

    /**
     * Not persisted; starts as "run" in both constructors.
     */
    @JsonView(Views.UI.class)
    @Transient
    private String action;


    /**
     * Used for loading, JSON binding and createCopy; ends with a fresh ReportData so getData is
     * non-null on a newly constructed report.
     */
    public Report() {
        super();
        this.setMode(ReportMode.REPORT);
        this.setData(null);
        this.setTouched(false);
        this.setDeleted(false);
        this.totalruns = 0;
        this.action = "run";
        this.setData(new ReportData());
    }

    /**
     * Applies the same base defaults as the no-arg constructor, then overrides mode with the
     * argument and sets server, name, code, a page length of 60, utf-8 encoding, an empty run list
     * and fresh data; defaults, designs and macros are left unset.
     */
    public Report(ReportMode mode, String name, InputServer inputServer, String reportUniqueId) {
        super();
        this.setMode(ReportMode.REPORT);
        this.setData(null);
        this.setTouched(false);
        this.setDeleted(false);
        this.totalruns = 0;
        this.action = "run";
        this.setInputServer(inputServer);
        this.setMode(mode);
        this.setName(name);
        this.setReport(reportUniqueId);
        this.setPageLength(60);
        this.setEncoding(Encoding.getbycode("utf-8"));
        this.setRuns(new ArrayList<>());
        this.setData(new ReportData());
    }

    /**
     * Supplies the report id to ACLMapper; the int id fits exactly, so toIntExact returns it
     * unchanged.
     */
    @Override
    public int getCurrentObjectId() {
        return Math.toIntExact(this.getId());
    }


    /**
     * Primary-key lookup that also returns soft-deleted reports; null when no row exists.
     */
    public static Report getbyid(Integer reportid) {
        return DB.find(Report.class, reportid);
    }

    /**
     * Loads only the properties listed in pathProperties; deleted rows are not filtered out here
     * either.
     */
    public static Report getbyid(PathProperties pathProperties, Integer reportid) {
        return DB.find(Report.class).apply(pathProperties)
                .where().eq("reportid", reportid).findOne();
    }

    /**
     * findOne expects at most one non-deleted report with this exact name and returns null when
     * none matches.
     */
    public static Report findByName(String name) {
        return DB.find(Report.class).where()
                .eq("deleted", false)
                .eq("name", name)
                .findOne();
    }

    /**
     * Matches the raw inputserverid column and the code, so the same code may exist on other
     * servers or in deleted rows.
     */
    public static Report findByReportUniqueId(int inputserverid, String reportUniqueId) {
        return DB.find(Report.class).where()
                .eq("deleted", false)
                .eq("inputserverid", inputserverid)
                .eq("report", reportUniqueId)
                .findOne();
    }

    /**
     * Making sure if there is another report with same name exists
     *
     * @param name
     * @return
     */
    public static boolean is_name_available(String name) {
        // True only when no non-deleted report has this exact name; deleted reports never block a
        // name.
        ExpressionList<Report> query = DB.find(Report.class).where()
                .eq("deleted", false)
                .eq("name", name);
        return query.findCount() <= 0;
    }

    /**
     * Making sure if there is another report with same report code under the input server
     *
     * @param inputserverid
     * @return boolean
     */
    public static boolean is_id_available(int inputserverid, String reportUniqueId) {
        // True only when no non-deleted report on this input server uses the code;
        // CreateEditReport relies on it before inserting.
        ExpressionList<Report> query = DB.find(Report.class).where()
                .eq("deleted", false)
                .eq("inputserverid", inputserverid)
                .eq("report", reportUniqueId);
        return query.findCount() <= 0;
    }

    /**
     * Linear scan of the data's template list returning the first exact, case-sensitive name match
     * or null; data, its template list and each template name must be non-null for the scan to
     * run.
     */
    public ReportTemplate findTemplateByName(String tempName) {
        for(ReportTemplate repTemp : this.getData().getTemplates()) {
            if (repTemp.getName().equals(tempName))
                return repTemp;
        }
        return null;
    }

    //#####################################################################
    // Static Methods
    //#####################################################################
    private static String generateReportCode(int inputServerId, int count) {
        // Reads the current counter from the ReportUniqueCode setting and advances it with
        // TextHelper.getNextUniqueCode.
        String currentCode = SettingProperty.getSettingsString("ReportUniqueCode");
        String nextCode = TextHelper.getNextUniqueCode(currentCode);
        // The advanced counter is stored before the availability check, so every attempt,
        // including a rejected one, consumes a code.
        SettingProperty.setProperty("ReportUniqueCode", nextCode, false);
        String reportCode = "report" + nextCode;

        //Check if this code already exists
        if (count > 0 && !is_id_available(inputServerId, reportCode)) {
            logger.info("Generating new report code: {}:{} (Retry: {})", inputServerId, reportCode, count);
            count--;
            return generateReportCode(inputServerId, count);
        }

        //Seems that is not a duplicated code
        return reportCode;
    }

    /**
     * Creating or Modifing Report
     *
     * @param user          User that creating the report
     * @param mode          Report type
     * @param name          Report name
     * @param inputServerId Input server ID
     * @param reportUniqueId        reportUniqueId for this report under this input server
     * @param jsonData      Changed data? (Can be empty by passing null)
     * @param isCreation    Is it creation or update
     * @return Report object
     */
    public static Report CreateEditReport(
            final User user,
            final Integer reportid,
            final ReportMode mode,
            final String name,
            final int inputServerId,
            String reportUniqueId,
            final JsonNode jsonData,
            final boolean isCreation
    ) throws Exception {
        // Either builds and saves a new report or loads an existing one by reportid; both paths
        // then share the JSON-driven update block, the ACL fallback and a final save.
        Report reportObj;
        InputServer inputServer;

        // The input server must exist for both creation and update, and on update it replaces the
        // report's current server.
        inputServer = InputServer.getbyid(inputServerId);
        if (inputServer == null)
            throw new Exception("Can't find inputServer: " + inputServerId);

        if (isCreation) {
            logger.info("Creating a new report with name: " + name);
            //creation
            int numOfReports = Integer.parseInt(System.getProperty("numOfReports"));

            // The cap comes from the numOfReports system property, and Integer.parseInt throws if
            // it is missing or non-numeric; all non-deleted reports of every mode count, so with a
            // cap of 10 and 10 existing reports creation is refused.
            if (getTotalReports(null, true) >= numOfReports) {
                throw new Exception(
                        "You can't create new report, since you don't have enough licenses, contact ExampleSoft for help!"
                );
            }

            // An empty code asks for a generated one; reportUniqueId must not be null here.
            if (reportUniqueId.isEmpty()) {
                //Generate new reportCode
                reportUniqueId = generateReportCode(inputServerId, 5);
            }
            // Checked even for generated codes, because generateReportCode can return a taken code
            // once its retries run out.
            if (!is_id_available(inputServerId, reportUniqueId)) {
                throw new Exception("You have another report with the same report code!");
            }

            // The constructor supplies defaults, and the same user is recorded as creator and last
            // updater.
            reportObj = new Report(mode, name, inputServer, reportUniqueId);
            reportObj.setUpdatedby(user);
            reportObj.setCreatedby(user);

            // First save inserts the row so the report exists before the payload fields are
            // applied; the save further down writes those changes.
            reportObj.save();
        } else {
            //Update
            logger.info("Editing report with name: " + name);
            // Update path; reportid is read only here and soft-deleted reports can still be found.
            reportObj = getbyid(reportid);

            if (reportObj == null) {
                logger.error("Report with id '" + reportid + "' doesn't exists!");
                throw new Exception("Report with id '" + reportid + "' doesn't exists!");
            }
            reportObj.setInputServer(inputServer);
            reportObj.setUpdatedby(user);
        }

        //Modifying data
        if (jsonData != null) {
            // The name is changed only when the payload carries a non-null "name", and the value
            // taken is the name argument rather than the payload's text.
            if (jsonData.hasNonNull("name")) {
                reportObj.setName(name);
                if (!reportObj.getName().equals(name)) {
                    reportObj.setTouched(true);
                }
            }
            // Description comes straight from the payload text.
            if (jsonData.hasNonNull("description")) {
                reportObj.setDescription(jsonData.get("description").asText());
            }
            // The code changes only when the payload has "report" and the argument is non-empty;
            // the value is the argument, not the payload's text.
            if (jsonData.hasNonNull("report") && !reportUniqueId.isEmpty()) {
                reportObj.setReport(reportUniqueId);
            }
            // asInt yields 0 for a non-numeric value.
            if (jsonData.hasNonNull("pageLength")) {
                reportObj.setPageLength(jsonData.get("pageLength").asInt());
            }
            // Encoding is replaced only when the payload has a nested encoding object with a
            // non-null id, looked up via Encoding.getbyid.
            if (jsonData.hasNonNull("encoding") &&
                    jsonData.get("encoding").hasNonNull("id")) {
                int encodingid = jsonData.get("encoding").get("id").asInt();
                reportObj.setEncoding(Encoding.getbyid(encodingid));
            }
            //From UI
            if (jsonData.hasNonNull("data")) {
                // Replaces the whole ReportData and reloads each template's stored file; see
                // setDataJson.
                reportObj.setDataJson(jsonData.get("data"));
            }

            // Any applied payload marks the report as touched, whether or not a field actually
            // changed.
            reportObj.setTouched(true);
        } else if (!isCreation) {
            logger.error("No data has been provided!");
            throw new Exception("No data has been provided!");
        }

        //Make sure not null!
        if (reportObj.getAcl() == null) {
            reportObj.setAcl(reportObj.getInputServer().getAcl());
        }

        // Second save for creation and only save for update; it persists the payload changes and
        // the ACL.
        reportObj.save();

        if (isCreation) {
            logger.info("New report with name: " + name + ", created successfully.");

            //If a demo user that is not admin, create acl for this user
            if (user.inDemoGroup() && !user.inAdminGroup()) {
                ACLPermissionCreator.createReportPermission(reportObj, user, true);
                logger.info("ACL created for this report specifically");

            }
        } else {
            logger.info("Report with name: " + name + ", editted successfully.");
        }
        return reportObj;
    }

    /**
     * Returns reportid, name and inputserverid, one row per report that has at least one run; with
     * a user, a run row qualifies when created or executed by the user's id or when the login
     * column is LIKE the username bound as parameter 1.
     */
    public static List<SqlRow> getPageReport(User filterUser) {
        String whereString = "";
        if (filterUser != null) {
            int userid = filterUser.getId();
            whereString =
                    " WHERE reports.reportid = reports_runs.reportid AND " +
                            "(reports_runs.createdby = " + userid +
                            " OR reports_runs.executedby = " + userid +
                            " OR login like ?)";
        } else {
            whereString = " WHERE reports.reportid = reports_runs.reportid";
        }

        String sql = "";
        // Oracle and SQL Server need every selected non-aggregated column in GROUP BY, so those
        // two branches group by all three columns; other databases group by reportid alone.
        if (AppConfig.isOracle()) {
            sql =
                    " SELECT reports.reportid, reports.name, reports.inputserverid " +
                            " FROM reports, reports_runs" +
                            whereString +
                            " GROUP BY reports.reportid, reports.name, reports.inputserverid";
        } else if (AppConfig.isMSSQL()) {
            sql =
                    " SELECT reports.reportid, reports.name, reports.inputserverid " +
                            " FROM reports, reports_runs" +
                            whereString +
                            " GROUP BY reports.reportid, reports.name, reports.inputserverid";
        } else {
            sql =
                    " SELECT reports.reportid, reports.name, reports.inputserverid " +
                            " FROM reports, reports_runs" +
                            whereString +
                            " GROUP BY reports.reportid";
        }

        SqlQuery sqlQuery = DB.sqlQuery(sql);
        if (filterUser != null) {
            // Binds the username to the single positional placeholder, which exists only in the
            // filtered WHERE clause.
            sqlQuery.setParameter(1, filterUser.getUsername());
        }
        return sqlQuery.findList();
    }


    /**
     * Soft delete: files are deleted and dereferenced, the ACL is removed if not inherited, the
     * row is flagged deleted and saved, then each run is deleted; the row itself stays.
     */
    public void deleteReport() throws Exception {
        logger.info("Deleting report: " + getReportid() + " ...");

        // File references are cleared before the save below so the stored row no longer points at
        // deleted files.
        if (getRepfile() != null) {
            getRepfile().deleteFile();
            this.setRepfile(null);
        }
        if (getRepBPFfile() != null) {
            getRepBPFfile().deleteFile();
            this.setRepBPFfile(null);
        }
        if (getRepRTFfile() != null) {
            getRepRTFfile().deleteFile();
            this.setRepRTFfile(null);
        }

        //delete permission
        this.deleteAclIfUnInherited();

        this.setDeleted(true);
        this.save();

        // Runs are fetched by id after the flag is saved and deleted one by one.
        for (ReportRun run : ReportRun.getReportRuns(this.getReportid()))
            run.deleteRun();

        logger.info("Finished Deleting report: " + this.getReportid() + ".");
    }

    /**
     * A non-null user starts from createACLQuery with the B2OUTPUT_READ subject instead of a plain
     * query; only non-deleted REPORT-mode rows are listed.
     */
    public static PagedList<Report> getPage(
            User user,
            String search,
            int page,
            int pagelimit,
            String sortBy,
            String order) {
        Query<Report> q = ((user != null) ?
                createACLQuery(Report.class, user, ACLSubject.B2OUTPUT_READ)
                : DB.createQuery(Report.class));

        Junction<Report> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));
        junction.add(Expr.eq("mode", ReportMode.REPORT));

        // search must be non-null; an integer string also matches reportid, and every search is a
        // case-insensitive substring match on name, code and description.
        if (!search.isEmpty()) {
            Junction<Report> searchJunction = junction.disjunction();
            if (TextHelper.isInteger(search)) {
                searchJunction.add(Expr.eq("reportid", search));
            }
            searchJunction.add(Expr.icontains("name", search));
            searchJunction.add(Expr.icontains("report", search));
            searchJunction.add(Expr.icontains("description", search));
        }
        // page is 1-based: page 3 with a limit of 20 starts at row 40; sortBy and order are joined
        // into one clause such as "name asc".
        return q
                .order(sortBy + " " + order)
                .setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
                .findPagedList();
    }

    /**
     * Lists non-deleted reports of every mode with 1-based paging and no ordering.
     */
    public static List<Report> getAll(int page, int pagelimit) {
        return DB.find(Report.class)
                .where()
                .eq("deleted", false)
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit).findPagedList().getList();
    }

    /**
     * Matches by input server entity and returns the full list without paging.
     */
    public static List<Report> getByInputServer(InputServer inputServer) {
        return DB.find(Report.class)
                .where()
                .eq("deleted", false)
                .eq("inputServer", inputServer)
                .findList();
    }


    /**
     * Distinct codes of non-deleted reports across all input servers, as raw rows with one
     * "report" column.
     */
    public static List<SqlRow> getReportCode() {
        return DB.sqlQuery("SELECT DISTINCT report FROM reports WHERE deleted = 0").findList();
    }

    /**
     * Always starts from createACLQuery, so a user must be supplied.
     */
    public static List<Report> getReportsbyServerId(User user, int servId) {
        return createACLQuery(Report.class, user, ACLSubject.B2OUTPUT_READ)
                .where().eq("deleted", false)
                .eq("inputserverid", servId)
                .findList();
    }

    /**
     * Count the non-deleted reports, all of them or only those the user may read
     *
     * @param user
     * @param all
     * @return int
     */
    public static int getTotalReports(User user, boolean all) {
        // With all set, the user is ignored and every non-deleted report is counted;
        // CreateEditReport uses this form for its cap.
        if (all)
            return DB.find(Report.class).where().eq("deleted", false).findCount();
        return createACLQuery(Report.class, user, ACLSubject.B2OUTPUT_READ).where().eq("deleted", false).findCount();
    }

    /**
     * Counts non-deleted reports of one mode without any user-based query.
     */
    public static int getTotalReports(ReportMode mode) {
        return DB.find(Report.class).where().eq("deleted", false).eq("mode", mode).findCount();
    }

    /**
     * Two outcomes: when fromCompany shares the target company's input server and reportCode
     * equals this code, only defaults are copied between companies inside this report and this is
     * returned; otherwise a new report is built on the destination server.
     */
    public Report createCopy(User user, String reportCode, String reportName, boolean allCompanies, Company fromCompany, Company company, boolean withDesigns) throws Exception {


        logger.info("Creating a copy from report #" + this.getReportid());

        //If copy to company and the same reportId, we are gonna delete old defaults of report for given company
        if (fromCompany != null && fromCompany.getInputServerId() == company.getInputServerId()
                && reportCode.equals(this.getReport())) {

            // First pass soft-deletes the target company's existing non-temporary defaults so the
            // copies below replace them.
            for (ReportDefault defCopy : this.getDefaults()) {

                if (defCopy.isTmp() || defCopy.getCompany().getId() != company.getId()) {
                    continue;
                }
                //Exists, lets delete it
                logger.info("Delete default #" + defCopy.getId() + ", Company: " + defCopy.getCompany().getId());
                defCopy.setDeleted(true);
                defCopy.save();
            }

            // Second pass copies every non-temporary default of fromCompany onto this same report
            // for the target company.
            List<ReportDefault> copyDefList = new ArrayList<>();
            //Copy default for same report but different company
            for (ReportDefault defCopy : this.getDefaults()) {
                if (defCopy.isTmp()) {
                    logger.info("Ignore Temporary ReportDefault with #" + defCopy.getId());
                    continue;
                }
                if (defCopy.getCompany().getId() == fromCompany.getId()) {
                    copyDefList.add(defCopy.createCopy(defCopy.getName(), defCopy.getType(), this, company));
                    logger.info("Copy default #" + defCopy.getId() + ", from Company: " + defCopy.getCompany().getId() + ", to Company: " + company.getId());
                } else {
                    logger.info("Ignore #" + defCopy.getId() + ", Company: " + defCopy.getCompany().getId());
                }
            }
            // New defaults are attached to this report's list and persisted by the following save.
            this.getDefaults().addAll(copyDefList);
            this.save();
            logger.info("Finished, Copied all defaults for report #" + this.getReportid() + ", InputServer: " + company.getInputServer().getHostname() +
                    ", from Company: " + fromCompany.getCode() + ", to Company: " + company.getCode());
            return this;
        }

        // With allCompanies the copy stays on this report's server; otherwise it goes to the
        // target company's server, so company must be non-null in that case.
        InputServer reportInputServer = allCompanies
                ? this.getInputServer() : company.getInputServer();

        // Generate new unique code to this
        String copyReportCode = reportCode.isEmpty() ? generateReportCode(reportInputServer.getId(), 5) : reportCode;

        // If there is a same report in the destination with EXACT copyReportCode
        // we need to delete it
        Report foundAlreadyExistingReport = findByReportUniqueId(reportInputServer.getId(), copyReportCode);
        // A non-deleted report on the destination with the same code is soft-deleted first, so the
        // copy can take the code.
        if (foundAlreadyExistingReport != null) {
            logger.info("Deleting old report with code {} and id: {}, in order to create a copy from {}:{}",
                    foundAlreadyExistingReport.getReport(),
                    foundAlreadyExistingReport.getReportid(),
                    this.getReportid(),
                    this.getReport());
            foundAlreadyExistingReport.deleteReport();
        }

        // Spring's BeanUtils copies every readable and writable property except currentBuilder, so
        // the copy starts sharing references with this report; ids, data, files and child lists
        // are then reset or replaced.
        Report newCopy = new Report();
        BeanUtils.copyProperties(this, newCopy, "currentBuilder");
        newCopy.setReportid(0);//new report has to start with ID = 0
        // Round-tripping through JSON gives the copy its own ReportData objects instead of sharing
        // this report's instance.
        newCopy.setData(Json.fromJson(Json.toJson(this.getData()), ReportData.class));

        newCopy.setInputServer(reportInputServer);
        newCopy.setReport(copyReportCode);
        newCopy.setName(reportName);
        // A source description of "Monthly" on a server named S becomes "Monthly - Copy from: S";
        // a null description gives " - Copy from: S".
        newCopy.setDescription(Objects.toString(this.getDescription(), "") + " - Copy from: " + this.getInputServer().getName());


        logger.info("Creating a copy with unique code: " + newCopy.getReport() +
                ", New Report Code: " + copyReportCode);

        //making copy for this  files
        if (this.getRepfile() != null)
            newCopy.setRepfile(this.getRepfile().createCopy(this.getRepfile().getLabel()));
        // Like the main file just above, each stored file is duplicated with its own label so the
        // two reports never share a StoredFile.
        if (this.getRepBPFfile() != null)
            newCopy.setRepBPFfile(this.getRepBPFfile().createCopy(this.getRepBPFfile().getLabel()));
        if (this.getRepRTFfile() != null)
            newCopy.setRepRTFfile(this.getRepRTFfile().createCopy(this.getRepRTFfile().getLabel()));
        // Replaces the designs, runs and macros shared by copyProperties with empty lists before
        // the first save.
        newCopy.setDesigns(new ArrayList<Design>());
        newCopy.setRuns(new ArrayList<ReportRun>());
        newCopy.setMacros(new ArrayList<Macro>());
        newCopy.setUpdatedby(user);
        newCopy.setCreatedby(user);
        //make sure last_company is the same where user was viewing
        if (!allCompanies) {
            // When copying to a single company, the copy's data remembers that company's code as
            // the last one used.
            newCopy.getData().setLastComp(company.getCode());
        }
        //Make sure not null!
        if (newCopy.getAcl() == null) {
            // Same fallback as CreateEditReport: an unset ACL is taken from the destination input
            // server.
            newCopy.setAcl(newCopy.getInputServer().getAcl());
        }

        // First save assigns the copy's id, which the design, default, macro and variable copies
        // below refer to.
        newCopy.save(); //Save copy in order to get it's ID!

        if (withDesigns) {
            //Copy designs
            List<Design> copyDesignsList = new ArrayList<>();
            for (Design designItem : this.getDesigns()) {
                // Design copies are bound to the target company, or to no company when
                // allCompanies is set.
                copyDesignsList.add(designItem.createCopy(newCopy, allCompanies ? null : company));
            }
            newCopy.setDesigns(copyDesignsList);
        }

        List<ReportDefault> copyDefList = new ArrayList<>();
        //Copying Defaults
        for (ReportDefault defCopy : this.getDefaults()) {
            if (defCopy.isTmp()) {
                logger.info("Ignore Temporary ReportDefault with #" + defCopy.getId());
                continue;
            }
            // With allCompanies every non-temporary default is copied under its own company;
            // otherwise only fromCompany's defaults are copied and reassigned to the target
            // company, and requireNonNull throws if fromCompany is null.
            if (allCompanies || defCopy.getCompany().getId() == Objects.requireNonNull(fromCompany).getId()) {
                //Copy for it's company (if new company copy from default)
                copyDefList.add(defCopy.createCopy(defCopy.getName(), defCopy.getType(), newCopy,
                        allCompanies ? defCopy.getCompany() : company));
            } else {
                logger.info("Ignore #" + defCopy.getId() + ", Company: " + defCopy.getCompany().getId());
            }
        }
        newCopy.setDefaults(copyDefList);
        //Creating Macros
        List<Macro> copyMacrosList = new ArrayList<>();
        // Every macro is copied onto the new report.
        for (Macro macroItem : this.getMacros()) {
            copyMacrosList.add(macroItem.createCopy(newCopy));
        }
        newCopy.setMacros(copyMacrosList);

        //REPORT Processed variables
        List<Variable> copyReportVars = new ArrayList<>();
        // Each variable of this report is copied onto the new report through Variable.createCopy.
        for (Variable repVar : Variable.getReportVars(this)) {
            copyReportVars.add(repVar.createCopy(newCopy));
        }

        // Second save persists the newly attached defaults, designs and macros.
        newCopy.save();

        if (allCompanies) {
            logger.info("Finished, New copy created with #" + newCopy.getReportid() + ", InputServer: " +
                    this.getInputServer().getHostname());

        } else {
            logger.info("Finished, New copy created with #" + newCopy.getReportid() + ", InputServer: " +
                    company.getInputServer().getHostname() + ", Company: " + company.getCode());
        }
        return newCopy;
    }

    @JsonIgnore
    public ReportDefault getReportDefault(Company company) throws Exception {

        // Throws instead of returning null when this report has no default for the company.
        ReportDefault defObj = ReportDefault.getReportMMCompanyDefault(this, company);
        if (defObj != null) {
            return defObj;
        } else {
            throw new Exception("No ReportDefault for the reportid: " + this.getReportid() + ", " +
                    "Company: " + company.getCode() + "!");
        }
    }

    /**
     * Same lookup as getReportDefault, reported as a boolean instead of an exception.
     */
    public boolean hasCompanyDefault(Company company) {
        ReportDefault defObj = ReportDefault.getReportMMCompanyDefault(this, company);

        return defObj != null;
    }

    @org.jetbrains.annotations.NotNull
    public static PagedList<Report> getPagedReports(
            User user,
            InputServer inputServer,
            String search,
            int page,
            int pagelimit,
            @org.jetbrains.annotations.NotNull String sortBy,
            OrderDir order) {
        // Limits loading to the listed properties, including the server's id and name and the full
        // creator and updater users.
        PathProperties pathProperties = PathProperties.parse("(reportid,mode,report,name,description,acl," +
                "inputServer(id,name),updated,created,createdby(*),updatedby(*))");
        // The UI's inputservername sort key maps to the inputserverid column, so that sort is by
        // server id rather than name.
        if (sortBy.equalsIgnoreCase("inputservername")) {
            sortBy = "inputserverid";
        }
        Query<Report> q = ((null != user) ?
                createACLQuery(Report.class, user, ACLSubject.B2OUTPUT_READ)
                : DB.createQuery(Report.class));

        Junction<Report> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));

        // A null inputServer lists reports of all servers; mode is not filtered here.
        if (inputServer != null) {
            junction.add(Expr.eq("inputServer", inputServer));
        }

        if (!search.isEmpty()) {
            Junction<Report> searchJunction = junction.disjunction();
            // "42" searches reportid only, while "042" or any non-integer text searches name,
            // code, server name and description by case-insensitive substring.
            if (!search.startsWith("0") && TextHelper.isInteger(search)) {
                //Search by reportid (without padding)
                searchJunction.add(Expr.eq("reportid", search));
            } else {
                searchJunction.add(Expr.icontains("name", search));
                searchJunction.add(Expr.icontains("report", search));
                searchJunction.add(Expr.icontains("inputServer.name", search));
                searchJunction.add(Expr.icontains("description", search));
            }
        }

        // Lazy loading is disabled so properties outside the path list are not fetched on access;
        // paging is 1-based as in getPage.
        return q
                .apply(pathProperties)
                .setDisableLazyLoading(true)
                .order(sortBy + " " + order)
                .setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit)
                .findPagedList();
    }


    public ReportData getData() {
        return data;
    }

    public void setData(ReportData dataObject) {
        this.data = dataObject;
    }

    @JsonIgnore
    private void setDataJson(final JsonNode dataJson) throws JsonProcessingException {
        // Converts the payload tree with Play's shared Jackson mapper, so ReportData's own
        // annotations apply.
        ObjectMapper jsonMapper = Json.mapper();
        ReportData data = jsonMapper.treeToValue(dataJson, ReportData.class);

        if (data != null && data.getTemplates() != null) {
            for (final ReportTemplate template : data.getTemplates()) {
                if (template.getTemplateFile() != null) {
                    // Each template's file is replaced by a freshly loaded one; if it loads, it is
                    // labelled EXCELTEMPLATE and saved, otherwise the error is logged and the
                    // template keeps a null file.
                    template.setTemplateFile(template.getTemplateFile().reGetFile());
                    if (template.getTemplateFile() != null) {
                        template.getTemplateFile().setLabel(StoredFileLabel.EXCELTEMPLATE);
                        template.getTemplateFile().save();
                    } else {
                        logger.error("Failed while reloading template file for report {}", this.getReportid());
                    }
                }
            }
        }
        // A null conversion result is stored as null data.
        this.setData(data);
    }

    /**
     * Replaces the ignored User field in JSON with the updater's display name, or an empty string
     * when unset.
     */
    @JsonView(Views.Public.class)
    @JsonProperty(value = "updatedby")
    public String getUpdatedNameBy() {
        if (this.getUpdatedby() != null)
            return this.getUpdatedby().getDisplayName();
        return "";
    }

    /**
     * Replaces the ignored User field in JSON with the creator's display name, or an empty string
     * when unset.
     */
    @JsonView(Views.Public.class)
    @JsonProperty(value = "createdby")
    public String getCreatedNameBy() {
        if (this.getCreatedby() != null)
            return this.getCreatedby().getDisplayName();
        return "";
    }

    /**
     * Exposes the server id in JSON, with 0 when no server is set.
     */
    @JsonView(Views.Public.class)
    @JsonProperty(value = "inputserverid")
    public int getInputServerId() {
        if (this.getInputServer() != null)
            return this.getInputServer().getId();
        return 0;
    }

    /**
     * Exposes the server name in JSON, with null when no server is set.
     */
    @JsonView(Views.Public.class)
    @JsonProperty(value = "inputservername")
    public String getInputServerName() {
        if (this.getInputServer() != null)
            return this.getInputServer().getName();
        return null;
    }

    /**
     * Returns the display name of the server's system type, or "Unknown" when no server is set.
     */
    @JsonView(Views.Public.class)
    @JsonProperty(value = "inputServerVersion")
    public String getInputServerVersion() {
        if (this.getInputServer() != null)
            return this.getInputServer().getSystemType().displayName();
        return "Unknown";
    }

    /**
     * Alias for getReportid, hidden from JSON because "id" is already produced by the reportid
     * field.
     */
    @JsonIgnore
    public int getId() {
        return this.getReportid();
    }

    /**
     * Fills the transient totalruns from the run table; call it before serializing in the UI view.
     */
    @JsonIgnore
    public void fetchTotalRunsCount() {
        this.setTotalruns(ReportRun.getTotalRuns(this.getReportid()));
    }

    public InputServer getInputServer() {
        return this.inputServer;
    }

    public void setInputServer(InputServer inputServer) {
        this.inputServer = inputServer;
    }

    public int getReportid() {
        return this.reportid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReport() {
        return this.report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPageLength() {
        return this.pageLength;
    }

    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public User getUpdatedby() {
        return this.updatedby;
    }

    public void setUpdatedby(User updatedby) {
        this.updatedby = updatedby;
    }

    public User getCreatedby() {
        return this.createdby;
    }

    public void setCreatedby(User createdby) {
        this.createdby = createdby;
    }

    public Timestamp getUpdated() {
        return this.updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return this.created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public List<ReportRun> getRuns() {
        return this.runs;
    }

    public void setRuns(List<ReportRun> runs) {
        this.runs = runs;
    }

    public StoredFile getRepfile() {
        return this.repfile;
    }

    public void setRepfile(StoredFile repfile) {
        this.repfile = repfile;
    }

    public Encoding getEncoding() {
        return this.encoding;
    }

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }

    public List<Design> getDesigns() {
        return this.designs;
    }

    public void setDesigns(List<Design> designs) {
        this.designs = designs;
    }

    /**
     * createCopy uses this to reset the copied key to 0.
     */
    public void setReportid(int reportid) {
        this.reportid = reportid;
    }

    public StoredFile getRepBPFfile() {
        return this.repBPFfile;
    }

    public void setRepBPFfile(StoredFile repBPFfile) {
        this.repBPFfile = repBPFfile;
    }

    public StoredFile getRepRTFfile() {
        return this.repRTFfile;
    }

    public void setRepRTFfile(StoredFile repRTFfile) {
        this.repRTFfile = repRTFfile;
    }

    public boolean isTouched() {
        return this.touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @JsonIgnore
    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getTotalruns() {
        return this.totalruns;
    }

    public void setTotalruns(int totalruns) {
        this.totalruns = totalruns;
    }

    public List<ReportDefault> getDefaults() {
        return this.defaults;
    }

    public void setDefaults(List<ReportDefault> defaults) {
        this.defaults = defaults;
    }

    public List<Macro> getMacros() {
        return this.macros;
    }

    public void setMacros(List<Macro> macros) {
        this.macros = macros;
    }

    /**
     * Managed by Ebean for optimistic locking.
     */
    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public ReportMode getMode() {
        return this.mode;
    }

    public void setMode(ReportMode mode) {
        this.mode = mode;
    }

}

/*
 * Stores report run settings as Ebean entities in reports_defaults. Each row holds a transform
 * configuration, a distribution configuration and free-form custom JSON, scoped by run mode, type,
 * report, company and user. Static finders pick the default for a run: a user default first, then
 * the report default, then the system default of the run mode. CreateEdit, createCopy and
 * deleteDefault write rows. initBeforeUse fills in design names, paper types and a background just
 * before a run. Deletion is soft: flagged rows are later selected by age through getForDeletion,
 * and temporary rows are aged out through getOldDefaults.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.AppConfig;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.Background;
import models.Company;
import models.data.PaperType;
import models.reports.Report;
import models.reports.ReportType;
import models.reports.configs.file.OutputFile;
import models.reports.configs.items.Design;
import models.system.SettingProperty;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;

import play.Logger;
import play.libs.Json;

@Entity
@Table(name = "reports_defaults")
public class ReportDefault extends Model {

    private static final Logger.ALogger logger
            = Logger.of(ReportDefault.class);

    /**
     * Stored in the type column. CreateEdit requires a User for user and tmp defaults, and clears
     * the report for system defaults; getPage and getAllUser leave tmp rows out.
     */
    public final static String SYSTEM = "System";

    public final static String TYPE_SYSTEM = "system";
    public final static String TYPE_REPORT = "report";
    public final static String TYPE_USER = "user";
    public final static String TYPE_TMP = "tmp";

    public final static String TYPE_IMPORT = "import";
    public final static String TYPE_LOAD = "load";

    public final static String SAVE_FILENAME = "file";
    public final static String SAVE_STARTUPTAB = "startup";

    public final static String CUSTOM_ISSYSTEM = "system";

    /**
     * Primary key. It stays 0 on an instance built by a constructor until save assigns one.
     */
    @Id
    @Column(name = "defaultid")
    private long id;

    /**
     * Run mode; the code compares against "b2win" and "mm" (see isb2Win and isMM), and the column
     * holds at most 8 characters.
     */
    @Index
    @Column(length = 8)
    private String runmode;

    @Index
    @Column(length = 16)
    private String type;

    /**
     * Excluded from JSON. Serialized output carries reportid and reportname from the computed
     * getters further down instead.
     */
    @JsonIgnore
    @ManyToOne()
    @JoinColumn(name = "reportid")
    private Report report;

    @ManyToOne(optional = true)
    @JoinColumn(name = "reporttype", referencedColumnName = "id")
    private ReportType reportType;

    @Column(name = "reportvalue", length = 128)
    private String reportValue;

    @ManyToOne(optional = true)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "userid", referencedColumnName = "userid")
    private User user;

    @Column(name = "name", length = 64)
    private String name;

    /**
     * Distribution settings kept as a JSONB column and exposed in JSON as "distribute". CreateEdit
     * replaces the whole object when its input has that key.
     */
    @JsonProperty("distribute")
    @DbJsonB
    @Column(name = "data_dist")
    private BDistribute distObject;

    /**
     * Transform settings (pdf, html, word, excel and xml sections) kept as JSONB and exposed as
     * "transform"; initBeforeUse fills them in before use.
     */
    @JsonProperty("transform")
    @DbJsonB
    @Column(name = "data_transform")
    private BTransform transObject;

    /**
     * Arbitrary name/value pairs, read and written through getCustomProperty and
     * AddCustomProperty.
     */
    @JsonProperty("custom")
    @DbJsonB
    @Column(name = "custom")
    private ObjectNode custom;

    /**
     * Set to true by CreateEdit whenever it applies JSON data to the row.
     */
    @Column(name = "touched")
    private boolean touched;

    /**
     * Soft-delete flag. Every finder except getbyid and getForDeletion filters on deleted = false.
     */
    @JsonIgnore
    @Index
    @Column(name = "deleted")
    private boolean deleted;

    /**
     * Optimistic-lock version that is also refreshed on each update. As a result the soft delete
     * in deleteDefault restarts the age that getForDeletion measures.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @CreatedTimestamp
    private Timestamp created;

    /**
     * No-arg constructor used by Ebean and Jackson. Run mode is "b2win", and empty transform,
     * distribution and custom objects are created, so the getters never return null on a fresh
     * instance.
     */
    public ReportDefault() {
        setRunmode("b2win");
        setTouched(false);
        setDeleted(false);

        setBDistribute(new BDistribute());
        setBTransform(new BTransform());
        setCustoms(Json.newObject());
    }

    /**
     * The "b2win" run mode set first is overwritten by runMode right after. The run mode must be
     * non-null, because isMM calls equals on it.
     */
    public ReportDefault(Company company, String runMode, String name) {
        setRunmode("b2win");
        setTouched(false);
        setDeleted(false);

        setCompany(company);
        setRunmode(runMode);
        setName(name);

        setBDistribute(new BDistribute());
        setBTransform(new BTransform());

        setCustoms(Json.newObject());

        // Only "mm" defaults get a distribution-keys object at creation.
        if (this.isMM()) {
            getBDistribute().setKeys(new BDistributeKeys());
        }
    }

    public static ReportDefault getbyid(long id) {
        return DB.find(ReportDefault.class, id);
    }

    /**
     * mode goes through LIKE, so a value with % or _ wildcards can match several rows, and findOne
     * then fails. Without addData the row is returned as stored.
     */
    public static ReportDefault getSystemDefault(Report reportObj, String mode, boolean addData, Company companyObj) {
        ReportDefault sysDefault
                = DB.find(ReportDefault.class)
                .where()
                .eq("type", ReportDefault.TYPE_SYSTEM)
                .like("runmode", mode)
                .findOne();
        //Checking if we add the Logo and Report object related
        if (addData) {
            // The changes below only touch the loaded instance and are never saved, so the row
            // stays company- and report-neutral for other callers.
            if (sysDefault != null) {

                //We add the logo name from the Company settings
                if (companyObj != null) {
                    // The company's logo name is copied into the pdf, html and word sections only.
                    // Excel and xml are left as they are.
                    if (companyObj.getLogo() != null) {
                        String logoName = companyObj.getLogo().getName();
                        sysDefault.getBTransform().getPdf().setLogoName(logoName);
                        sysDefault.getBTransform().getHtml().setLogoName(logoName);
                        sysDefault.getBTransform().getWord().setLogoName(logoName);
                    }
                }
                // Runs even when companyObj is null, which then clears the company on the returned
                // instance.
                sysDefault.setCompany(companyObj);

                if (reportObj != null) {
                    sysDefault.setReport(reportObj);
                }
            }
        }
        return sysDefault;
    }

    public static ReportDefault getReportDefault(Report reportObj, String mode,
                                                 int inputserverid, Company company) throws Exception {

        // Looks for the shared report default: not deleted, type report, matching report and run
        // mode, and with no user attached.
        ExpressionList<ReportDefault> query
                = DB.find(ReportDefault.class)
                .where()
                .eq("deleted", false)
                .eq("type", ReportDefault.TYPE_REPORT)
                .eq("reportid", reportObj.getReportid())
                .like("runmode", mode)
                .eq("userid", null);

        // Filtering by company only happens with the Multiple_Companies setting on and a company
        // given. Otherwise rows for every company match, which is how duplicates trip the count
        // check below.
        if (SettingProperty.getSettingsBoolean("Multiple_Companies")) {
            if (company != null) {
                query.eq("company", company);
            }
        }

        //Failing if there are multiple default found for thie report (defaultid should be 1 ONLY for report)
        if (query.findCount() > 1) {
            throw new Exception("There are multiple defaults found, you need to go delete the duplicated ones without the company, Reportid: " + reportObj.getReportid() + ", Mode: " + mode);
        }

        // findOne is only reached after the count is 0 or 1, so it cannot hit a multiple-row
        // result.
        ReportDefault reportDefaults = query.findOne();
        if (reportDefaults != null) {
            return reportDefaults;
        }
        //If there is no report default, fall back to the System default

        return ReportDefault.getSystemDefault(reportObj, mode, true, company);
    }

    /**
     * Run mode is fixed to "b2win" here, so "mm" user defaults are never found by this lookup.
     */
    public static ReportDefault getUserReportDefault(int userid, int reportid, Company company) throws Exception {

        ExpressionList<ReportDefault> query
                = DB.find(ReportDefault.class)
                .where()
                .eq("deleted", false)
                .eq("type", ReportDefault.TYPE_USER)
                .eq("userid", userid)
                .like("runmode", "b2win")
                .eq("reportid", reportid);

        // Same company narrowing as getReportDefault: only when Multiple_Companies is on and a
        // company is given.
        if (SettingProperty.getSettingsBoolean("Multiple_Companies")) {
            if (company != null) {
                query.eq("company", company);
            }
        }

        //Failing if there are multiple default found for thie report (defaultid should be 1 ONLY for report)
        if (query.findCount() > 1) {
            throw new Exception("There is multiple defaults found, you need to go delete the duplicated ones without the company for userid: " + userid + ", reportid: " + reportid + "!");
        }

        // Returns null when the user has no default for this report; the caller decides whether to
        // fall back.
        return query.findOne();
    }

    /**
     * Resolution order is user default, then report default, then system default, all in "b2win"
     * mode. With fallDownToReportDefaults false, a missing user default yields null rather than a
     * fallback.
     */
    public static ReportDefault getUserDefault(int userid, Report reportObj, int inputserverid, Company company,
                                               boolean fallDownToReportDefaults) throws Exception {
        int reportid = reportObj.getReportid();
        ReportDefault userDefaults = ReportDefault.getUserReportDefault(userid, reportid, company);

        if (userDefaults != null) {
            return userDefaults;
        } else {

            if (fallDownToReportDefaults) {
                //if we still don't have any user default (no user default for that report)
                //Then let's get fallback to report default

                ReportDefault reportDefault = ReportDefault.
                        getReportDefault(reportObj, "b2win", inputserverid, company);
                // getReportDefault already falls back to the system default itself, so a null here
                // means that lookup also found nothing. The retry below then throws if the system
                // default is still missing.
                if (reportDefault != null) {
                    return reportDefault;
                } else {
                    //Also, we failed to get report default, then, let's get the System Default
                    ReportDefault sysDefault = ReportDefault.
                            getSystemDefault(reportObj, "b2win", true, company);
                    if (sysDefault != null) {
                        return sysDefault;
                    }
                    throw new Exception("Faield to find system default!");
                }
            }
        }
        return null;
    }

    /**
     * Resolves the design names, paper types and background of this default
     * before it is used for a run.
     *
     * @param designs the available designs of the report
     */
    public void initBeforeUse(List<Design> designs) {

        // One default design per output family. Designed layouts count as PDF, XML-designed ones
        // as XML, and every other design as Excel.
        Design defPDF = null, defExcel = null, defXML = null;

        boolean designPerLang = SettingProperty.getSettingsBoolean("Design_Per_Language");
        // With no report attached the language is "". With Design_Per_Language on, only designs
        // whose language id is "" can then match.
        String langId = this.getReport() != null ? this.getReport().getData().getLangId() : "";

        // Only designs flagged as default are considered. When several qualify for the same
        // family, the last one in the list wins, because each match overwrites the previous
        // choice.
        for (Design _design : designs) {
            if (_design.isDefault()) {
                if (_design.isDesigned()) {
                    if (designPerLang) {
                        if (_design.getLangId().equals(langId)) {
                            defPDF = _design;
                        }
                    } else {
                        defPDF = _design;
                    }
                } else if (_design.isXMLDesigned()) {
                    if (designPerLang) {
                        if (_design.getLangId().equals(langId)) {
                            defXML = _design;
                        }
                    } else {
                        defXML = _design;
                    }
                } else {
                    if (designPerLang) {
                        if (_design.getLangId().equals(langId)) {
                            defExcel = _design;
                        }
                    } else {
                        defExcel = _design;
                    }
                }
            }
        }

        // An empty or missing PDF design name takes the default PDF design, if one was found;
        // otherwise it stays empty.
        String currentPdfDesignName = this.getBTransform().getPdf().getDesignName();
        if (currentPdfDesignName == null || currentPdfDesignName.isEmpty()) {
            if (defPDF != null) {
                this.getBTransform().getPdf().setDesignName(defPDF.getName());
            }
        } else {
            // The stored name is looked up for the report's language. Only a design named
            // "Default" whose language differs from the report's is swapped for the language's
            // default design. Every other branch writes the same name back unchanged.
            Design currentPdfDesign = Design.findByNameAndLang(this.getReport(), "pdf", currentPdfDesignName, langId);
            if (currentPdfDesign != null) {
                if (designPerLang) {
                    if (currentPdfDesignName.equals("Default")) {
                        if (!currentPdfDesign.getLangId().equals(langId)) {
                            if (defPDF != null) {
                                this.getBTransform().getPdf().setDesignName(defPDF.getName());
                            }
                        } else {
                            this.getBTransform().getPdf().setDesignName(currentPdfDesignName);
                        }
                    } else {
                        this.getBTransform().getPdf().setDesignName(currentPdfDesignName);
                    }
                } else {
                    this.getBTransform().getPdf().setDesignName(currentPdfDesignName);
                }
            } else {
                this.getBTransform().getPdf().setDesignName(currentPdfDesignName);
            }
        }

        // Same rules as the PDF block, applied to the Excel section with the "excel" lookup and
        // the Excel default design.
        String currentExcelDesignName = this.getBTransform().getExcel().getDesignName();
        if (currentExcelDesignName == null || currentExcelDesignName.isEmpty()) {
            if (defExcel != null) {
                this.getBTransform().getExcel().setDesignName(defExcel.getName());
            }
        } else {
            Design currentExcelDesign = Design.findByNameAndLang(this.getReport(), "excel", currentExcelDesignName, langId);
            if (currentExcelDesign != null) {
                if (designPerLang) {
                    if (currentExcelDesignName.equals("Default")) {
                        if (!currentExcelDesign.getLangId().equals(langId)) {
                            if (defExcel != null) {
                                this.getBTransform().getExcel().setDesignName(defExcel.getName());
                            }
                        } else {
                            this.getBTransform().getExcel().setDesignName(currentExcelDesignName);
                        }
                    } else {
                        this.getBTransform().getExcel().setDesignName(currentExcelDesignName);
                    }
                } else {
                    this.getBTransform().getExcel().setDesignName(currentExcelDesignName);
                }
            } else {
                this.getBTransform().getExcel().setDesignName(currentExcelDesignName);
            }
        }

        // Same rules again for the XML section with the "xml" lookup and the XML default design.
        String currentXMLDesignName = this.getBTransform().getXml().getDesignName();
        if (currentXMLDesignName == null || currentXMLDesignName.isEmpty()) {
            if (defXML != null) {
                this.getBTransform().getXml().setDesignName(defXML.getName());
            }
        } else {
            Design currentXMLDesign = Design.findByNameAndLang(this.getReport(), "xml", currentXMLDesignName, langId);
            if (currentXMLDesign != null) {
                if (designPerLang) {
                    if (currentXMLDesignName.equals("Default")) {
                        if (!currentXMLDesign.getLangId().equals(langId)) {
                            if (defXML != null) {
                                this.getBTransform().getXml().setDesignName(defXML.getName());
                            }
                        } else {
                            this.getBTransform().getXml().setDesignName(currentXMLDesignName);
                        }
                    } else {
                        this.getBTransform().getXml().setDesignName(currentXMLDesignName);
                    }
                } else {
                    this.getBTransform().getXml().setDesignName(currentXMLDesignName);
                }
            } else {
                this.getBTransform().getXml().setDesignName(currentXMLDesignName);
            }
        }

        // A paper type read from JSON is reloaded by id so the section holds the stored PaperType.
        // A missing one becomes A4 by name, and stays null if no "A4" row exists.
        if (this.getBTransform().getPdf().getPaperType() != null) {
            this.getBTransform().getPdf().setPaperType(PaperType.getbyid(this.getBTransform().getPdf().getPaperType().getId()));
        } else {
            this.getBTransform().getPdf().setPaperType(
                    PaperType.getbyname("A4")
            );
        }

        // The Word section gets the same paper-type reload or A4 fallback as the PDF section.
        if (this.getBTransform().getWord().getPaperType() != null) {
            this.getBTransform().getWord().setPaperType(PaperType.getbyid(this.getBTransform().getWord().getPaperType().getId()));
        } else {
            this.getBTransform().getWord().setPaperType(
                    PaperType.getbyname("A4")
            );
        }

        // Only runs when a background is wanted and none is named yet. Report and company must be
        // non-null here, since their names and codes build the lookup key.
        if (this.getBTransform().getPdf().isHasBg()) {
            if (this.getBTransform().getPdf().getBgName() == null
                    || this.getBTransform().getPdf().getBgName().isEmpty()) {
                // The lookup key is report, company code and input server name joined by "-". For
                // example, report INV, company C1 and server S1 give "INV-C1-S1".
                Background bg = Background.findBySource(this.getReport().getReport()
                        + "-" + this.getCompany().getCode() + "-" + this.getCompany().getInputServerName());
                if (bg == null) {
                    // Falls back to the company-neutral source with "0" in place of the company
                    // code, giving "INV-0-S1" in the same example. If both lookups fail, the name
                    // stays empty.
                    bg = Background.findBySource(this.getReport().getReport() + "-0"
                            + "-" + this.getCompany().getInputServerName());
                }
                if (bg != null) {
                    this.getBTransform().getPdf().setBgName(bg.getName());
                }
            }
        }
    }

    /**
     * Makes sure every company the user can see on the report's input server has an "mm" report
     * default, and returns the existing and the new ones together.
     */
    public static List<ReportDefault> initSmartEngineDefaultsForReport(User user, Report report) {
        List<Company> companies = Company.getPage(user, report.getInputServer());
        // Only the first 100 "mm" defaults of this report, by ascending id, are checked. A company
        // whose default lies past that page gets a second one created.
        List<ReportDefault> currentDefaults = ReportDefault.getPage(report.getReportid(), "mm",
                "", 1, 100, "id", "ASC", null).getList();
        for (Company comp : companies) {

            ReportDefault def = null;

            for (ReportDefault savedDefault : currentDefaults) {
                // Matching is by company id, so each saved default must have a company.
                if (savedDefault.getCompany().getId() == comp.getId()) {
                    def = savedDefault;
                    break;
                }
            }
            if (def == null) {
                // The new default is named after the report and saved by CreateEdit. Because it is
                // "mm" and new, email distribution starts switched on.
                try {
                    def = CreateEdit(0l, "mm", ReportDefault.TYPE_REPORT, report.getReport(), report,
                            comp, user, null);
                    currentDefaults.add(def);
                } catch (Exception e) {
                    logger.error("Failed creating smartengine default", e);
                }
            }
        }

        return currentDefaults;
    }

    /**
     * Creates (defaultid 0) or updates a default and saves it. Update input arrives as JSON in
     * data, with keys runmode, reportType, transform, distribute and custom. type must be
     * non-null.
     */
    public static ReportDefault CreateEdit(long defaultid, String runMode,
                                           String type, String name, Report report, Company company,
                                           User user, JsonNode data)
            throws Exception {

        // Used only for the log line; a null company logs an empty code.
        String companyCode = "";
        if (company != null) {
            companyCode = company.getCode();
        }

        ReportDefault defaultObj;

        if (defaultid == 0) {
            defaultObj = new ReportDefault(
                    company,
                    runMode,
                    name
            );
        } else {

            // On update the runMode and name arguments are not applied. The run mode can only
            // change through data when runMode is empty, and the name is only logged.
            defaultObj = ReportDefault.getbyid(defaultid);
            if (defaultObj == null) {
                logger.error("ReportDefault - Default with id '" + defaultid + "' doesn't exists!");
                throw new Exception("ReportDefault with id '" + defaultid + "' doesn't exists!");
            }

        }
        defaultObj.setType(type);

        defaultObj.setReport(report);

        // User and tmp defaults must name their owner; otherwise the call fails before anything is
        // saved.
        if (type.equals(ReportDefault.TYPE_USER)
                || type.equals(ReportDefault.TYPE_TMP)) {
            //User Default
            if (user == null) {
                throw new Exception("You should specify a User!");
            }
            defaultObj.setUser(user);
        } else if (type.equals(ReportDefault.TYPE_SYSTEM)) {
            //System Default
            defaultObj.setReport(null);
            // A system default is detached from any report and gets a fresh "b2win" output file,
            // replacing any output file it had.
            defaultObj.getBDistribute().setOutputFile(new OutputFile("b2win"));
        }

        // The run-mode check happens before data is applied. A new default that gets "mm" only
        // from data therefore does not get email switched on.
        if (defaultObj.isMM()) {
            if (defaultid == 0) {
                defaultObj.getBDistribute().setEmail(true);
            }
        }

        if (data != null) {
            // runmode from data only counts when the runMode argument is empty, so an explicit
            // argument always wins.
            if (runMode.isEmpty()) {
                if (data.hasNonNull("runmode")) {
                    defaultObj.setRunmode(data.get("runmode").asText());
                }
            }
            if (data.hasNonNull("reportType")) {
                defaultObj.setReportType(Json.mapper().treeToValue(data.get("reportType"), ReportType.class));
            }
            // Each present key replaces the whole sub-object rather than merging into it. For
            // example, a transform without a pdf section leaves whatever BTransform
            // deserialization gives for pdf.
            if (data.hasNonNull("transform")) {
                defaultObj.setBTransformJson(data.get("transform"));
            }
            if (data.hasNonNull("distribute")) {
                defaultObj.setBDistributeJson(data.get("distribute"));
            }

            if (data.hasNonNull("custom")) {
                // The cast assumes custom is a JSON object. Any other node type raises
                // ClassCastException and the row is not saved.
                defaultObj.setCustoms((ObjectNode) data.get("custom"));
            }
            defaultObj.setTouched(true);
        }

        // Inserts when the instance is new and updates otherwise. The version column makes a stale
        // update fail.
        defaultObj.save();

        logger.info("Default with id: "
                + defaultObj.getId() + ", name: " + name + ", Company: " + companyCode
                + ", added/editted successfully.");

        return defaultObj;
    }

    public BTransform getBTransform() {
        return transObject;
    }

    public void setBTransform(BTransform bTransformObject) {
        this.transObject = bTransformObject;
    }

    public void setBDistribute(BDistribute bDistribObject) {
        this.distObject = bDistribObject;
    }

    /**
     * Converts a JSON tree into a BTransform with the shared Play mapper and replaces the current
     * transform. Malformed input throws before anything changes.
     */
    @JsonIgnore
    private void setBTransformJson(JsonNode bTransformObject) throws JsonProcessingException {
        BTransform trans = Json.mapper().treeToValue(bTransformObject, BTransform.class);
        setBTransform(trans);
    }

    /**
     * Same conversion for the distribution settings. A mapping error leaves the existing object in
     * place.
     */
    @JsonIgnore
    private void setBDistributeJson(JsonNode bDistribObject) throws JsonProcessingException {
        BDistribute trans = Json.mapper().treeToValue(bDistribObject, BDistribute.class);
        setBDistribute(trans);
    }

    public BDistribute getBDistribute() {
        return distObject;
    }

    /**
     * Builds and returns a new, unsaved instance from the JSON. This instance is left unchanged.
     */
    public ReportDefault importFromJsonNode(JsonNode tempNode) throws Exception {
        return Json.mapper().treeToValue(tempNode, ReportDefault.class);
    }

    /**
     * Saves a copy of this default as a new row under a new name, type, report and company. The
     * transform and distribution objects are shared with the original by reference, not cloned.
     */
    public ReportDefault createCopy(String newName, String type, Report reportObj, Company company)
            throws JsonProcessingException, UnsupportedEncodingException {
        ReportDefault model = new ReportDefault(getCompany(), getRunmode(), newName);

        // Always 0, because the constructor never sets an id.
        long oldId = model.getId();
        // Spring copies every readable/writable property pair. Private setters such as setCustoms
        // are not picked up, which is why custom is set by hand below.
        BeanUtils.copyProperties(this, model);

        //IMPORTANT: restore the copy's own id (copyProperties overwrote it)
        model.setId(oldId);

        model.setName(newName);
        model.setType(type);
        model.setCompany(company);
        model.setRunmode(getRunmode());
        model.setReport(reportObj);

        // The copy holds the same ObjectNode as the original, so changing one's custom values in
        // memory also changes the other until reloaded.
        model.setCustoms(getCustoms());

        // reportObj must be non-null, because the log line below reads its id.
        model.save();

        logger.info(" Created a copy from id: " + getId()
                + ". with id:" + model.getId()
                + ", For report: " + reportObj.getReportid()
        );

        return model;
    }

    /**
     * Soft delete. A row that is already deleted is not saved again, so its update timestamp, and
     * with it the getForDeletion age, stays put.
     */
    public void deleteDefault() {

        if (!isDeleted()) {
            long defaultid = getId();
            logger.info("Deleting Default id: " + defaultid + " ...");
            setDeleted(true);
            this.save();
            logger.info("Finished Deleting Default id: " + defaultid + ".");
        }
    }

    /**
     * Paged listing of non-deleted, non-tmp defaults. page is 1-based: page 3 with pagelimit 20
     * starts at row 40 and returns at most 20 rows. search must be non-null.
     */
    public static PagedList<ReportDefault> getPage(int reportid,
                                                   String mode, String search, int page, int pagelimit,
                                                   String sortBy, String order, String Comapnycode) {

        Query<ReportDefault> q = DB.createQuery(ReportDefault.class);

        Junction<ReportDefault> junction = q.where().conjunction();

        junction.add(Expr.eq("deleted", false));

        // mode is a LIKE pattern, so "%" lists every run mode.
        junction.add(Expr.like("runmode", mode));

        junction.add(Expr.ne("type", ReportDefault.TYPE_TMP));

        // A reportid of 0 or less lists defaults of all reports.
        if (reportid > 0) {
            junction.add(Expr.eq("reportid", reportid));
        }

        // A null company code lists defaults of all companies; otherwise it matches on the related
        // company's code.
        if (Comapnycode != null) {
            junction.add(Expr.eq("company.code", Comapnycode));
        }

        if (!search.isEmpty()) {
            junction.add(Expr.icontains("name", search));
        }

        // sortBy and order are joined into a single order-by clause, for example "id ASC".
        return q.order(sortBy + " " + order)
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();
    }

    /**
     * Lists live tmp defaults last updated more than olderThan days ago. For example, 30 sets the
     * cutoff to now minus 30 days, using the server's calendar.
     */
    @NotNull
    public static List<ReportDefault> getOldDefaults(int olderThan) {

        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, (-1 * olderThan));
        long daysBeforeTimestamp = cal.getTimeInMillis();
        Timestamp timestampDate = new Timestamp(daysBeforeTimestamp);

        return DB.find(ReportDefault.class)
                .where()
                .eq("deleted", false)
                .eq("type", ReportDefault.TYPE_TMP)
                .lt("updated", timestampDate)
                .findList();
    }

    /**
     * Lists soft-deleted defaults whose last update, usually the delete itself, is older than the
     * given number of days.
     */
    @NotNull
    public static List<ReportDefault> getForDeletion(int olderThan) {

        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, (-1 * olderThan));
        long daysBeforeTimestamp = cal.getTimeInMillis();
        Timestamp timestampDate = new Timestamp(daysBeforeTimestamp);

        return DB.find(ReportDefault.class)
                .where()
                .eq("deleted", true)
                .lt("updated", timestampDate)
                .findList();
    }

    /**
     * Counts every non-deleted default, tmp ones included.
     */
    public static int getTotalDefaults() {
        return DB.find(ReportDefault.class)
                .where()
                .eq("deleted", false)
                .findCount();
    }

    /**
     * Finds the "mm" report default of one report and company. "mm" and "report" carry no
     * wildcards, so the LIKE acts as equality. More than one match makes findOne fail.
     */
    public static ReportDefault getReportMMCompanyDefault(Report report, Company company) {
        Query<ReportDefault> q = DB.createQuery(ReportDefault.class);

        Junction<ReportDefault> junction = q.where().conjunction();

        junction.add(Expr.eq("deleted", false));
        junction.add(Expr.like("runmode", "mm"));
        junction.add(Expr.like("type", "report"));
        junction.add(Expr.eq("report", report));
        junction.add(Expr.eq("company", company));

        return q.findOne();
    }

    /**
     * Writes this default as UTF-8 JSON to filePath, overwriting any existing file. Serialization
     * errors are only logged, while file errors are thrown to the caller.
     */
    @JsonIgnore
    public void exportDefault(final String filePath) throws IOException {
        try {
            // The mapper is copied so that enabling indentation does not change the shared Play
            // mapper. Output is indented only outside production.
            ObjectMapper mapper = Json.mapper().copy();
            if (!AppConfig.isProd) {
                mapper.enable(SerializationFeature.INDENT_OUTPUT);
            }
            String jsonStr = mapper.writeValueAsString(this);

            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath), StandardCharsets.UTF_8))
            ) {
                bw.write(jsonStr);

                logger.info("Exported id: " + getId() + ", to file: " + filePath + " (Encoding: UTF-8)");
            }
        } catch (JsonProcessingException e) {
            logger.error("Failed to export default id: " + getId() + ", Error: " + e.getMessage(), e);
        }
    }

    /**
     * Pages through all non-deleted, non-tmp defaults of every type, user defaults included, with
     * the same 1-based paging as getPage.
     */
    public static List<ReportDefault> getAllUser(int page, int pagelimit) {

        PagedList<ReportDefault> query = DB.find(ReportDefault.class)
                .where()
                .eq("deleted", false)
                .ne("type", ReportDefault.TYPE_TMP)
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();

        return query.getList();
    }

    /**
     * The user's display name in JSON, or "" when no user is attached.
     */
    @JsonProperty("user")
    public String getUserNameBy() {
        if (getUser() != null) {
            return getUser().getDisplayName();
        }
        return "";
    }

    /**
     * The user's id in JSON, or 0 when no user is attached.
     */
    @JsonProperty("userid")
    public int getUserId() {
        if (getUser() != null) {
            return getUser().getId();
        }
        return 0;
    }

    /**
     * The report id in JSON, or 0 for defaults without a report, such as system defaults.
     */
    @JsonProperty("reportid")
    public int getReportId() {
        if (getReport() != null) {
            return getReport().getReportid();
        }
        return 0;
    }

    /**
     * The report name in JSON, or "" for defaults without a report.
     */
    @JsonProperty("reportname")
    public String getReportName() {
        if (getReport() != null) {
            return getReport().getName();
        }
        return "";
    }

    /**
     * Always false; kept so the "builder" key still appears in JSON.
     */
    @JsonProperty("builder")
    @Deprecated
    public boolean isBuilder() {
        return false;
    }

    /**
     * Needs a non-null type. Rows created through CreateEdit always have one.
     */
    public boolean isTmp() {
        return this.type.equals(ReportDefault.TYPE_TMP);
    }

    public ObjectNode getCustoms() {
        return custom;
    }

    /**
     * Stores the value as a JSON string under name and replaces any earlier value. The change is
     * only kept after a save.
     */
    public void AddCustomProperty(String name, String value) {
        this.getCustoms().put(name, value);
    }

    /**
     * Returns the value as text, or "" after a warning log when the key is absent, so callers
     * cannot tell a missing key from an empty value.
     */
    public String getCustomProperty(String name) {
        if (this.getCustoms().has(name)) {
            return this.getCustoms().get(name).asText();
        }
        logger.warn("ReportDefault - Property missing: " + name);
        return "";
    }

    private void setCustoms(ObjectNode jsonNode) {
        this.custom = jsonNode;
    }

    /**
     * Needs a non-null run mode, as isMM does.
     */
    @JsonIgnore
    public boolean isb2Win() {
        return this.getRunmode().equals("b2win");
    }

    @JsonIgnore
    public boolean isMM() {
        return this.getRunmode().equals("mm");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRunmode() {
        return runmode;
    }

    public void setRunmode(String runmode) {
        this.runmode = runmode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public String getReportValue() {
        return reportValue;
    }

    public void setReportValue(String reportValue) {
        this.reportValue = reportValue;
    }
}

/*
 * Collects everything one report run needs in a mutable bean: mode, server, language, company,
 * encoding, page layout, users, the report and the produced stored files. Most members are plain
 * getters and setters, with defaults set on the fields. The three file setters differ: they
 * relabel the given StoredFile as a report-run file and save it before keeping the reference. Run
 * modes and console operations are plain strings given by the constants.
 */
package com.draradex.noms.app.helpers;

import com.draradex.core.defines.StoredFileLabel;

import models.Company;
import models.reports.Report;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRunInputData;
import models.reports.run.ReportRunSrc;
import models.system.InputServer;
import models.system.StoredFile;
import models.users.User;

/**
 * Input for running report
 */
public class ReportRunInput {

    /**
     * Values meant for runMode; setRunMode stores any string without checking it against these.
     */
    public final static String RUNMODE_MM = "mm";
    public final static String RUNMODE_B2WIN = "b2win";

    /**
     * Deprecated modes; setRunMode still accepts them, since it does no checks.
     */
    @Deprecated
    public final static String RUNMODE_DESIGNER = "designer";
    @Deprecated
    public final static String RUNMODE_CUSTOMIZER = "customizer";

    /**
     * Console operation names, "run" or "config".
     */
    public final static String CONSOLEOP_RUN = "run";
    public final static String CONSOLEOP_CONFIG = "config";

    //Run Mode B2WIN, MM
    private String runMode;
    //MM Server or B2WIN Server
    private InputServer inputServer = null;
    //Language id
    private String langId = "";
    /**
     * Null until a company is set.
     */
    private Company company = null;
    //Code page
    private String encoding = "";
    /**
     * Unlike encoding, which starts empty, this starts null, so a null check tells whether it was
     * ever set.
     */
    private String encodingOrig = null;
    //Page Length
    private int pageLength = 66;
    //Is Auto Mode
    private boolean autoMode = false;
    //Is auto mode no action
    private boolean autoModeNoAction = false;

    //Additional command for running report
    private String command = "";
    /**
     * Defaults to ERP when no source is set.
     */
    private ReportRunSrc source = ReportRunSrc.ERP;

    /**
     * Null and empty until a configured run is set.
     */
    private ReportDefault reportDefault = null;
    private String configuredRun = "";

    /**
     * Creator and executor are kept separately and may be different users; both stay null until
     * set.
     */
    private User createdBy;
    private User executedBy;
    private Report report;

    /**
     * The three output files start null; assigning them through their setters is what applies the
     * report-run label.
     */
    private StoredFile repTXTFile = null;
    private StoredFile repBPFFile = null;
    private StoredFile repRTFFile = null;

    /**
     * False by default.
     */
    private boolean runbpf2txt = false;
    private String comment = "";
    private boolean fromAPI = false;
    private String description = "";
    /**
     * Starts as the all-zero IPv4 address until a caller sets the real one.
     */
    private String ip = "0.0.0.0";

    /**
     * Null until run input data is set.
     */
    private ReportRunInputData input = null;
    


    public String getRunMode() {
        return runMode;
    }

    /**
     * No validation: any string, including null, is stored.
     */
    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public InputServer getInputServer() {
        return inputServer;
    }

    public void setInputServer(InputServer inputServer) {
        this.inputServer = inputServer;
    }

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getPageLength() {
        return pageLength;
    }

    /**
     * Any int is accepted here, including zero or negative values; the field default is 66.
     */
    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public String getConfiguredRun() {
        return configuredRun;
    }

    public void setConfiguredRun(String configuredRun) {
        this.configuredRun = configuredRun;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public ReportDefault getReportDefault() {
        return reportDefault;
    }

    public void setReportDefault(ReportDefault reportDefault) {
        this.reportDefault = reportDefault;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getExecutedBy() {
        return executedBy;
    }

    public void setExecutedBy(User executedBy) {
        this.executedBy = executedBy;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public StoredFile getRepTXTFile() {
        return repTXTFile;
    }

    /**
     * Label and save happen before the field is assigned, and on every call even for the same
     * file; null clears the reference without touching any record.
     */
    public void setRepTXTFile(StoredFile repTXTFile) {
        if (repTXTFile != null) {
            repTXTFile.setLabel(StoredFileLabel.REPORTRUN);
            repTXTFile.save();
        }
        this.repTXTFile = repTXTFile;
    }

    public StoredFile getRepBPFFile() {
        return repBPFFile;
    }

    /**
     * Same labelling and saving rule as setRepTXTFile.
     */
    public void setRepBPFFile(StoredFile repBPFFile) {
        if (repBPFFile != null) {
            repBPFFile.setLabel(StoredFileLabel.REPORTRUN);
            repBPFFile.save();
        }
        this.repBPFFile = repBPFFile;
    }

    public StoredFile getRepRTFFile() {
        return repRTFFile;
    }

    /**
     * Same labelling and saving rule as setRepTXTFile.
     */
    public void setRepRTFFile(StoredFile repRTFFile) {
        if (repRTFFile != null) {
            repRTFFile.setLabel(StoredFileLabel.REPORTRUN);
            repRTFFile.save();
        }
        this.repRTFFile = repRTFFile;
    }

    public boolean isRunbpf2txt() {
        return runbpf2txt;
    }

    public void setRunbpf2txt(boolean runbpf2txt) {
        this.runbpf2txt = runbpf2txt;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFromAPI() {
        return fromAPI;
    }

    public void setFromAPI(boolean fromAPI) {
        this.fromAPI = fromAPI;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public ReportRunInputData getInput() {
        return input;
    }

    public void setInput(ReportRunInputData input) {
        this.input = input;
    }

    public boolean isAutoModeNoAction() {
        return autoModeNoAction;
    }

    public void setAutoModeNoAction(boolean autoModeNoAction) {
        this.autoModeNoAction = autoModeNoAction;
    }

    public ReportRunSrc getSource() {
        return source;
    }

    public void setSource(ReportRunSrc source) {
        this.source = source;
    }

    public String getEncodingOrig() {
        return encodingOrig;
    }

    public void setEncodingOrig(String encodingOrig) {
        this.encodingOrig = encodingOrig;
    }
    
}

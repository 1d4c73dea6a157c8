/*
 * Prepares a console-driven report run: it finds or creates the stored Report for an input server
 * and syncs it from console input, refreshes its attached files, and builds a ReportRunInput
 * holding the default the run will use. initReportObject handles the report, and updateReportFiles
 * swaps in newer files. createReportRunInput picks a default, may merge a named configured run
 * through ProcessConfiguredRun, and may apply command switches through processAutoMode. Where a
 * default is not temporary (isTmp false), the later steps save a "tmp" copy and leave the loaded
 * one as is. Most steps gather changes in memory and save only when a change flag is set.
 */
package com.draradex.noms.app.console;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.db.ReportMode;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.configrun.ConfiguredRunParse;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.draradex.noms.app.switches.HandleSwitches;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import models.Company;
import models.data.Encoding;
import models.reports.Report;
import models.reports.cnfrun.ConfiguredRun;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRunInputData;
import models.system.InputServer;
import models.system.StoredFile;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunProcess {

    private final static Logger log = LoggerFactory.getLogger(RunProcess.class);

    /**
     * Creates and saves a new REPORT-mode report, passing id 0 to CreateEditReport. The console
     * description goes into that call, while the report's description field is set from the
     * console agent value. The original encoding is always stored, but the encoding object is set
     * only when the console code resolves.
     */
    @NotNull
    private static Report ProcessCreateReport(User currentUser, int inputserverid, @NotNull ConsoleInput consoleInput, StoredFile txtFile, StoredFile bpfFile, StoredFile rtfFile) throws Exception {
        Report newReport = Report.CreateEditReport(
                currentUser, 0, ReportMode.REPORT, consoleInput.description, inputserverid, consoleInput.report, null, true);

        newReport.setPageLength(consoleInput.pagelength);
        newReport.setDescription(consoleInput.agent);
        newReport.setRepfile(txtFile);
        newReport.setRepBPFfile(bpfFile);
        newReport.setRepRTFfile(rtfFile);
        newReport.getData().setEncodingOrig(consoleInput.encodingOrig);
        Encoding encodingObj = Encoding.getbycode(consoleInput.encoding);
        // An unknown encoding code makes getbycode return null, so the report keeps whatever
        // encoding CreateEditReport gave it.
        if(encodingObj != null) {
            newReport.setEncoding(Encoding.getbycode(consoleInput.encoding));
        }
        newReport.save();
        return newReport;
    }

    /**
     * Looks the report up by input server id and the console's report id, and creates it only when
     * missing. For both new and existing reports, initFromConsole then syncs the console fields.
     * setAction runs after initFromConsole's save, so this method does not itself save the action.
     */
    public Report initReportObject(User user,
            String action,
            @NotNull
            InputServer inputServer,

            @NotNull
            ConsoleInput consoleInput, Company company) throws Exception {

        StoredFile txtFileNew, bpfFileNew, rtfFileNew;

        Report reportObj = Report.findByReportUniqueId(inputServer.getId(), consoleInput.report);
        if (reportObj == null) {

            // All three start null, so a console file that is absent reaches the creator as null.
            txtFileNew = bpfFileNew = rtfFileNew = null;

            // B2Win must run in action mode!
            if (!consoleInput.runmode.equals("b2win")) {
                // This only happens for a newly created report in a run mode other than "b2win".
                // An existing report keeps the action the caller passed. runmode must be non-null
                // here.
                action = "config";
            }

            // Each console file that is present goes through createCopy with the REPORTFILE label,
            // and the new report references the result, not the console's own object.
            if (consoleInput.txtFile != null) {
                txtFileNew = consoleInput.txtFile.createCopy(StoredFileLabel.REPORTFILE);
            }
            if (consoleInput.bpfFile != null) {
                bpfFileNew = consoleInput.bpfFile.createCopy(StoredFileLabel.REPORTFILE);
            }
            if (consoleInput.rtfFile != null) {
                rtfFileNew = consoleInput.rtfFile.createCopy(StoredFileLabel.REPORTFILE);
            }

            reportObj = ProcessCreateReport(user, inputServer.getId(), consoleInput, txtFileNew, bpfFileNew, rtfFileNew);
        }
        initFromConsole(reportObj, user, consoleInput, company);
        reportObj.setAction(action);

        return reportObj;
    }

    /**
     * Compares each console field with the report and changes only those that differ. It then
     * saves once, with the touched flag set, if anything changed. It needs a non-null encoding,
     * description and runmode on the console input, and a non-null last mode and last company in
     * the report data.
     */
    private Report initFromConsole(Report repObject, User user, @NotNull ConsoleInput consoleInput, Company company) throws Exception {
        boolean isChanged = false;

        // An empty console encoding keeps the current one. For example, a report already on code
        // "UTF-8" with console "UTF-8" is skipped, with no lookup and no save.
        if (!consoleInput.encoding.isEmpty() && (repObject.getEncoding() == null ||
                !repObject.getEncoding().getCode().equals(consoleInput.encoding))) {
            log.info("InitReport - Updating reportid: " + repObject.getReportid() + ", With encoding: " + consoleInput.encoding + " ...");
            Encoding encodingObj = Encoding.getbycode(consoleInput.encoding);
            if(encodingObj != null) {
                repObject.setEncoding(Encoding.getbycode(consoleInput.encoding));
                isChanged = true;
            }
        }

        log.debug("InitReport - Checking reportid: " + repObject.getReportid() + " if it has company default: " + company.getId());
        // When the report has no default for this company, one is created with id 0L, code "mm"
        // and type "report", and it is added to the report's defaults.
        if (!repObject.hasCompanyDefault(company)) {
            ReportDefault defobj = ReportDefault.CreateEdit(0L, "mm", "report", repObject.getReport(), repObject, company, user, null);
            repObject.getDefaults().add(defobj);
            isChanged = true;
        }

        // Names are compared with TextHelper.equalUTF8, not String.equals. An empty description
        // never overwrites the name.
        if (!consoleInput.description.isEmpty() && (repObject.getName() == null ||
                !TextHelper.equalUTF8(repObject.getName(), consoleInput.description))) {
            repObject.setName(consoleInput.description);
            log.info("InitReport - Changed Report name to: " + consoleInput.description);
            isChanged = true;
        }

        // The languages list only grows. The contains check keeps duplicates out, and nothing here
        // removes an entry.
        if (!repObject.getData().getLanguages().contains(consoleInput.langid)) {
            repObject.getData().getLanguages().add(consoleInput.langid);
            log.info("InitReport - Added new recent language to languages array: " + consoleInput.langid);
            isChanged = true;
        }
        // Page length always follows the console value, including 0.
        if (repObject.getPageLength() != consoleInput.pagelength) {
            repObject.setPageLength(consoleInput.pagelength);
            log.info("InitReport - Changed page length to: " + consoleInput.pagelength);
            isChanged = true;
        }
        if (!repObject.getData().getLastMode().equals(consoleInput.runmode)) {
            repObject.getData().setLastMode(consoleInput.runmode);
            log.info("InitReport - Changed Last mode to: " + consoleInput.runmode);
            isChanged = true;
        }
        if (!repObject.getData().getLastComp().equals(company.getCode())) {
            repObject.getData().setLastComp(company.getCode());
            log.info("InitReport - Changed Last Company to: " + company.getCode());
            isChanged = true;
        }

        // One save covers every change above, so an unchanged report costs no write.
        if (isChanged) {
            repObject.setTouched(true);
            repObject.save();
        }
        return repObject;
    }

    /**
     * Does nothing for null. It saves only when the label differs, so a file already labelled
     * REPORTFILE causes no write.
     */
    private void reportFileForceLabel(StoredFile reportFile) {
        if (reportFile != null && !reportFile.getLabel().equals(StoredFileLabel.REPORTFILE)) {
            reportFile.setLabel(StoredFileLabel.REPORTFILE);
            reportFile.save();
        }
    }

    /**
     * Replaces the report's text, BPF and RTF files with the supplied ones and records the recent
     * language. It skips everything if the current text file is under seven days old. Each file
     * type sits in its own try, so a failure on one does not stop the others. This method never
     * throws: the outer catch logs and the report is returned.
     */
    public Report updateReportFiles(
            Report repObject,
            String langId,
            StoredFile txtFile,
            StoredFile bpfFile,
            StoredFile rtfFile,
            boolean deleteIfNoUpdate,
            String encodingOrig) {

        try {
            boolean isChanged = false;

            //IF report has file and its new enough - don't upload uploaded file to db / replace db file
            if (repObject.getRepfile() != null) {
                // Worked example: run at noon on day 10, the cutoff is noon on day 3. A text file
                // created on day 5 is after the cutoff, so the BPF and RTF updates are skipped
                // too. Only the text file's age is checked.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -7);
                long daysBeforeTimestamp = cal.getTimeInMillis();
                Timestamp timestampDate = new Timestamp(daysBeforeTimestamp);

                if (repObject.getRepfile().getCreated().after(timestampDate)) {
                    log.debug("Skipping report files update, last update was on {}",
                            repObject.getRepfile().getCreated());
                    // With deleteIfNoUpdate set, incoming files that are not attached are deleted,
                    // so they are not left behind.
                    if (deleteIfNoUpdate) {
                        if (txtFile != null) txtFile.deleteFile();
                        if (bpfFile != null) bpfFile.deleteFile();
                        if (rtfFile != null) rtfFile.deleteFile();
                    }

                    return repObject;
                }
            }

            try {
                // isSameFile decides whether to replace. The old stored file is fetched again with
                // reGetFile before it is deleted. A null argument never clears the existing file.
                if (txtFile != null && !txtFile.isSameFile(repObject.getRepfile())) {
                    if (repObject.getRepfile() != null) {
                        repObject.getRepfile().reGetFile().deleteFile();
                    }

                    // The label is forced before the file is attached, so attached files carry
                    // REPORTFILE.
                    reportFileForceLabel(txtFile);
                    repObject.setRepfile(txtFile);
                    isChanged = true;
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " Text File Updated.");
                } else {
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " Text No update.");
                    if (deleteIfNoUpdate && txtFile != null) {
                        txtFile.deleteFile();
                    }
                }
            } catch (Exception e) {
                // If anything in the replace step throws, for example deleting the old file, the
                // incoming file is still labelled and attached, and the report is marked changed.
                log.error("updateReportFiles - Failed to update file: " + e.getMessage(), e);

                reportFileForceLabel(txtFile);
                repObject.setRepfile(txtFile);
                isChanged = true;
            }

            try {
                // Same rules as the text file, applied to the BPF file.
                if (bpfFile != null && !bpfFile.isSameFile(repObject.getRepBPFfile())) {
                    if (repObject.getRepBPFfile() != null) {
                        repObject.getRepBPFfile().reGetFile().deleteFile();
                    }

                    reportFileForceLabel(bpfFile);
                    repObject.setRepBPFfile(bpfFile);
                    isChanged = true;
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " BPF File Updated.");
                } else {
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " BPF No update.");
                    if (deleteIfNoUpdate && bpfFile != null) {
                        bpfFile.deleteFile();
                    }
                }
            } catch (Exception e) {
                log.error("updateReportFiles - Failed to update file: " + e.getMessage(), e);
                reportFileForceLabel(bpfFile);
                repObject.setRepBPFfile(bpfFile);
                isChanged = true;
            }

            try {
                // Same rules again, applied to the RTF file.
                if (rtfFile != null && !rtfFile.isSameFile(repObject.getRepRTFfile())) {
                    if (repObject.getRepRTFfile() != null) {
                        repObject.getRepRTFfile().reGetFile().deleteFile();
                    }

                    reportFileForceLabel(rtfFile);
                    repObject.setRepRTFfile(rtfFile);
                    isChanged = true;
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " RTF File Updated.");
                } else {
                    log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " RTF No update.");
                    if (deleteIfNoUpdate && rtfFile != null) {
                        rtfFile.deleteFile();
                    }
                }
            } catch (Exception e) {
                log.error("updateReportFiles - Failed to update file: " + e.getMessage(), e);
                reportFileForceLabel(rtfFile);
                repObject.setRepRTFfile(rtfFile);
                isChanged = true;
            }

            // A language change alone is enough to save. The stored language id must be non-null.
            if (!repObject.getData().getLangId().equals(langId)) {
                log.info("updateReportFiles - Reportid: " + repObject.getReportid() + " Changed recent language used from: " + repObject.getData().getLangId() + ", to: " + langId);
                repObject.getData().setLangId(langId);
                isChanged = true;
            }


            // encodingOrig is recorded only with a real change. Otherwise nothing is written.
            if (isChanged) {
                repObject.getData().setEncodingOrig(encodingOrig);
                repObject.save();
            } else {
                log.debug("updateReportFiles - Reportid: " + repObject.getReportid() + " The input files was not updated.");
            }
        } catch (Exception e) {
            // Any failure, including in the age check, is only logged. The report comes back with
            // whatever in-memory changes were already made.
            log.warn("updateReportFiles - Failed while cleaning old files inside report!", e);
        }
        return repObject;
    }

    /**
     * Splits on ";" and trims each part. For example, "a ; b;" gives ["a", "b"] because Java's
     * split drops trailing empty strings. ";x" gives ["", "x"], and "" gives [""]. outputCommand
     * must be non-null.
     */
    public List<String> splitOutputCommand(String outputCommand) {
        List<String> commandsList = new ArrayList<>();
        if(log.isDebugEnabled()) {
            log.debug("Splitting command: '{}' into parts.", outputCommand);
        }
        String[] parts = outputCommand.split(";");
        for(String part : parts) {
            commandsList.add(part.trim());
        }
        return commandsList;
    }

    /**
     * Fetches the executing user's default for this report, its input server and company, with
     * true as the last flag. A null result becomes an exception, so callers always get a non-null
     * default.
     */
    public ReportDefault loadRunDefault(@NotNull User executedBy,
                                           @NotNull Report reportObj, Company company) throws Exception {

        log.debug("Getting user default, reportid: '" + reportObj.getReportid() + "', And userid: " +
                executedBy.getId() + " ...");

        ReportDefault loadedDefault = ReportDefault.getUserDefault(
                executedBy.getId(), reportObj, reportObj.getInputServerId(), company, true
        );

        if (loadedDefault == null) {
            throw new Exception("Failed to load default for report: " + reportObj.getReportid() + ", And userid: " +
                    executedBy.getId());
        }

        log.debug("Loaded default id: {}", loadedDefault.getId());
        return loadedDefault;
    }



    /**
     * Looks up a configured run by name and throws if it is missing or its run mode differs from
     * the default's. Otherwise the run's content is merged with the default through
     * ConfiguredRunParse. With tmpObject set, the merged default is returned unsaved. If not, a
     * non-temporary result is copied into a new "tmp" default named "Template <name>", and a
     * temporary one is saved in place.
     */
    public static ReportDefault ProcessConfiguredRun(ReportDefault loadedDefault, User executedBy, String configuredRunName,
                                                     boolean tmpObject) throws Exception {

        ReportDefault tmpDefault;

        log.debug("Console - remoterun - Loading Configured Run: '" + configuredRunName + "' ...");
        ConfiguredRun crObject = ConfiguredRun.getbyname(configuredRunName);

        if (crObject != null) {

            // Modes must match exactly (case-sensitive equals). Otherwise the run stops before any
            // merge.
            if (!crObject.getRunMode().equals(loadedDefault.getRunmode())) {
                throw new Exception("You are using a mis-match configuredrun: " + configuredRunName +
                        " with Mode: " + crObject.getRunMode() +
                        ", For a Run Mode: " + loadedDefault.getRunmode() + ".");
            }


            // Load the Configured run
            // Create a new temp default with
            // Input data from default


            ConfiguredRunParse crParser = new ConfiguredRunParse();


            tmpDefault = crParser.merge(
                    loadedDefault, executedBy, crObject.getContent(), tmpObject
            );

            // Returns before any copy or save, so persisting the result is left to the caller.
            if (tmpObject) return tmpDefault;

            if(!tmpDefault.isTmp()) {
                //ONLY DUPLICATE DEFAULT IF DEFAULT IS NOT TMP
                tmpDefault = tmpDefault.createCopy(
                    "Template " + configuredRunName,
                    "tmp", tmpDefault.getReport(), tmpDefault.getCompany()
                );
                log.debug("remoterun - Created new default: '" + tmpDefault.getId() +
                        "', from CR: '" + configuredRunName + "'!");
            }
            else {
                tmpDefault.save();
                log.debug("remoterun - Update default: '" + tmpDefault.getId() +
                        "', from CR: '" + configuredRunName + "'!");
            }
            // The caller receives the copy or the saved temporary default, not the default it
            // passed in.
            loadedDefault = tmpDefault;
        } else {
            log.error("Failed to find template: '" + configuredRunName + "'!");
            throw new Exception("Failed to find configured run with name: '" + configuredRunName +
                    "', you need to create it in B2Win Suite first!");
        }

        return loadedDefault;
    }


    /**
     * Builds the default auto mode will run with. A non-temporary default is first copied into a
     * "tmp" one. The working default is bound to the report and user, initialised with the
     * report's designs, optionally filled from command switches, then saved. On failure, a
     * temporary working default is deleted and the error is rethrown. That includes a loaded
     * default that was already temporary.
     */
    private static ReportDefault ProcessAutoMode(
            ReportDefault loadedDefault,
            Report reportObj,
            User executedBy,
            String outputCommand,
            ReportRunInput inputObject,
            boolean validate,
            boolean parseSwitches

    ) throws Exception {

        ReportDefault copyDefault = loadedDefault;
        try {
            log.debug("Filling data to a temporary default, CMD: '{}'. loaded default id: {}", outputCommand, copyDefault);


            //If default is better use a copy for not breaking stuff
            //NEED TO SEE IF THIS TMP COPY NEEDED AT ALL !
            if(!loadedDefault.isTmp()) {
                // The copy is named after the source id. For example, default 42 becomes
                // "SwitchesTmp Copy of #42", so the source default is not edited here.
                copyDefault = loadedDefault.createCopy(
                    "SwitchesTmp Copy of #" + loadedDefault.getId(), "tmp",
                            loadedDefault.getReport(), loadedDefault.getCompany()
                );
            }
            copyDefault.setReport(reportObj);
            copyDefault.setUser(executedBy);
            copyDefault.initBeforeUse(reportObj.getDesigns());

            // With parseSwitches false, the default is only bound, initialised and saved.
            if (parseSwitches) {
                HandleSwitches bhelp = new HandleSwitches();
                copyDefault = bhelp.fillFromCommand(copyDefault, outputCommand, executedBy, validate);
            }

            copyDefault.save();
            log.info("Finished filling data to defaults id: {}, ParseSwitches: {}.", copyDefault.getId(), parseSwitches);

            return copyDefault;
        } catch (Exception e) {

            log.warn("Cleaning the default object ...");
            if (copyDefault.isTmp()) {
                copyDefault.delete();
            }
            throw e;
        }
    }


    /**
     * Fills a ReportRunInput from the arguments and the optional console input, then chooses a
     * default. Next it applies a configured run, then auto-mode switches. The default and
     * executing user are set last because those steps may replace both. The executor set from the
     * console login is overwritten at the end by the resulting executedBy.
     */
    public ReportRunInput createReportRunInput(
            ConsoleInput consoleInput,
            Report reportObj,
            String runmode,
            User createdBy,
            InputServer inputServer,
            User executedBy,
            Company company,
            String langId,
            String description,
            StoredFile txtFile,
            StoredFile bpfFile,
            StoredFile rtfFile,
            String encoding,
            String encodingOrig,
            String outputCommand,
            String ipAddress
    ) throws Exception {
        ReportRunInput newInput = new ReportRunInput();

        //Setting from input
        newInput.setRunMode(runmode);

        log.debug("Creating a new run from input: " + runmode);

        newInput.setReport(reportObj);
        newInput.setLangId(langId);
        newInput.setDescription(description);
        // Without console input, the run gets empty input data and auto mode never applies.
        if (consoleInput != null) {
            newInput.setRunbpf2txt(consoleInput.runbpf2txt);
            newInput.setComment(consoleInput.agent);
            newInput.setExecutedBy(User.getuserbyusername(consoleInput.login));
            newInput.setConfiguredRun(consoleInput.devicetemplate);
            newInput.setSource(consoleInput.source);

            if (consoleInput.input != null) {
                newInput.setInput(consoleInput.input);
            }
        } else {
            newInput.setInput(new ReportRunInputData());
        }
        // Page length comes from the stored report, not from the console.
        newInput.setPageLength(reportObj.getPageLength());
        newInput.setInputServer(inputServer);
        newInput.setCreatedBy(createdBy);

        newInput.setRepTXTFile(txtFile);
        newInput.setRepBPFFile(bpfFile);
        newInput.setRepRTFFile(rtfFile);
        newInput.setEncoding(encoding);
        newInput.setEncodingOrig(encodingOrig);
        newInput.setCompany(company);
        newInput.setFromAPI(true);
        newInput.setIp(ipAddress);

        ReportDefault loadedDefault = null;
        //Getting the run default
        if (newInput.getRunMode().equals("b2win")) {

            loadedDefault = loadRunDefault(executedBy, newInput.getReport(), company);
            if (loadedDefault == null) throw new Exception("Failed to load default!");

        } else{
            loadedDefault = newInput.getReport().getReportDefault(company);
        }

        //A configured run must already exist in B2Win-Suite under the requested name
        if (!newInput.getConfiguredRun().isEmpty()) {

            // The run name comes from the console's device template and must be non-null. When a
            // run is merged, the default's user, if it has one, becomes the executor.
            loadedDefault = ProcessConfiguredRun(loadedDefault, executedBy, newInput.getConfiguredRun(), false);
            if(loadedDefault.getUser() != null)
                executedBy = loadedDefault.getUser();
        }


        //FOR AUTOMODE RUNMODE
        if (consoleInput != null && (consoleInput.isAutoMode || consoleInput.isAutoNoAction) &&
                outputCommand != null && !outputCommand.isEmpty()) {

            // Runs only when a console auto flag is set and the command is non-empty.
            SwitchesData switchesData = processAutoMode(
                    newInput, outputCommand, loadedDefault,
                    reportObj, executedBy, consoleInput.isAutoMode
            );

            newInput = switchesData.newInput;
            loadedDefault = switchesData.loadedDefault;
            executedBy = switchesData.executedBy;
        }

        newInput.setReportDefault(loadedDefault);
        newInput.setExecutedBy(executedBy);

        return newInput;
    }

    /**
     * Reads the command. A case-insensitive "-auto" or "-run" with a second space-split token
     * either starts more switches or names a configured run. Example: "-run R" merges run "R",
     * while "-auto -x 1" parses "-x 1" without validation. Any other command is parsed whole with
     * validation. A lone "-auto" skips switch parsing and only prepares the default. The auto
     * flags come from the default's no-action setting.
     */
    public static SwitchesData processAutoMode(
            ReportRunInput newInput,
            @NotNull
            String outputCommand,
            ReportDefault loadedDefault,
            Report reportObj,
            User executedBy,
            boolean isAutoMode) throws Exception {

        String toLoweredCmd = outputCommand.toLowerCase();
        // Splitting on a single space means "-run  R" gives an empty second token. The default is
        // then left unchanged and no run is added.
        String[] tokens = outputCommand.split(" ");

        boolean isAutoRunMode = toLoweredCmd.startsWith("-auto") || toLoweredCmd.startsWith("-run");

        if (isAutoRunMode && tokens.length > 1) {

            String configRun = tokens[1];

            if (configRun != null && !configRun.isEmpty()) {
                configRun = configRun.trim();
                if (configRun.startsWith("-")) {
                    // Cutting by the first token's length removes only the leading keyword and
                    // keeps the rest of the original spacing.
                    String newCommand = outputCommand.substring(tokens[0].length()).trim();
                    log.debug("Parsed command: '" + newCommand + "', User: " + executedBy.getId());
                    loadedDefault = ProcessAutoMode(
                            loadedDefault, reportObj,
                            executedBy, newCommand, newInput, false, true);
                } else {
                    newInput.setConfiguredRun(configRun);
                    log.debug("Adding configured run: '" + configRun + "'.");
                    loadedDefault = ProcessConfiguredRun(loadedDefault, executedBy, configRun, false);
                    if(loadedDefault.getUser() != null)
                        executedBy = loadedDefault.getUser();

                    log.debug("Adding configured run: '" + configRun + "', User: " + executedBy.getId());
                }
            }
        } else {
            loadedDefault = ProcessAutoMode(loadedDefault, reportObj, executedBy,
                    outputCommand, newInput, true, !isAutoRunMode);
        }

        log.debug("NoAction - Value: " + loadedDefault.getBDistribute().isNoAction() +
                ", Automode: " + isAutoMode);

        // The auto flags depend only on the default's no-action setting. No-action clears auto
        // mode and sets auto-no-action.
        if (loadedDefault.getBDistribute().isNoAction()) {
            newInput.setAutoMode(false);
            newInput.setAutoModeNoAction(true);
        } else {
            newInput.setAutoMode(true);
        }

        newInput.setCommand(outputCommand);

        try {
            // A non-empty client ip in the input data replaces the caller's ip. Failures here are
            // only logged, so they do not stop the run.
            String clientIp = newInput.getInput() != null ? newInput.getInput().getClientip() : null;
            if (clientIp != null && !clientIp.isEmpty()) {
                newInput.setIp(clientIp);
                log.debug("Console - Automode - Setting the job ip to: " + clientIp);
            }
        } catch (Exception e) {
            log.warn("Console - Automode - Failed to set the job ip: " + e.getMessage(), e);
        }

        return new SwitchesData(newInput, loadedDefault, executedBy);
    }
}

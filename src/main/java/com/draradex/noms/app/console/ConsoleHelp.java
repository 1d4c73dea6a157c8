/*
 * Static helpers behind console and remote report runs. They create a report run job and start it
 * when it runs in auto mode, export its defaults for debugging, build the tokenized init URL, and
 * turn a bpf stored file into a stored text file through Bpf2Txt. They also find users and
 * companies, creating them when absent. checkHasValidClientOnline guards client-based runs by
 * matching the user's online client against the request's IP or saved hostname, using
 * isHostnameEqual, whose true result means a mismatch.
 */
package com.draradex.noms.app.console;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.NSystem;
import com.draradex.core.security.Passwords;
import com.draradex.core.security.SecureToken;
import com.draradex.noms.app.RunExecutor;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.draradex.noms.app.helpers.ReportRunInput;

import java.io.File;
import java.io.IOException;

import models.Company;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRun;
import models.reports.run.ReportRunInputData;
import models.system.InputServer;
import models.system.SettingProperty;
import models.system.StoredFile;
import models.users.User;
import models.users.UserClient;

import org.jetbrains.annotations.NotNull;

import play.Logger;

public class ConsoleHelp {
    private static final Logger.ALogger logger = Logger.of(ConsoleHelp.class);

    /**
     * The job is created first, and only then is the default checked, with an exception thrown if
     * there is none. With a default, it is exported, a CREATED_RUN activity is recorded under the
     * creating user, and the executing user is logged; the two users may differ. Only auto-mode
     * runs are handed to RunExecutor, and other runs are returned unstarted.
     */
    public static ReportRun ProcessRemoteRun(ReportRunInput newInput) throws Exception {

        final ReportRun newRun = ReportRun.CreateJob(newInput);
        final ReportDefault loadedDefault = newRun.getDefault();

        if (loadedDefault != null) {

            ConsoleHelp.exportDefault(newRun, loadedDefault);
            newInput.getCreatedBy().addActivity(ActivityAction.CREATED_RUN, 0,
                    newRun.getRunid(), new String[]{
                    String.valueOf(newRun.getRunid()),
                    newRun.getReportCode()}
            );

            newRun.logger().info(
                    "Finished creating new Report Run Job, with #" + newRun.getRunid() +
                            ", created by remote login user: " + newInput.getExecutedBy().getUsername());

            // Runs in auto mode (-auto/-run switches, configured runs) need no user, so they start at once.
            if (newRun.getData().isAutoMode() || newRun.getData().isAutoModeNoAction()) {
                RunExecutor.execute(newRun);
            }

        } else {
            throw new Exception("Failed to find ReportDefault!");
        }

        return newRun;
    }

    /**
     * The export goes into the run's working directory, so a default with id 12 is written there
     * as defaults_12.json.
     */
    public static void exportDefault(ReportRun run, ReportDefault newDefault) throws IOException {
        final String defaultsExportFile = FileHelper.combine(
                run.getWorkingDir(), "defaults_" + newDefault.getId() + ".json");
        newDefault.exportDefault(defaultsExportFile);
        run.logger().info("Defaults Exported to file: '" + defaultsExportFile + "', for debugging.");
    }

    /**
     * Segments are joined in a fixed order, so id 42 with mode auto yields
     * /api/console/initrun/<timestamp>/<mainToken>/<userToken>/42/<username>/auto. The token is
     * generated for the same id and username that appear in the path, and the URL is only returned
     * by this method.
     */
    public static String generateInitLink(long id, String username, String mode) {
        final SecureToken runToken = Passwords.generateTokenWithLogin(id, username);
        final String runurl =    "/api/console/initrun/" +
                runToken.getTimestamp() + "/" +
                runToken.getMainToken() + "/" +
                runToken.getUserToken() + "/" +
                id + "/" +
                username + "/" + mode;

        logger.info("Sending run URL with the mode: " + mode + ", to connector ...");

        return runurl;
    }

    /**
     * Bpf2Txt logs its own errors and returns the expected path even when the run fails, so the
     * existence check below is the only success test. A missing file becomes an exception, and an
     * existing one is registered as a REPORTRUN stored file.
     */
    public static StoredFile runbpf2txt(StoredFile bpfFile) throws Exception {

        //Run bpf2txt
        String applicPath = FileHelper.getAppicBinFilePath("bpf2txt");
        logger.debug("Running bpf2txt '" + applicPath + "' ...");
        final Bpf2Txt bpfToTxt = new Bpf2Txt();

        String newTxtFile = bpfToTxt.runBpf2txt(applicPath, bpfFile.getFileFullPath(),
                AppConfig.Bpf2txt_param1,
                AppConfig.Bpf2txt_param2);
        File newFileObj = new File(newTxtFile);

        //Add new FIle to Stored Files as generated txt file
        if (newFileObj.exists()) {
            final StoredFile txtFile = StoredFile.addFile(
                    newFileObj, newFileObj.getName(),
                    StoredFileLabel.REPORTRUN,
                    "From bpf2txt", true);
            logger.info("Finished Running bpf2txt, created new file: " + txtFile.getId() + ".");
            return txtFile;
        } else {
            throw new Exception("Failed to run bpf2txt output file: " + newTxtFile);
        }

    }

    /**
     * An existing user is returned as found. Otherwise creation is allowed only when the
     * Auto_Create_User setting is on, and it throws when the setting is off. A new user gets the
     * username in several fields and a random 64-length identifier as the third argument, and it
     * is flagged as needing configuration before saving.
     */
    public static User createAutoUser(String userName) throws Exception {

        User loggedUser = User.getuserbyusername(userName);

        if (loggedUser == null) {
            if (!SettingProperty.getSettingsBoolean("Auto_Create_User")) {
                logger.error("User '" + userName + "' doesn't have account in B2Win, " +
                        "To allow auto creating new users, set: Auto_Create_User to Yes");
                throw new Exception("User '" + userName + "' does not exist in B2Win Suite!");
            }
            logger.info("Its a new user: '" + userName + "', Automatically we create it now ...");
            loggedUser = User.create(userName, userName,
                    NSystem.getRandomIdentifier(64),
                    userName, "",
                    "", null,
                    "", true);
            loggedUser.setNeedConfig(true);
            loggedUser.save();
            // Blocks until any active ACL cache rebuild finishes, before the new user is returned.
            ACLRebuildCacheExecutor.waitForActiveFinish();
            logger.info("Finished creating a user");
        }

        return loggedUser;
    }

    /**
     * Two checks always apply: cron-mode input is rejected for non-web runs, and the user must
     * have an online client. IP or hostname are compared only when the CheckClientAndDevice
     * setting is on; with it off, the method returns after those two checks.
     */
    public static void checkHasValidClientOnline(User executedBy,
                                                 boolean checkWeb,
                                                 ReportRunInputData runExtra,
                                                 String ipAddress,
                                                 boolean fromHistory
    ) throws Exception {

        if (!checkWeb && runExtra != null) {
            if (runExtra.isCronmode()) {
                throw new Exception("You can't use client with cronjob mode!");
            }
        }

        final UserClient onlineClient = executedBy.getOnlineClient();

        if (onlineClient == null)
            throw new Exception("You don't have an online client for user: '" +
                    executedBy.getUsername() + "', connect your client.");

        boolean isCheck = SettingProperty.getSettingsBoolean("CheckClientAndDevice");

        if (isCheck) {
            String onlineHostname = onlineClient.getHostname().toLowerCase();
            if (checkWeb) {
                // A web request falls back to comparing IPs when it comes from history, has no
                // input data or has no saved hostname. Otherwise getClienthostname must not be
                // null, since isEmpty is called on it.
                if (fromHistory || runExtra == null || runExtra.getClienthostname().isEmpty()) {
                    logger.debug("- Checking Web IP: " + ipAddress + ", Online Client IP: " +  onlineClient.getLastip());
                    if (!NSystem.isSameIp(onlineClient.getLastip(), ipAddress)) {
                        throw new Exception("Your client is not connected from this machine, It's connected from " + onlineHostname);
                    }
                } else {
                    logger.debug("- Checking Saved Hostname: " + runExtra.getClienthostname() + ", Online Client Hostname: " +  onlineHostname);
                    // isHostnameEqual returns true on mismatch, so this throws when the saved
                    // hostname does not match the online client.
                    if (isHostnameEqual(onlineClient, runExtra.getClienthostname())) {
                        throw new Exception("B2Win Client is connected from another machine with the hostname '" + onlineHostname + "'");
                    }
                }
            } else {
                // Without input data, a non-web run has nothing to compare and passes.
                if (runExtra == null)
                    return;
                logger.debug("- Checking ip/host: " + runExtra.getClienthostname() + ", IP: " + runExtra.getClientip());

                if (!runExtra.getClienthostname().isEmpty()) {
                    // With a saved hostname, an exception needs both a hostname mismatch and a
                    // non-empty IP that differs from the client's last IP. A hostname match, an
                    // empty IP or the same IP passes.
                    if (isHostnameEqual(onlineClient, runExtra.getClienthostname())) {
                        if (!runExtra.getClientip().isEmpty() && !NSystem.isSameIp(runExtra.getClientip(), onlineClient.getLastip())) {
                            throw new Exception("B2Win Client is connected from another machine with the hostname '" + onlineHostname + "'");
                        }
                    }
                } else {
                    // With no saved hostname only the IP is compared, and when that is empty too
                    // the check passes.
                    if (!runExtra.getClientip().isEmpty() && !NSystem.isSameIp(runExtra.getClientip(), onlineClient.getLastip())) {
                        throw new Exception("B2Win Client is connected from a diffrent IP Address '" + onlineClient.getLastip() + "'!");
                    }
                }
            }
        }
    }

    // Returns true when the input hostname matches neither the online client's hostname nor its username
    private static boolean isHostnameEqual(UserClient client, String inputClientHostname) {
        String onlineHostname = client.getHostname().toLowerCase();
        String onlineUserHostname = client.getUsername().toLowerCase();
        inputClientHostname = inputClientHostname.toLowerCase();

        // Both the online values and the input are lowercased, so case differences are ignored.
        // Input without a dot that differs always counts as a mismatch.
        if (!inputClientHostname.equals(onlineHostname)) {
            // For example, input PC01.Office.Lan against online hostname pc01 differs once
            // lowercased. The part before the first dot is pc01, which equals the online hostname,
            // so the result is false, a match. Input pc02 with no dot returns true.
            int iend = inputClientHostname.indexOf(".");
            if (iend != -1)
            {
                String inputUsername = inputClientHostname.substring(0 , iend );
                logger.debug("Checking hostnames with Input Username: " +
                        onlineUserHostname + ", Client: " + onlineHostname);
                return !onlineUserHostname.equals(inputUsername)
                        && !onlineHostname.equals(inputUsername);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Looks a company up by the input server id and code. A missing one is created with the code
     * as both code and name, and a soft-deleted one is made active again and saved, so the
     * returned company is never marked deleted.
     */
    @NotNull
    public static Company createAndGet(@NotNull InputServer inputServer, String companyCode) throws Exception {
        logger.debug("Console - Checking company serverid: " + inputServer.getId() + ", Code: " + companyCode);

        Company company = Company.getCompanyByCode(inputServer.getId(), companyCode);
        if (company == null) {
            logger.info("Console - Got run from a new company '" + companyCode + "', creating it ...");
            company = Company.CreateEdit(0, companyCode,
                    companyCode, inputServer, null, true);
        } else {
            logger.debug("Console - Found company with id: " + company.getId());
            if (company.isDeleted()) {
                company.setDeleted(false);
                company.save();
                logger.warn("Console - id: " + company.getId() + ", Was deleted, setting it as active again.");
            }
        }
        return company;
    }
}

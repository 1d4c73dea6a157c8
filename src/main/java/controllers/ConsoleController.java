package controllers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.RequestHelper;
import com.draradex.core.security.Passwords;
import com.draradex.noms.app.RunExecutor;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.console.ConsoleHelp;
import com.draradex.noms.app.console.ConsoleInput;
import com.draradex.noms.app.console.RunProcess;
import com.draradex.noms.app.helpers.ReportRunInput;

import javax.inject.Inject;
import javax.inject.Singleton;

import models.Company;
import models.reports.Report;
import models.reports.run.ReportRun;
import models.system.InputServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.FormFactory;
import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;

/**
 * The ERP connector's entry points: the print job it posts, and the init link it gets back.
 */
@Singleton
public class ConsoleController extends GlobalController {

    private static final Logger log = LoggerFactory.getLogger(ConsoleController.class);

    private final FormFactory formFactory;

    @Inject
    public ConsoleController(FormFactory formFactory) {
        this.formFactory = formFactory;
    }

    /**
     * A print job: a form (files as multipart, base64 or stored file ids) or a JSON body (base64
     * or ids). The job runs as the user named by its login; one run is made per command of cmd.
     */
    public Result remoteRun(Http.Request req) {
        ConsoleInput consoleInput = new ConsoleInput(getCurrentUser(req));
        boolean filesAttached = false;
        try {
            if (req.body().asJson() != null) {
                consoleInput.fillFromJson(req);
            } else {
                consoleInput.fillFromFormData(req, formFactory.form().bindFromRequest(req));
            }

            InputServer inputServer = InputServer.initServer(consoleInput.license, consoleInput.hostname,
                    consoleInput.agent, consoleInput.system, consoleInput.company);
            if (!inputServer.isActivated()) {
                throw new Exception("The Input Server '" + inputServer.getName() + "' is not activated, contact your administrator to activate it, or go to system -> settings -> Input Servers!");
            }
            Company company = ConsoleHelp.createAndGet(inputServer, consoleInput.company);

            RunProcess runProcess = new RunProcess();
            Report report = runProcess.initReportObject(consoleInput.executedBy, consoleInput.action,
                    inputServer, consoleInput, company);
            filesAttached = true;
            runProcess.updateReportFiles(report, consoleInput.langid, consoleInput.txtFile,
                    consoleInput.bpfFile, consoleInput.rtfFile, false, consoleInput.encodingOrig);

            ObjectNode result = Json.newObject();
            ArrayNode runs = result.putArray("runs");
            for (String command : runProcess.splitOutputCommand(consoleInput.cmd)) {
                ReportRunInput runInput = runProcess.createReportRunInput(consoleInput, report,
                        consoleInput.runmode, consoleInput.executedBy, inputServer, consoleInput.executedBy,
                        company, consoleInput.langid, consoleInput.description,
                        consoleInput.txtFile, consoleInput.bpfFile, consoleInput.rtfFile,
                        consoleInput.encoding, consoleInput.encodingOrig, command, RequestHelper.ipAddress(req));
                ReportRun run = ConsoleHelp.ProcessRemoteRun(runInput);
                ObjectNode runNode = runs.addObject();
                runNode.put("runid", run.getRunid());
                runNode.put("url", ConsoleHelp.generateInitLink(run.getRunid(), run.getLoginUser(), run.getRunMode()));
            }
            result.put("runid", runs.get(0).get("runid").asLong());
            result.put("url", runs.get(0).get("url").asText());
            result.put("action", report.getAction());
            return response(req, true, "Console", "Run created.", result, NOERROR);
        } catch (Exception e) {
            log.error("Console - Failed to create the run: {}", e.getMessage(), e);
            if (!filesAttached) {
                consoleInput.cleanReportFiles();
            }
            return response(req, false, "Console", String.valueOf(e.getMessage()), Json.newObject(), ERROR_INPUT);
        }
    }

    /**
     * /api/console/initrun/<timestamp>/<mainToken>/<userToken>/<runid>/<username>/<mode>, as
     * ConsoleHelp.generateInitLink builds it: the token checked, then the run executed.
     */
    public Result initRun(Http.Request req, String rest) {
        String[] parts = rest.split("/");
        try {
            if (parts.length != 6) {
                throw new Exception("Invalid run link!");
            }
            long runId = Long.parseLong(parts[3]);
            if (!Passwords.checkTokenWithLogin(Long.parseLong(parts[0]), parts[1], parts[2], runId, parts[4])) {
                throw new Exception("Invalid or expired run link!");
            }
            ReportRun run = ReportRun.getbyid(runId);
            if (run == null) {
                throw new Exception("Run #" + runId + " doesn't exist!");
            }
            run = RunExecutor.execute(run).join();
            ObjectNode result = Json.newObject();
            result.put("runid", run.getRunid());
            result.put("runstatus", run.getStatus());
            result.put("mode", parts[5]);
            return response(req, true, "Run", "Run #" + runId + " executed.", result, NOERROR);
        } catch (Exception e) {
            log.error("Console - initrun failed: {}", e.getMessage(), e);
            return response(req, false, "Run", String.valueOf(e.getMessage()), Json.newObject(), ERROR_INPUT);
        }
    }
}

package com.draradex.noms.app;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.variables.VariablesHandler;
import com.draradex.gen.Defines;
import com.draradex.gen.GenParams;
import com.draradex.gen.ImageSet;
import com.draradex.gen.conv.GenerateFile;
import com.draradex.noms.app.dbcon.DBConnectionLoader;
import com.draradex.noms.app.helpers.EmailMessage;
import com.draradex.noms.app.helpers.NOMSContact;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.distribution.FTPClientConnect;
import com.draradex.noms.distribution.GoogleDrive;
import com.draradex.noms.distribution.SFTPClientConnect;
import com.draradex.noms.distribution.Sharepoint;
import com.draradex.noms.distribution.WindowsShareEng;
import com.draradex.noms.distribution.idm.IDMUpload;
import com.draradex.noms.scripting.ScriptFile;
import com.draradex.noms.scripting.ScriptResult;
import com.draradex.noms.scripting.ScriptingEngine;
import com.draradex.noms.scripting.ScriptsDepot;
import com.draradex.noms.send.SendEmail;
import com.draradex.noms.websocket.cmds.ClientArchiving;
import com.draradex.noms.websocket.cmds.ClientLaunchFile;
import com.draradex.noms.websocket.cmds.ClientRunMacro;
import com.draradex.pdfsign.SignPDF;

import io.ebean.DB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import models.Background;
import models.Company;
import models.Group;
import models.Logo;
import models.approval.ApprovalDocument;
import models.approval.ApprovalDocumentItem;
import models.approval.ApprovalItemType;
import models.approval.ApprovalMap;
import models.approval.ApprovalStatus;
import models.approval.ApprovalUserMap;
import models.approval.ApprovalUserMapRule;
import models.bps.BP;
import models.data.Currency;
import models.print.PrintJob;
import models.reports.analytics.Analytics;
import models.reports.configs.AppMapSelectionType;
import models.reports.configs.BDistribute;
import models.reports.configs.BDistributeArchive;
import models.reports.configs.BDistributeKeys;
import models.reports.configs.BDistributePrint;
import models.reports.configs.BDistributeSend;
import models.reports.configs.BTransform;
import models.reports.configs.ReportDefault;
import models.reports.configs.archives.ClientArchive;
import models.reports.configs.archives.FTPServer;
import models.reports.configs.archives.GSuiteDrive;
import models.reports.configs.archives.IDM;
import models.reports.configs.archives.IDMMapRow;
import models.reports.configs.archives.OnServer;
import models.reports.configs.archives.SFTPServer;
import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.SharePointMapRow;
import models.reports.configs.archives.WindowsShare;
import models.reports.configs.formats.BTransformPDF;
import models.reports.configs.items.Design;
import models.reports.configs.items.KeyMarkPosition;
import models.reports.configs.items.Macro;
import models.reports.run.AttachmentsContainer;
import models.reports.run.DocPages;
import models.reports.run.Page;
import models.reports.run.ReportRun;
import models.reports.run.RunItem;
import models.reports.run.RunItemApprovalData;
import models.reports.run.RunItemExtra;
import models.reports.run.StepLevel;
import models.system.StoredFile;
import models.users.User;
import models.users.UserClient;
import models.users.UserSettings;
import models.wizard.WizardB2W;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

/**
 * Executes a report run: for each run item, following the run's default (its BTransform and
 * BDistribute), it reads the pages and key values, converts the report and distributes the
 * output. Each step goes to the item's admin log; the run ends through setJobFinished, which
 * mails the run log when the default asks for it.
 */
public class RunExecutor {

    private static final Logger log = LoggerFactory.getLogger(RunExecutor.class);

    private static final ExecutorService workers = Executors.newFixedThreadPool(2, job -> {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Ids of the runs being executed, so a run started twice is executed once.
     */
    private static final Set<Long> active = ConcurrentHashMap.newKeySet();

    /**
     * The external databases' pools, which the query variables run on; set at start (ServerStart).
     */
    public static DBConnectionLoader dbLoader;

    private interface Step {
        String run() throws Exception;
    }

    /**
     * Executes the run on a background worker. Only a "new" or "ready" run is executed; the future
     * completes with the run as the execution left it (reloaded), or as it was when not executed.
     */
    public static CompletableFuture<ReportRun> execute(ReportRun run) {
        final long runid = run.getRunid();
        return CompletableFuture.supplyAsync(() -> runJob(runid), workers);
    }

    private static ReportRun runJob(long runid) {
        if (!active.add(runid)) {
            return ReportRun.getbyid(runid);
        }
        try {
            ReportRun run = ReportRun.getbyid(runid);
            if (run == null || !(run.getStatus().equals("new") || run.getStatus().equals("ready"))) {
                log.warn("Run #" + runid + " is not waiting to run, not executed.");
                return run;
            }
            Thread.currentThread().setName("Run-" + runid);
            processRun(run);
            run.closeLogger();
            return ReportRun.getbyid(runid);
        } finally {
            active.remove(runid);
        }
    }

    private static void processRun(ReportRun run) {
        run.setJobStarted();
        Logger logger = run.logger();
        String status = "completed";
        try {
            ReportDefault def = run.getDefault();
            if (def == null) {
                throw new Exception("Can't execute a run without default object!");
            }
            // Only the b2win mode creates its item with the run; otherwise the input is split into
            // its documents.
            if (RunItem.getRunItems(run).isEmpty()) {
                splitDocuments(run, def);
            }
            List<RunItem> items = RunItem.getRunItems(run);
            for (int index = 0; index < items.size(); index++) {
                RunItem item = items.get(index);
                if (item.isFinished()) {
                    continue;
                }
                String itemStatus = processItem(run, def, item);
                if (itemStatus.equals("failed")) {
                    status = "failed";
                } else if (itemStatus.equals("pending") && status.equals("completed")) {
                    status = "is in approval";
                }
                run.setProgress((index + 1) * 100 / items.size());
                run.setProgressMsg("Item " + (index + 1) + " of " + items.size() + ": " + itemStatus);
                run.save();
            }
        } catch (Exception e) {
            logger.error("Run #" + run.getRunid() + " aborted: " + e.getMessage(), e);
            run.addToUserLog(e.getMessage());
            DB.refreshMany(run, "runItems");
            run.abort();
            status = "failed";
        }
        DB.refreshMany(run, "runItems");
        run.getData().updateStats(run.getRunItems());
        run.setJobFinished(status);
        logger.info("Run #" + run.getRunid() + " finished: " + status);
    }

    private static String encoding(ReportRun run) {
        return run.getEncoding() == null || run.getEncoding().isEmpty() ? "UTF-8" : run.getEncoding();
    }

    /**
     * Splits the run's pages into documents: a page where the first-page key reads a new value
     * begins the next one. Each document becomes an item with its own text file.
     */
    private static void splitDocuments(ReportRun run, ReportDefault def) throws Exception {
        String encoding = encoding(run);
        DocPages all = new DocPages();
        all.initFromFile(run.getRepTXTfile().getFileFullPath(), run.getPageLength(), encoding);
        KeyMarkPosition key = new BDistribute(def.getBDistribute()).getKeys().getByName("firstpagekey");
        List<DocPages> docs = new ArrayList<>();
        String current = "";
        for (Page page : all.getPages()) {
            String value = "";
            if (key.isUsed() && page.getPageLines().size() >= key.getLine()) {
                page.findVarValue(key, encoding);
                value = key.getValue();
            }
            if (docs.isEmpty() || !value.isEmpty() && !value.equals(current)) {
                docs.add(new DocPages());
                current = value;
            }
            docs.get(docs.size() - 1).addPage(page);
        }
        for (int index = 0; index < docs.size(); index++) {
            RunItem item = run.createRunItem(index, "new");
            File txt = new File(item.getWorkingSubFolder(), "document.txt");
            docs.get(index).outputToFile(txt.getPath(), run.logger());
            item.getExtra().setTxtDocFile(new NOMSFile(0, txt.getPath(), txt.getName(), true, false));
            item.save();
        }
    }

    /**
     * Returns the item's final status: completed, failed, or pending while in approval.
     */
    private static String processItem(ReportRun run, ReportDefault def, RunItem item) throws Exception {
        final Logger logger = item.logger();
        item.setStatus("running");
        item.save();

        final User user = item.getExecutedby() != null ? item.getExecutedby() : run.getExecutedby();
        final String ip = run.getData().getIpAddress();
        final String encoding = encoding(run);
        final String workDir = item.getWorkingSubFolder();
        final DocPages pages = new DocPages();
        final BDistribute bDist;
        final VariablesHandler vars;
        try {
            bDist = new BDistribute(def.getBDistribute());
            item.setBDist(bDist);
            // A document of a split run has its own text; otherwise the run's text is the document.
            if (item.getExtra().getTxtDocFile().getPath() == null) {
                item.getExtra().setTxtDocFile(new NOMSFile(run.getRepTXTfile()));
            }
            pages.initFromFile(item.getExtra().getTxtDocFile().getFullPath(), run.getPageLength(), encoding);
            pages.assignVarsValues(bDist.getKeys(), run.getRunMode(), encoding);
            item.getExtra().setDocPageNo(pages.getNoOfPages());
            if (run.getRepBPFfile() != null) {
                item.getExtra().setBpfDocFile(new NOMSFile(run.getRepBPFfile()));
            }
            vars = new VariablesHandler(dbLoader, item, def, run.getReport(), VariablesHandler.MODE_RUN);
            item.getExtra().setBp(findBP(run, bDist.getKeys(), vars));

            String fileName = vars.compileVars(bDist.getOutputFile().getFileName());
            if (fileName.isBlank()) {
                fileName = run.getReportCode() + "_" + run.getRunid();
            }
            item.getExtra().setCleanOutFileName(fileName);
            item.getExtra().setLegalOutFileName(FileHelper.cleanFileName(fileName).trim());
            item.AddAdminLog(logger, "loadingdata", "Loaded " + pages.getNoOfPages() + " page(s), document: '"
                    + bDist.getKeyValue() + "'", 0, "success", false);
        } catch (Exception e) {
            logger.error("Loading data failed", e);
            item.AddAdminLog(logger, "loadingdata", String.valueOf(e.getMessage()), 0, "failed", false);
            return finishItem(run, item, "failed", "");
        }

        // Conversion; the images and files of the settings are logged once the output is made.
        StoredFile outFile;
        String ext;
        String stage = "conversion";
        try {
            BTransform trans = def.getBTransform();
            String legalName = item.getExtra().getLegalOutFileName();
            Map<String, String> applied = new LinkedHashMap<>();
            File out;
            if (trans.getConvertType().equals("text") && !trans.getText().getConvMode().equals("table")) {
                ext = "txt";
                out = new File(workDir, legalName + "." + ext);
                Files.copy(new File(item.getExtra().getTxtDocFile().getFullPath()).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                GenParams params = genParams(run, item, user, trans, pages, vars, workDir, legalName, encoding, applied);
                String err = new GenerateFile(logger).createFile(params);
                if (!err.isEmpty()) {
                    throw new Exception(err);
                }
                ext = params.getExtension();
                out = new File(workDir, legalName + "." + ext);
            }
            UserSettings sets = user.getSettings();
            if (ext.equals("pdf") && trans.getPdf().getHasSign() && sets.getSignType().startsWith(UserSettings.SIGNTYPE_DIGITAL)) {
                stage = "signature";
                applied.put(stage, signPdf(out, trans.getPdf(), sets));
            }
            outFile = StoredFile.addFile(out, legalName + "." + ext, StoredFileLabel.REPORTRUN, "Run #" + run.getRunid(), false);
            item.setOutputFile(outFile);
            item.getExtra().setOutFileExtension("." + ext);
            item.getExtra().setPdfPassword(trans.getPdf().getPassword());
            run.getData().setFormat(ext);
            item.AddAdminLog(logger, "conversion", "Created " + outFile.getFileName(), 0, "success", false);
            for (Map.Entry<String, String> one : applied.entrySet()) {
                item.AddAdminLog(logger, one.getKey(), one.getValue(), 0, "success", false);
            }
        } catch (Exception e) {
            logger.error("Conversion failed", e);
            item.AddAdminLog(logger, stage, String.valueOf(e.getMessage()), 0, "failed", false);
            return finishItem(run, item, "failed", "");
        }

        if (bDist.isNoAction()) {
            return finishItem(run, item, "completed", ext);
        }

        final UserClient client = user.getOnlineClient();
        final int clientId = client != null ? client.getId() : 0;
        final NOMSFile mainFile = new NOMSFile(outFile);

        // Attachments
        AttachmentsContainer attach = new AttachmentsContainer(bDist.getAttachments(), FileHelper.combine(workDir, "attachments"));
        if (!attach.getAttachments().isEmpty()) {
            attach.checkAttExists(client, ip);
            for (int index = 0; index < attach.getAttachments().size(); index++) {
                NOMSFile att = attach.getAttachments().get(index);
                item.AddAdminLog(logger, "attachments", att.getFileName() + ": " + att.getStatus(), index,
                        att.getStatus().equals(NOMSFile.EXIST) ? "success" : "warning", false);
            }
        }
        item.getExtra().setAttachContainer(attach);
        final AttachmentsContainer atts = item.getExtra().getAttachContainer();

        // Approval: the document waits for its approvers before it is distributed.
        if (bDist.isApproval()) {
            boolean started = step(item, logger, "approval", 0, () -> startApproval(run, item, user, bDist));
            return finishItem(run, item, started ? "pending" : "failed", ext);
        }

        if (bDist.isEmail() || bDist.isEfax()) {
            EmailMessage.init(item, user);
            final BDistributeSend send = bDist.getSendSet();
            final BP bp = item.getExtra().getBp();
            final List<NOMSFile> mailAtts = user.getSendType().equals("client") ? atts.getClientAtt(logger)
                    : atts.getServerAtt(client, ip, logger);
            if (bDist.isEmail()) {
                List<NOMSContact> to = contacts(send.getEmailTo(), bp, user, false);
                List<NOMSContact> cc = contacts(send.getEmailCc(), bp, user, false);
                List<NOMSContact> bcc = contacts(send.getEmailBcc(), bp, user, false);
                if (to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
                    item.getExtra().setNoRecipientFound(true);
                    if (!send.isNoreceip_mailme()) {
                        item.AddAdminLog(logger, "email", "No recipient found", 0, "failed", true);
                    }
                } else {
                    step(item, logger, "email", 0, () -> {
                        SendEmail mail = newMail(logger, send, vars, bDist, mainFile, mailAtts, bp, user);
                        to.forEach(mail::AddRecTo);
                        cc.forEach(mail::AddRecCc);
                        bcc.forEach(mail::AddRecBcc);
                        return deliver(mail, user, ip);
                    });
                }
                boolean mailMe = item.getExtra().isNoRecipientFound() && send.isNoreceip_mailme();
                for (NOMSContact cont : send.getEmailTo()) {
                    if (NOMSContact.GLOBAL.equals(cont.getType())) {
                        mailMe |= "Mail Me".equals(cont.getVal());
                        if ("Mail Boss".equals(cont.getVal())) {
                            step(item, logger, "mailboss", 0, () -> {
                                SendEmail mail = newMail(logger, send, vars, bDist, mainFile, mailAtts, bp, user);
                                cont.convertToCustomContact(bp, user).forEach(mail::AddRecTo);
                                return deliver(mail, user, ip);
                            });
                        }
                    }
                }
                if (mailMe) {
                    step(item, logger, "mailme", 0, () -> {
                        SendEmail mail = newMail(logger, send, vars, bDist, mainFile, mailAtts, bp, user);
                        mail.AddRecTo(new NOMSContact(0, user.getDisplayName(), NOMSContact.CUSTOM, user.getEmail()));
                        return deliver(mail, user, ip);
                    });
                }
            }
            if (bDist.isEfax()) {
                step(item, logger, "fax", 0, () -> {
                    List<NOMSContact> faxes = contacts(send.getEmailTo(), bp, user, true);
                    if (faxes.isEmpty()) {
                        throw new Exception("No fax number found");
                    }
                    SendEmail mail = newMail(logger, send, vars, bDist, mainFile, mailAtts, bp, user);
                    faxes.forEach(mail::AddRecTo);
                    return deliver(mail, user, ip);
                });
            }
        }

        if (bDist.isPrint()) {
            for (int index = 0; index < bDist.getPrints().size(); index++) {
                final BDistributePrint print = bDist.getPrints().get(index);
                step(item, logger, "prints", index, () -> {
                    List<NOMSFile> files = new ArrayList<>(List.of(mainFile));
                    if (print.isPrintAttachments()) {
                        files.addAll(atts.getServerAtt(client, ip, logger));
                    }
                    PrintJob.CreateJob(ip, user, print.getPrinter(), files, print.getCopies(),
                            item.getExtra().getPdfPassword(), logger);
                    return "Printed on " + print.getPrinter().getPrinterName();
                });
            }
        }

        if (bDist.isArchive()) {
            for (int index = 0; index < bDist.getArchives().size(); index++) {
                final BDistributeArchive arch = bDist.getArchives().get(index);
                step(item, logger, "archives", index, () -> {
                    List<NOMSFile> files = new ArrayList<>(List.of(mainFile));
                    List<NOMSFile> archAtts = new ArrayList<>();
                    if (arch.isAttachments()) {
                        archAtts = arch.getType().equals(BDistributeArchive.TYPE_CLIENT) ? atts.getClientAtt(logger)
                                : atts.getServerAtt(client, ip, logger);
                        files.addAll(archAtts);
                    }
                    switch (arch.getType()) {
                        case BDistributeArchive.TYPE_SERVER:
                            archiveOnServer((OnServer) arch, mainFile, archAtts, vars);
                            break;
                        case BDistributeArchive.TYPE_FTP:
                            FTPClientConnect.ArchiveFile(files, (FTPServer) arch, logger);
                            break;
                        case BDistributeArchive.TYPE_SFTP:
                            SFTPClientConnect.ArchiveFile(files, (SFTPServer) arch, logger);
                            break;
                        case BDistributeArchive.TYPE_WINSHARE:
                            for (NOMSFile file : files) {
                                new WindowsShareEng().copyFile(file, (WindowsShare) arch, file.getFileName(), logger);
                            }
                            break;
                        case BDistributeArchive.TYPE_CLIENT:
                            new ClientArchiving().copyFile(ip, mainFile, archAtts,
                                    vars.compileVars(((ClientArchive) arch).getPath()), clientId, logger);
                            break;
                        default:
                            throw new Exception("Unknown archive type: " + arch.getType());
                    }
                    return "Archived " + arch.getLogData();
                });
            }
        }

        if (bDist.isDms()) {
            for (int index = 0; index < bDist.getDmsList().size(); index++) {
                final BDistributeArchive dms = bDist.getDmsList().get(index);
                step(item, logger, "dmsarchives", index, () -> {
                    List<NOMSFile> dmsAtts = dms.isAttachments() ? atts.getServerAtt(client, ip, logger) : new ArrayList<>();
                    List<NOMSFile> files = new ArrayList<>(List.of(mainFile));
                    files.addAll(dmsAtts);
                    switch (dms.getType()) {
                        case BDistributeArchive.TYPE_SHAREPOINT:
                            for (SharePointMapRow row : ((SharePoint) dms).getMapping()) {
                                row.setComputedValue(vars.compileVars(row.getValue()));
                            }
                            Sharepoint.copyFile(files, (SharePoint) dms, FileHelper.combine(workDir, "bshare.log"), logger);
                            break;
                        case BDistributeArchive.TYPE_GSUITEDRIVE:
                            item.getExtra().setGoogleDriveLink(
                                    new GoogleDrive().uploadFiles(mainFile, dmsAtts, (GSuiteDrive) dms, user.getEmail(), logger));
                            break;
                        case BDistributeArchive.TYPE_IDM:
                            for (IDMMapRow row : ((IDM) dms).getMapping()) {
                                row.setComputedValue(vars.compileVars(row.getValue()));
                            }
                            new IDMUpload().copyFile(user, mainFile, (IDM) dms, logger);
                            break;
                        default:
                            throw new Exception("Unknown archive type: " + dms.getType());
                    }
                    return "Archived " + dms.getLogData();
                });
            }
        }

        if (bDist.isLaunch()) {
            final BTransform trans = def.getBTransform();
            step(item, logger, "launch", 0, () -> {
                String macroName = trans.getConvertType().equals("excel") && trans.getExcel().isWithMacro() ? trans.getExcel().getMacroName()
                        : trans.getConvertType().equals("word") && trans.getWord().isWithMacro() ? trans.getWord().getMacroName() : "";
                if (!macroName.isEmpty()) {
                    Macro macro = Macro.getbynameAndType(macroName, run.getReport(), trans.getConvertType());
                    if (macro == null) {
                        throw new Exception("Macro '" + macroName + "' not found");
                    }
                    new ClientRunMacro().launch(ip, item.getOutputFile(), null, macro, clientId, logger);
                    return "Ran macro " + macroName;
                }
                new ClientLaunchFile().launch(ip, item.getOutputFile(), atts.getServerAtt(client, ip, logger), clientId, logger);
                return "Launched " + item.getOutputFile().getFileName();
            });
        }

        if (bDist.isRunScript()) {
            step(item, logger, "script", 0, () -> {
                ScriptFile script = ScriptsDepot.getScriptByName(bDist.getScriptSet().getScriptName());
                if (script == null) {
                    throw new Exception("Script '" + bDist.getScriptSet().getScriptName() + "' not found");
                }
                ScriptingEngine engine = new ScriptingEngine();
                engine.addLogger(logger);
                engine.addToScope("runItem", item);
                ScriptResult result = engine.exec(script);
                if (!result.isSuccess()) {
                    throw new Exception(result.getMessage());
                }
                return "Script " + script.getName() + ": " + result.getValue();
            });
        }

        return finishItem(run, item, item.countFailedlogLines() > 0 ? "failed" : "completed", ext);
    }

    /**
     * Runs one distribution step and writes its admin log line; a failed step can be resolved
     * later, so its line is resolvable.
     */
    private static boolean step(RunItem item, Logger logger, String type, long index, Step step) throws Exception {
        try {
            item.AddAdminLog(logger, type, step.run(), index, "success", false);
            return true;
        } catch (Exception e) {
            logger.error(type + " failed", e);
            String msg = e.getCause() != null && e instanceof RuntimeException ? e.getCause().getMessage() : e.getMessage();
            item.AddAdminLog(logger, type, String.valueOf(msg), index, "failed", true);
            return false;
        }
    }

    private static String finishItem(ReportRun run, RunItem item, String status, String format) {
        item.setStatus(status);
        item.save();
        BDistribute bDist = item.getBDist();
        User user = item.getExecutedby();
        Analytics row = Analytics.CreateEditRow(run.getSource(), run.getRunMode(), run.getRunid(),
                run.getReportCode(), run.getReportName(), bDist.getKeyValue(), item.getAdminLog());
        row.setUserid(user != null ? user.getId() : 0);
        row.setFormat(format);
        row.setRunStatus(status);
        row.setKeyId(bDist.getKeyValue());
        row.setVar1(bDist.getKeys().getByName("var1").getValue());
        row.setVar2(bDist.getKeys().getByName("var2").getValue());
        row.setVar3(bDist.getKeys().getByName("var3").getValue());
        row.setActionEmail(bDist.isEmail());
        row.setActionFax(bDist.isEfax());
        row.setActionPrint(bDist.isPrint());
        row.setActionArchive(bDist.isArchive());
        row.setActionDMS(bDist.isDms());
        row.setActionLaunch(bDist.isLaunch());
        row.setActionDownload(bDist.isDownload());
        row.setCompany(run.getCompany());
        row.setInputServer(run.getInputServer());
        row.getData().setAutoMode(run.getData().isAutoMode());
        row.getData().setIp(run.getData().getIpAddress());
        row.getData().setCurrency(bDist.getCurrency());
        if (item.getOutputFile() != null) {
            row.getData().setStoredid(item.getOutputFile().getId());
        }
        BP bp = item.getExtra().getBp();
        row.getData().setBpFound(bp != null);
        if (bp != null) {
            row.setBpCode(bp.getCode());
            row.getData().setBpName(bp.getName());
        }
        try {
            row.getData().setAmount(Double.parseDouble(bDist.getAmount().replace(",", "")));
        } catch (NumberFormatException ignored) {
        }
        row.save();
        return status;
    }

    private static BP findBP(ReportRun run, BDistributeKeys keys, VariablesHandler vars) throws Exception {
        String code = BDistributeKeys.BPKEY_FROMVAR.equals(keys.getBpKeyFrom()) && keys.getBpKeyVar() != null
                ? vars.compileVars("<" + keys.getBpKeyVar().getName() + ">")
                : keys.getByName("bpkey").getValue();
        Company company = run.getCompanyObject();
        if (code == null || code.isEmpty() || company == null) {
            return null;
        }
        return DB.find(BP.class).where().eq("company", company).eq("code", code).eq("deleted", false).findOne();
    }

    /**
     * Resolves the configured contacts to addresses (fax numbers when fax is set). The "Mail Me"
     * and "Mail Boss" entries are sent on their own.
     */
    private static List<NOMSContact> contacts(List<NOMSContact> configured, BP bp, User user, boolean fax) {
        List<NOMSContact> result = new ArrayList<>();
        for (NOMSContact cont : configured) {
            List<NOMSContact> resolved;
            if (fax) {
                resolved = NOMSContact.CUSTOMFAX.equals(cont.getType()) ? List.of(cont) : cont.convertToCustomFaxContact(bp);
            } else if (NOMSContact.CUSTOMFAX.equals(cont.getType()) || NOMSContact.GLOBAL.equals(cont.getType())) {
                continue;
            } else if (NOMSContact.GROUP.equals(cont.getType())) {
                resolved = Group.getbyid(cont.getId()).getGroupCustomContacts();
            } else {
                resolved = cont.convertToCustomContact(bp, user);
            }
            if (resolved != null) {
                for (NOMSContact one : resolved) {
                    result.addAll(NOMSContact.splitToContactsList(one));
                }
            }
        }
        return result;
    }

    private static SendEmail newMail(Logger logger, BDistributeSend send, VariablesHandler vars, BDistribute bDist,
                                     NOMSFile mainFile, List<NOMSFile> atts, BP bp, User user) throws Exception {
        SendEmail mail = new SendEmail(logger);
        if (send.getFrom() != null) {
            List<NOMSContact> from = send.getFrom().convertToCustomContact(bp, user);
            if (from != null && !from.isEmpty()) {
                mail.setFrom(from.get(0));
            }
        }
        mail.setSubject(vars.compileVars(send.getEmailSubject()));
        mail.setBody(vars.compileVars(send.getEmailMessage()));
        mail.setHtml(send.isHtml());
        mail.setPriority(send.getPriority());
        mail.setRequestReceipt(send.isRequestReceipt());
        if (!bDist.isNoReportAttached()) {
            mail.getAttachmentsFiles().add(mainFile);
        }
        mail.addAttachmentList(atts);
        return mail;
    }

    /**
     * Sends through the user's desktop client when the user's send mode says so, else by SMTP
     * (the user's own server when the user's settings choose one).
     */
    private static String deliver(SendEmail mail, User user, String ip) throws Exception {
        if (user.getSendType().equals("client")) {
            mail.SendUsingClient(ip, user, user.getMailClientMode(), false);
        } else {
            mail.SendSMTP(user.getSettings().getSendType().equals("default") ? null : user, false);
        }
        return "Sent to " + NOMSContact.getEmailStringList(mail.getTo()) + NOMSContact.getFaxStringList(mail.getTo());
    }

    private static void archiveOnServer(OnServer arch, NOMSFile mainFile, List<NOMSFile> atts, VariablesHandler vars) throws Exception {
        File dir = new File(vars.compileVars(arch.getServerpath()));
        if (arch.isCreatedir()) {
            FileHelper.checkAndCreate(dir.getAbsolutePath());
        } else if (!dir.isDirectory()) {
            throw new Exception("The folder " + dir.getAbsolutePath() + " doesn't exist");
        }
        List<NOMSFile> files = new ArrayList<>(List.of(mainFile));
        files.addAll(atts);
        for (NOMSFile file : files) {
            String name = file == mainFile ? file.getFileName()
                    : arch.getAttachPrefix() + FileHelper.getFilenameWithoutExt(file.getFileName()) + arch.getAttachSuffix()
                    + "." + FileHelper.extension(file.getFileName());
            File target = new File(dir, name);
            if (arch.isOverride()) {
                Files.copy(new File(file.getFullPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(new File(file.getFullPath()).toPath(), target.toPath());
            }
        }
    }

    private static String startApproval(ReportRun run, RunItem item, User user, BDistribute bDist) throws Exception {
        Company company = run.getCompanyObject();
        RunItemApprovalData appData = item.getAppData();
        appData.setDistApp(bDist.getApprovalSet());
        Currency currency = Currency.getbyid(bDist.getCurrency());
        double amount = bDist.getAmount().isEmpty() ? 0 : Double.parseDouble(bDist.getAmount().replace(",", ""));
        appData.setAmount(amount);
        appData.setCurrency(currency);

        ApprovalMap map;
        ApprovalUserMapRule rule = null;
        if (bDist.getApprovalSet().getMapSelection() == AppMapSelectionType.MANUAL) {
            map = ApprovalMap.getbyid(bDist.getApprovalSet().getManualMapId());
        } else {
            ApprovalUserMap userMap = ApprovalUserMap.getUserMapbyUser(user, company);
            if (userMap == null) {
                throw new Exception("No approval map for user " + user.getUsername());
            }
            map = userMap.getMap();
            rule = userMap.getRuleForAmountCurr(company, amount, currency);
        }
        if (map == null) {
            throw new Exception("Approval map not found");
        }
        appData.buildStepsLevels(rule, map);
        StepLevel first = appData.getNextStepLevel(appData.getLastSignedStepOrder());
        if (first == null) {
            throw new Exception("Approval map " + map.getName() + " has no step for this document");
        }

        var data = Json.newObject();
        data.put("docId", bDist.getKeyValue());
        data.put("buyer", user.getId());
        data.put("amount", amount);
        data.putObject("currency").put("code", bDist.getCurrency());
        ApprovalDocument doc = ApprovalDocument.CreateNew(company, item.getExtra().getBp(), item, data);
        doc.setMap(map);
        doc.save();
        // The document waits for the first step's manager (or its active backup).
        ApprovalDocumentItem start = new ApprovalDocumentItem(doc);
        start.setStatus(ApprovalStatus.STATUS_TO_BE_SIGNED);
        start.setPerformedBy(user);
        start.setLevel(first.getLevel());
        start.setManager(first.getManager());
        start.setBackupManager(first.getBackup());
        start.addTypeParams(ApprovalItemType.START_PROCESS);
        return "Document " + doc.getDocId() + " sent for approval on map " + map.getName();
    }

    /**
     * Signs the converted PDF with the user's key store: invisibly for signType "digital" or the appearance
     * "none"; for "digitalimg" visibly, with the user's signature image on the first or the last page at the
     * settings' position (the converter draws no image for it).
     */
    private static String signPdf(File out, BTransformPDF pdf, UserSettings sets) throws Exception {
        File signed = new File(out.getParent(), "signed-" + out.getName());
        String store = sets.getDigiSignFile().getFileFullPath();
        if (sets.getSignType().equals(UserSettings.SIGNTYPE_DIGITAL) || pdf.getSignAppearance().equals("none")) {
            SignPDF.regularSignature(out.getPath(), store, sets.getSignPassDecrypted(), false, signed.getPath());
        } else {
            int page = 1;
            if (pdf.getSignAppearance().equals("last")) {
                try (PDDocument doc = PDDocument.load(out)) {
                    page = doc.getNumberOfPages();
                }
            }
            SignPDF.VisibleSignature(out.getPath(), store, sets.getSignPassDecrypted(), sets.getSignature().getFileFullPath(),
                    pdf.getSignPosX(), pdf.getSignPosY(), false, signed.getPath(), page, sets.getSignScale() - 100);
        }
        Files.move(signed.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "Signed with " + sets.getDigiSignFile().getFileName() + ", appearance: " + pdf.getSignAppearance();
    }

    /** Puts a stored image (a logo, a background or the signature) into its slot; scale is in percent. */
    private static void image(ImageSet set, StoredFile file, double scale, int width, int height, int x, int y) {
        set.setPath(file.getFileFullPath());
        set.setScale(scale / 100.0);
        set.setxSize(width);
        set.setySize(height);
        set.setPosX(x);
        set.setPosY(y);
    }

    private static GenParams genParams(ReportRun run, RunItem item, User user, BTransform trans, DocPages pages, VariablesHandler vars,
                                       String workDir, String outName, String encoding, Map<String, String> applied) throws Exception {
        GenParams params = new GenParams();
        BTransformPDF pdf = trans.getPdf();
        String sfx = String.valueOf(item.getItemindex() + 1);
        String design = "";
        String designType = "";
        switch (trans.getConvertType()) {
            case "excel":
                params.setGenMode(trans.getExcel().isCsv() ? Defines.ModeCSV
                        : trans.getExcel().getConvMode().equals("as-is") ? Defines.ModeExcelOldAsis : Defines.ModeExcel);
                design = trans.getExcel().getDesignName();
                designType = "excel";
                params.setFontSize((int) trans.getExcel().getFontSize());
                params.setLandscape(trans.getExcel().getOrientation().equals("landscape"));
                break;
            case "word":
                params.setGenMode(trans.getWord().getConvMode().equals("native format") ? Defines.ModeRTF : Defines.ModeWordPlainText);
                params.setFontSize(trans.getWord().getFontSize());
                params.setLandscape(trans.getWord().getOrientation().equals("landscape"));
                params.setTopMargin(trans.getWord().getTopMargin());
                params.setLeftMargin(trans.getWord().getLeftMargin());
                if (trans.getWord().getPaperType() != null) {
                    params.setPaperType(trans.getWord().getPaperType().getName());
                }
                break;
            case "text":
                params.setGenMode(Defines.ModeTableText);
                break;
            case "html":
                params.setGenMode(trans.getHtml().getConvMode().equals("table") ? Defines.ModeTableHTML : Defines.ModeStandardHTML);
                params.setFontSize(trans.getHtml().getFontSize());
                break;
            case "xml":
                design = trans.getXml().getDesignName();
                designType = "xml";
                params.setGenMode(Defines.ModeStandardXML);
                break;
            default:
                params.setGenMode(pdf.getConvMode().equals("custom design") ? Defines.ModeDesignedPDF
                        : pdf.getConvMode().equals("native format") ? Defines.ModeGraphicPDF : Defines.ModePlainPDF);
                if (params.getGenMode().equals(Defines.ModeDesignedPDF)) {
                    design = pdf.getDesignName();
                    designType = "pdf";
                }
                params.setLandscape(pdf.getOrientation().equals("landscape"));
                params.setTopMargin(pdf.getTopMargin());
                params.setLeftMargin(pdf.getLeftMargin());
                break;
        }
        if (params.getPaperType() == null) {
            params.setPaperType(pdf.getPaperType() != null ? pdf.getPaperType().getName() : "A4");
        }
        params.getPdf().setHorizontalScale(pdf.getHorizontalFontScale() / 100);
        params.getPdf().setVerticalScale(pdf.getVerticalFontScale() / 100);
        params.getPdf().setLineSpacing(pdf.getLineSpacing() / 100);
        params.getPdf().setAllowCopy(pdf.isAllowCopy());
        params.getPdf().setAllowEdit(pdf.isAllowEditing());
        params.getPdf().setAllowPrint(pdf.isAllowPrinting());
        params.getPdf().setPassword(pdf.getPassword());
        params.getPdf().setPaginationEnabled(pdf.isPaginationEnabled());
        // The Word and HTML formats have their own logo and background, the others take the PDF's.
        String type = trans.getConvertType();
        String logoName = type.equals("word") ? trans.getWord().getLogoName() : type.equals("html") ? trans.getHtml().getLogoName() : pdf.getLogoName();
        Logo logo = logoName.isEmpty() ? null : Logo.findByName(logoName);
        if (logo != null && logo.getHeaderFile() != null) {
            image(params.getHeaderLogo(), logo.getHeaderFile(), logo.getHeaderscale(), logo.getHeaderWidth(), logo.getHeaderHeight(), 0, 0);
            params.getHeaderLogo().setJust(logo.getHeaderjustify());
        }
        if (logo != null && logo.getFooterFile() != null) {
            image(params.getFooterLogo(), logo.getFooterFile(), logo.getFooterscale(), logo.getFooterWidth(), logo.getFooterHeight(), 0, 0);
            params.getFooterLogo().setJust(logo.getFooterjustify());
            applied.put("logo", "Footer logo of '" + logoName + "'");
        }
        boolean hasBg = type.equals("word") ? trans.getWord().isHasBg() : type.equals("html") ? trans.getHtml().isHasBg() : pdf.isHasBg();
        String bgName = type.equals("word") ? trans.getWord().getBgName() : type.equals("html") ? trans.getHtml().getBgName() : pdf.getBgName();
        Background bg = hasBg ? Background.findByName(bgName) : null;
        if (bg != null) {
            params.getPdf().setUseOnOnePage(bg.getUseOnOnePage());
            if (bg.getFirstfile() != null) {
                image(params.getFirstBG(), bg.getFirstfile(), bg.getFirstscale(), bg.getFirstwidth(), bg.getFirstheight(), bg.getFirstbeginX(), bg.getFirstbeginY());
            }
            if (bg.getMidfile() != null) {
                image(params.getMidBG(), bg.getMidfile(), bg.getMidscale(), bg.getMidwidth(), bg.getMidheight(), bg.getMidbeginX(), bg.getMidbeginY());
            }
            if (bg.getLastfile() != null) {
                image(params.getLastBG(), bg.getLastfile(), bg.getLastscale(), bg.getLastwidth(), bg.getLastheight(), bg.getLastbeginX(), bg.getLastbeginY());
            }
            if (bg.getOtherfile() != null) {
                image(params.getOtherBG(), bg.getOtherfile(), bg.getOtherscale(), bg.getOtherwidth(), bg.getOtherheight(), bg.getOtherbeginX(), bg.getOtherbeginY());
            }
            applied.put("background", "Background '" + bgName + "'");
        }
        UserSettings sets = user.getSettings();
        if (type.equals("pdf") && pdf.getHasSign() && sets.getSignature() != null
                && sets.getSignType().equals(UserSettings.SIGNTYPE_REGULAR)) {
            image(params.getSignature(), sets.getSignature(), sets.getSignScale(), 0, 0, pdf.getSignPosX(), pdf.getSignPosY());
            params.getSignature().setJust(sets.getSignPosition());
            params.setSignOcc(pdf.getSignAppearance());
            if (sets.isSignBorder()) {
                params.setSignBorderWidth(sets.getSignBorderWidth());
                params.setSignBorderHeight(sets.getSignBorderHeight());
            }
            applied.put("signimage", "Signature image on the " + pdf.getSignAppearance() + " page(s)");
        }
        // The PDF files to concatenate, as the item holds them.
        RunItemExtra extra = item.getExtra();
        extra.setConcatAtBegin(pdf.getConcatAtBegin());
        extra.setConcatAtEnd(pdf.getConcatAtEnd());
        extra.setConcatAfterEachPage(pdf.getConcatAfterEachPage());
        if (extra.getConcatAtBegin() != null) {
            params.getPdf().setConcateFirst(extra.getConcatAtBegin().getFullPath());
            applied.put("concat", "Added at the begin: " + extra.getConcatAtBegin().getFileName());
        }
        if (extra.getConcatAtEnd() != null) {
            params.getPdf().setConcateLast(extra.getConcatAtEnd().getFullPath());
            applied.merge("concat", "Added at the end: " + extra.getConcatAtEnd().getFileName(), (a, b) -> a + "; " + b);
        }
        if (extra.getConcatAfterEachPage() != null) {
            params.getPdf().setConcateAfterEachPage(extra.getConcatAfterEachPage().getFullPath());
            applied.merge("concat", "Added after each page: " + extra.getConcatAfterEachPage().getFileName(), (a, b) -> a + "; " + b);
        }

        if (design != null && !design.isEmpty()) {
            Design designObj = Design.getDesignByLang(run, run.getReport(), designType, design, run.getLangId());
            WizardB2W b2w = designObj != null ? DB.find(WizardB2W.class, designObj.getB2wid()) : null;
            if (b2w != null) {
                File json = new File(workDir, "ireport.b2w" + sfx + ".json");
                b2w.exportJson(json.getAbsolutePath(), "utf-8", item.logger());
                params.setB2wFile(json.getAbsolutePath());
                params.setB2wObj(b2w);
                params.setConvBlocksB2WSyntax("xml");
                if (designType.equals("xml") && b2w.isXMLDesigned()) {
                    params.setGenMode(Defines.ModeDesignedXML);
                }
            }
        }

        String txt = item.getExtra().getTxtDocFile().getFullPath();
        params.setInputTxtFile(txt);
        params.setInputBpfFile(run.getRepBPFfile() != null ? run.getRepBPFfile().getFileFullPath() : txt);
        params.setInputRtfFile(run.getRepRTFfile() != null ? run.getRepRTFfile().getFileFullPath() : txt);
        params.setWorkingDir(workDir);
        params.setOutputFile(outName);
        params.setStrSuffix(sfx);
        params.setXmlOutput("conv" + sfx + ".xml");
        params.setPageLength(run.getPageLength());
        params.setPageNum(pages.getNoOfPages());
        params.setEncoding(encoding);
        params.setVarHandler(vars);
        params.setUniqueId(String.valueOf(item.getId()));
        params.setConvExePath(FileHelper.getAppicBinFilePath("conv"));
        params.setBpf2pdfExePath(FileHelper.getAppicBinFilePath("bpf2pdf"));
        params.setB2pdfExePath(FileHelper.getAppicBinFilePath("b2pdf"));
        params.setB2xmlExePath(FileHelper.getAppicBinFilePath("b2xml"));
        params.setB2msExePath(FileHelper.getAppicBinFilePath("b2ms"));
        return params;
    }
}

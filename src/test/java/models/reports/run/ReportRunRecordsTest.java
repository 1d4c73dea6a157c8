package models.reports.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.AdminLog;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.SqlRow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import models.reports.LangMessage;
import models.reports.Report;
import models.reports.analytics.Analytics;
import models.reports.configs.BDistributeKeys;
import models.reports.configs.ReportDefault;
import models.reports.configs.items.KeyMarkPosition;
import models.system.InputServer;
import models.system.StoredFile;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;
import testsupport.TestRows;

/**
 * Run records (jobs, items, history, polling, clean-up), the mail text of an item, the pages and
 * key values of a document, server attachments and the analytics rows with their summaries.
 */
public class ReportRunRecordsTest {

    private static User user;
    private static InputServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        TestDb.start();
        user = SystemAcl.user("rptruns");
        server = TestRows.inputServer("rpt-runs");
    }

    private ReportRun job(String code, String langId, String runMode) throws Exception {
        Report report = TestRows.report(server, user, code, "Runs " + code);
        ReportDefault def = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_TMP, "Run " + code, report, null, user, null);
        File txt = tmp.newFile(code + ".txt");
        Files.writeString(txt.toPath(), "Statement\n", StandardCharsets.UTF_8);
        ReportRunInput input = new ReportRunInput();
        input.setRunMode(runMode);
        input.setReport(report);
        input.setInputServer(server);
        input.setCreatedBy(user);
        input.setExecutedBy(user);
        input.setLangId(langId);
        input.setEncoding("UTF-8");
        input.setPageLength(60);
        input.setInput(new ReportRunInputData());
        input.setReportDefault(def);
        input.setRepTXTFile(StoredFile.addFile(txt, txt.getName(), StoredFileLabel.REPORTFILE, "", false));
        return ReportRun.CreateJob(input);
    }

    @Test
    public void aJobIsStoredWithItsItemAndFoundInHistoryAndPollsUntilCleanedUp() throws Exception {
        ReportRun run = job("rptjob", "2", "b2win");
        long before = System.currentTimeMillis();

        ReportRun stored = ReportRun.getbyid(run.getRunid());
        assertEquals("new", stored.getStatus());
        assertEquals("rptruns", stored.getLoginUser());
        assertEquals(user.getId(), stored.getExecutedby().getId());
        assertTrue(new File(stored.getWorkingDir(), "run.log").exists());
        List<RunItem> items = RunItem.getListForRun(run.getRunid(), "", 0);
        assertEquals(1, items.size());
        assertEquals(run.getDefaultId(), items.get(0).getTmpdefaultid());
        assertEquals("new", items.get(0).getStatus());
        assertTrue(RunItem.getListForRun(run.getRunid(), "completed", 0).isEmpty());
        assertTrue(job("rptmm", "2", "mm").getRunItems().isEmpty());

        int reportid = run.getReportId();
        assertEquals(1, ReportRun.getPageUserHistory(user, 1, 10, "all", null, reportid, null, null, 0).getTotalCount());
        assertEquals(0, ReportRun.getPageUserHistory(user, 1, 10, "failed", null, reportid, null, null, 0).getTotalCount());
        assertEquals(1, ReportRun.getPageUserHistory(null, 1, 10, "new", null, reportid, new Date(before - 60000), new Date(), server.getId()).getTotalCount());
        assertEquals(1, ReportRun.getRefreshed(user, reportid, "all", null, 0, null, null, run.getRunid() - 1, before).size());
        assertTrue(ReportRun.getRefreshed(user, reportid, "all", null, 0, null, null, run.getRunid(), before + 60000).isEmpty());

        stored.abort();
        assertEquals("aborted", RunItem.getbyid(items.get(0).getId()).getStatus());

        assertTrue(ReportRun.getOldRuns(0, List.of("new"), 1000).stream().anyMatch(r -> r.getRunid() == run.getRunid()));
        assertFalse(ReportRun.getOldRuns(1, List.of("new"), 1000).stream().anyMatch(r -> r.getRunid() == run.getRunid()));
        long txtId = stored.getRepTXTfile().getId();
        File dir = new File(stored.getWorkingDir());
        stored.deleteRun();
        assertFalse(ReportRun.runExists(run.getRunid()));
        assertNull(RunItem.getbyid(items.get(0).getId()));
        assertTrue(ReportDefault.getbyid(run.getDefaultId()).isDeleted());
        assertTrue(StoredFile.getbyid(txtId).isDeleted());
        assertFalse(dir.exists());
    }

    @Test
    public void theItemsMailJoinsTheLanguageMessageTheConfiguredPartAndTheFooter() throws Exception {
        ObjectNode msg = Json.newObject();
        msg.put("langId", "rptde");
        msg.put("body1", "Guten Tag,");
        msg.put("body2", "Mit freundlichen Gruessen");
        LangMessage.createUpdateMessage(0, msg);
        ReportRun run = job("rptmail", "rptde", "b2win");
        RunItem item = RunItem.getRunItems(run).get(0);
        item.getBDist().getSendSet().setConfiguredMessagePart("Anbei Ihre Rechnung.");
        item.save();

        RunItem.getbyid(item.getId()).initBeforeUI();

        RunItem stored = RunItem.getbyid(item.getId());
        assertEquals("Runs rptmail", stored.getBDist().getSendSet().getEmailSubject());
        assertEquals("Guten Tag,\nAnbei Ihre Rechnung.\nMit freundlichen Gruessen\n\nrptruns Test\n",
                stored.getBDist().getSendSet().getEmailMessage());
        assertFalse(stored.getBDist().getSendSet().isHtml());
    }

    @Test
    public void aDocumentIsSplitIntoPagesAndItsKeysAreRead() throws Exception {
        File text = tmp.newFile("doc.txt");
        Files.writeString(text.toPath(), "INVOICE 4711\nCustomer C1001\nline 3\nline 4\npage two\nline 6\nTotal   150.00 EUR\n",
                StandardCharsets.UTF_8);
        DocPages doc = new DocPages();
        doc.initFromFile(text.getPath(), 3, "UTF-8");
        assertEquals(3, doc.getNoOfPages());
        assertEquals(1, doc.getPages().get(2).getPageLines().size());

        BDistributeKeys keys = new BDistributeKeys();
        keys.getByName("firstpagekey").setLine(1);
        keys.getByName("firstpagekey").setFrom(9);
        keys.getByName("firstpagekey").setTo(12);
        keys.getByName("bpkey").setLine(2);
        keys.getByName("bpkey").setFrom(10);
        keys.getByName("bpkey").setTo(30);
        keys.getByName("amount").setLine(1);
        keys.getByName("amount").setFrom(9);
        keys.getByName("amount").setTo(14);
        keys.getByName("currency").setLine(1);
        keys.getByName("currency").setFrom(16);
        keys.getByName("currency").setTo(18);
        keys.getCustomVars().put("second", new KeyMarkPosition("second", 3, 1, 6, KeyMarkPosition.PAGEMID));
        keys.getCustomVars().put("nopage", new KeyMarkPosition("nopage", 1, 1, 4, ""));
        keys.getCustomVars().put("first", new KeyMarkPosition("first", 1, 1, 7, KeyMarkPosition.PAGEFIRST));
        doc.assignVarsValues(keys, "mm", "UTF-8");

        assertEquals("4711", keys.getByName("firstpagekey").getValue());
        assertEquals("C1001", keys.getByName("bpkey").getValue());
        assertEquals("150.00", keys.getByName("amount").getValue());
        assertEquals("EUR", keys.getByName("currency").getValue());
        assertEquals("line 6", keys.getCustomVars().get("second").getValue().trim());
        assertEquals("INVOICE", keys.getCustomVars().get("first").getValue());
        assertEquals("", keys.getCustomVars().get("nopage").getValue());

        File out = tmp.newFile("doc-out.txt");
        doc.outputToFile(out.getPath(), LoggerFactory.getLogger(getClass()));
        assertEquals(Files.readString(text.toPath()), Files.readString(out.toPath()));
    }

    @Test
    public void serverAttachmentsAreCheckedAndFoldersZipped() throws Exception {
        File src = tmp.newFile("terms.txt");
        Files.writeString(src.toPath(), "terms", StandardCharsets.UTF_8);
        StoredFile terms = StoredFile.addFile(src, "terms.txt", StoredFileLabel.REPORTFILE, "", false);
        File folder = new File(FileHelper.combine(FileHelper.getNOMSHomeDir(), "archive/rpt-att"));
        folder.mkdirs();
        Files.writeString(new File(folder, "a.txt").toPath(), "a", StandardCharsets.UTF_8);
        NOMSFile folderAtt = new NOMSFile(0L, folder.getPath(), "rpt-att", true, false);
        folderAtt.setFolder(true);
        String missing = FileHelper.combine(FileHelper.getDataDir(), "rpt-missing.pdf");

        AttachmentsContainer att = new AttachmentsContainer(List.of(folderAtt),
                FileHelper.combine(FileHelper.getDataDir(), "rpt-att-out"));
        assertEquals("data/rpt-att-out", att.getFilesPath());
        att.addAttachment(terms);
        att.addAttachment(new NOMSFile(0L, missing, "rpt-missing.pdf", true, false));
        att.checkAttExists(null, "127.0.0.1");
        assertEquals("exist", att.getAttachments().get(0).getStatus());
        assertEquals("exist", att.getAttachments().get(1).getStatus());
        assertEquals("not exist", att.getAttachments().get(2).getStatus());

        List<NOMSFile> server = att.getServerAtt(null, "127.0.0.1", LoggerFactory.getLogger(getClass()));
        assertEquals(2, server.size());
        File zip = new File(server.get(0).getFullPath());
        assertEquals(FileHelper.combine(att.getServerAttFolder(), "rpt-att"), FileHelper.fixPathSlashes(zip.getPath()));
        assertTrue(zip.length() > 0);
        assertEquals(terms.getFileFullPath(), server.get(1).getFullPath());
        assertEquals(2, new AttachmentsContainer(att).getClientAtt(LoggerFactory.getLogger(getClass())).size());
    }

    @Test
    public void analyticsRowsAreSummedPerDayUserAndBusinessPartner() {
        long now = System.currentTimeMillis();
        Timestamp from = new Timestamp(now - 60000);
        User analyst = SystemAcl.user("rptanalytics");
        for (String bp : new String[]{"Blue Widgets", "Blue Widgets", "Acme"}) {
            Analytics row = Analytics.CreateEditRow(ReportRunSrc.ERP, "b2win", 1700L, "rptan", "Analytics", "K1", new AdminLog());
            row.setUserid(analyst.getId());
            row.setRunStatus("completed");
            row.setFormat("pdf");
            row.getData().setBpName(bp);
            row.getData().setAmount(100.5);
            row.save();
        }
        Analytics failed = Analytics.CreateEditRow(ReportRunSrc.ERP, "b2win", 1701L, "rptan", "Analytics", "K2", new AdminLog());
        failed.setUserid(analyst.getId());
        failed.setRunStatus("failed");
        failed.save();

        assertEquals("rptanalytics", Analytics.getPage(1, 10, analyst.getId()).getList().get(0).getUserName());
        Date to = new Date();
        long toTime = to.getTime();
        List<SqlRow> bar = Analytics.UserBar(analyst.getId(), new Date(now - 86400000L), to);
        assertEquals(toTime, to.getTime());
        assertEquals(1, bar.size());
        assertEquals(3, bar.get(0).getInteger("number").intValue());
        List<SqlRow> byFormat = Analytics.UserPieReport(analyst.getId(), new Date(now - 86400000L), new Date(now + 86400000L), "format");
        assertEquals("pdf", byFormat.get(0).getString("format"));
        assertEquals(3, byFormat.get(0).getInteger("number").intValue());

        List<SqlRow> pie = Analytics.pie(from, new Timestamp(System.currentTimeMillis() + 1000));
        SqlRow blue = pie.stream().filter(r -> "Blue Widgets".equals(r.getString("bp_name"))).findFirst().orElseThrow();
        assertEquals(201.0, blue.getDouble("amount"), 0.001);
        assertTrue(blue.getTimestamp("created") != null);
        assertEquals(100.5, pie.stream().filter(r -> "Acme".equals(r.getString("bp_name"))).findFirst().orElseThrow()
                .getDouble("amount"), 0.001);
    }
}

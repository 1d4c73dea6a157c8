package models.reports.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.helpers.NOMSContact;
import com.fasterxml.jackson.databind.node.ObjectNode;

import models.Company;
import models.data.PaperType;
import models.print.SuitePrinter;
import models.reports.Report;
import models.reports.configs.archives.FTPServer;
import models.reports.configs.archives.OnServer;
import models.reports.configs.archives.WindowsShare;
import models.system.InputServer;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;
import testsupport.TestRows;

/**
 * Report defaults at their three levels, and the distribution and conversion settings they store.
 */
public class ReportDefaultTest {

    private static User user;
    private static InputServer server;
    private static Company company;
    private static ReportDefault system;

    @BeforeClass
    public static void start() throws Exception {
        TestDb.start();
        user = SystemAcl.user("rptdefaults");
        server = TestRows.inputServer("rpt-defaults");
        company = new Company(server, "Defaults company", "175");
        company.save();
        system = ReportDefault.getSystemDefault(null, "b2win", false, null);
        if (system == null) {
            system = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_SYSTEM, ReportDefault.SYSTEM,
                    null, null, null, null);
        }
    }

    private static Report report(String code) {
        return TestRows.report(server, user, code, "Defaults " + code);
    }

    @Test
    public void aUserFallsBackToTheReportDefaultAndTheReportToTheSystemDefault() throws Exception {
        Report report = report("rptlvl");

        ReportDefault sys = ReportDefault.getReportDefault(report, "b2win", server.getId(), company);
        assertEquals(system.getId(), sys.getId());
        assertEquals(report.getReportid(), sys.getReportId());
        assertEquals(company.getId(), sys.getCompany().getId());
        assertNull(ReportDefault.getbyid(system.getId()).getReport());
        assertEquals("b2win", ReportDefault.getbyid(system.getId()).getBDistribute().getOutputFile().getFileName());

        ReportDefault reportDef = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_REPORT, "Report level",
                report, company, null, null);
        assertNull(ReportDefault.getUserDefault(user.getId(), report, server.getId(), company, false));
        assertEquals(reportDef.getId(), ReportDefault.getUserDefault(user.getId(), report, server.getId(), company, true).getId());

        ReportDefault userDef = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_USER, "User level",
                report, company, user, null);
        assertEquals(userDef.getId(), ReportDefault.getUserReportDefault(user.getId(), report.getReportid(), company).getId());
        assertEquals(userDef.getId(), ReportDefault.getUserDefault(user.getId(), report, server.getId(), company, true).getId());
        assertEquals(reportDef.getId(), ReportDefault.getReportDefault(report, "b2win", server.getId(), company).getId());

        userDef.deleteDefault();
        assertEquals(reportDef.getId(), ReportDefault.getUserDefault(user.getId(), report, server.getId(), company, true).getId());
    }

    @Test
    public void distributionAndConversionSettingsAreStoredAndCopied() throws Exception {
        Report report = report("rptdist");
        BDistribute dist = new BDistribute();
        dist.setEmail(true);
        dist.getSendSet().setEmailSubject("Statement");
        dist.getSendSet().getEmailTo().add(new NOMSContact(0, "Buyer", NOMSContact.CUSTOM, "buyer@client.local"));
        dist.setArchive(true);
        OnServer onServer = new OnServer();
        onServer.setServerpath("/srv/statements");
        onServer.setCreatedir(true);
        FTPServer ftp = new FTPServer();
        ftp.setHost("127.0.0.1");
        ftp.setPort(2121);
        ftp.setPath("/in");
        WindowsShare share = new WindowsShare();
        share.setHost("127.0.0.1");
        share.setPath("docs");
        dist.getArchives().add(onServer);
        dist.getArchives().add(ftp);
        dist.getArchives().add(share);
        dist.setPrint(true);
        BDistributePrint print = new BDistributePrint();
        print.setPrinter(new SuitePrinter("Office", true));
        print.setCopies(2);
        dist.getPrints().add(print);
        dist.getKeys().getByName("firstpagekey").setLine(2);
        dist.getKeys().getByName("firstpagekey").setFrom(5);
        BTransform trans = new BTransform();
        trans.setConvertType("excel");
        trans.getExcel().setCsv(true);
        trans.getWord().setOrientation("landscape");
        trans.getPdf().setPaperType(PaperType.getbyname("Letter"));

        ObjectNode data = Json.newObject();
        data.set("distribute", Json.toJson(dist));
        data.set("transform", Json.toJson(trans));
        data.set("custom", Json.newObject().put("channel", "edi"));
        ReportDefault created = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_REPORT, "Settings",
                report, company, null, data);

        ReportDefault stored = ReportDefault.getbyid(created.getId());
        assertTrue(stored.isTouched());
        assertEquals("edi", stored.getCustomProperty("channel"));
        BDistribute storedDist = stored.getBDistribute();
        assertEquals("Statement", storedDist.getSendSet().getEmailSubject());
        assertEquals("buyer@client.local", storedDist.getSendSet().getEmailTo().get(0).getVal());
        assertEquals("server", storedDist.getArchives().get(0).getType());
        assertEquals("/srv/statements", ((OnServer) storedDist.getArchives().get(0)).getServerpath());
        assertEquals(2121, ((FTPServer) storedDist.getArchives().get(1)).getPort());
        assertEquals("winshare", storedDist.getArchives().get(2).getType());
        assertEquals("Office", storedDist.getPrints().get(0).getPrinter().getPrinterName());
        assertEquals(2, storedDist.getPrints().get(0).getCopies());
        assertEquals(2, storedDist.getKeys().getByName("firstpagekey").getLine());
        assertEquals(BDistributeKeys.BPKEY_FROMMARK, storedDist.getKeys().getBpKeyFrom());
        assertEquals("bp", storedDist.getKeys().getBpKeyType());
        BTransform storedTrans = stored.getBTransform();
        assertEquals("excel", storedTrans.getConvertType());
        assertTrue(storedTrans.getExcel().isCsv());
        assertEquals("landscape", storedTrans.getWord().getOrientation());
        assertEquals("Letter", storedTrans.getPdf().getPaperType().getName());

        BDistribute copy = new BDistribute(storedDist);
        assertEquals(3, copy.getArchives().size());
        assertNotSame(storedDist.getArchives().get(1), copy.getArchives().get(1));
        assertEquals("127.0.0.1", ((FTPServer) copy.getArchives().get(1)).getHost());
        assertEquals(2, copy.getKeys().getByName("firstpagekey").getLine());
        assertEquals("Statement", copy.getSendSet().getEmailSubject());
        copy.getSendSet().addStringtoContact("clerk@client.local", "to");
        assertEquals(1, storedDist.getSendSet().getEmailTo().size());

        ReportDefault tmp = stored.createCopy("Run copy", ReportDefault.TYPE_TMP, report, company);
        assertTrue(ReportDefault.getbyid(tmp.getId()).isTmp());
        assertEquals(2121, ((FTPServer) ReportDefault.getbyid(tmp.getId()).getBDistribute().getArchives().get(1)).getPort());
        assertEquals(1, ReportDefault.getPage(report.getReportid(), "b2win", "", 1, 10, "id", "asc", "175").getTotalCount());
        assertTrue(ReportDefault.getOldDefaults(-1).stream().anyMatch(d -> d.getId() == tmp.getId()));
        assertFalse(ReportDefault.getOldDefaults(1).stream().anyMatch(d -> d.getId() == tmp.getId()));
        tmp.deleteDefault();
        assertTrue(ReportDefault.getForDeletion(-1).stream().anyMatch(d -> d.getId() == tmp.getId()));
    }
}

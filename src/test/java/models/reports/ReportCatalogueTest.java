package models.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.TestRows.inputServer;
import static testsupport.TestRows.report;

import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.db.ReportMode;
import com.draradex.noms.app.console.ConsoleInput;
import com.draradex.noms.app.console.RunProcess;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import models.Company;
import models.reports.configs.ReportDefault;
import models.reports.configs.items.Design;
import models.reports.configs.items.Macro;
import models.system.InputServer;
import models.system.StoredFile;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * The report catalogue: creation behind the report licence, the ERP's console input on a stored
 * report, copies, lookups and pages, the company default and the report's templates.
 */
public class ReportCatalogueTest {

    private static User user;
    private static InputServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        TestDb.start();
        user = SystemAcl.user("rptcatalogue");
        server = inputServer("rpt-catalogue");
    }

    static Company company(InputServer server, String code) {
        Company company = new Company(server, "Company " + code, code);
        company.save();
        return company;
    }

    @Test
    public void creatingAReportIsRefusedWithoutAReportLicence() throws Exception {
        int before = Report.getTotalReports(null, true);
        try {
            Report.CreateEditReport(user, 0, ReportMode.REPORT, "rpt unlicensed", server.getId(), "rptunlic", null, true);
            fail("created without a report licence");
        } catch (NumberFormatException expected) {
            // numOfReports is not set: the count check refuses
        }
        assertEquals(before, Report.getTotalReports(null, true));
        assertTrue(Report.is_id_available(server.getId(), "rptunlic"));
    }

    @Test
    public void consoleInputUpdatesTheStoredReportAndAddsItsCompanyDefault() throws Exception {
        Report report = report(server, user, "rptcons", "Console invoice");
        Company company = company(server, "171");
        assertFalse(report.hasCompanyDefault(company));

        ConsoleInput input = new ConsoleInput(user);
        input.report = "rptcons";
        input.encoding = "iso-8859-1";
        input.description = "Console invoice renamed";
        input.langid = "3";
        input.pagelength = 72;
        Report result = new RunProcess().initReportObject(user, "run", server, input, company);
        assertEquals(report.getReportid(), result.getReportid());
        assertEquals("run", result.getAction());

        Report stored = Report.getbyid(report.getReportid());
        assertEquals("Console invoice renamed", stored.getName());
        assertEquals("iso-8859-1", stored.getEncoding().getCode());
        assertEquals(72, stored.getPageLength());
        assertEquals(List.of("3"), stored.getData().getLanguages());
        assertEquals("171", stored.getData().getLastComp());
        assertTrue(stored.isTouched());
        ReportDefault def = stored.getReportDefault(company);
        assertEquals("mm", def.getRunmode());
        assertEquals(ReportDefault.TYPE_REPORT, def.getType());
        assertTrue(def.getBDistribute().isEmail());

        // A second job with the same values changes nothing and adds no second default.
        new RunProcess().initReportObject(user, "run", server, input, company);
        assertEquals(List.of("3"), Report.getbyid(report.getReportid()).getData().getLanguages());
        assertEquals(1, ReportDefault.getPage(report.getReportid(), "mm", "", 1, 10, "id", "asc", "171").getTotalCount());
    }

    @Test
    public void theCompanyDefaultOfAReportWithoutOneIsAnError() {
        Report report = report(server, user, "rptnodef", "No default");
        try {
            report.getReportDefault(company(server, "172"));
            fail("no default expected");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No ReportDefault for the reportid: " + report.getReportid()));
        }
    }

    @Test
    public void aCopyForAnotherCompanyTakesItsDesignsDefaultsAndMacros() throws Exception {
        InputServer other = inputServer("rpt-copyto");
        Company from = company(server, "173");
        Company to = company(other, "174");
        Report source = report(server, user, "rptcopy", "Copy source");
        source.setDescription("Orders");
        source.getData().setLastComp("173");
        source.save();
        Design.CreateDesign(source, "Layout", "pdf", true, "2", 42L, user);
        ReportDefault def = ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_REPORT, "Copy default", source, from, user, null);
        def.getBDistribute().getSendSet().setEmailSubject("Orders of the week");
        def.save();
        Macro.CreateMacro(source, "Totals", "excel", "macros\\totals.xlsm", null, false, user);
        source = Report.getbyid(source.getReportid());

        Report copy = source.createCopy(user, "", "Copy target", false, from, to, true);

        Report stored = Report.getbyid(copy.getReportid());
        assertNotEquals(source.getReportid(), stored.getReportid());
        assertTrue(stored.getReport(), stored.getReport().startsWith("report"));
        assertEquals("Copy target", stored.getName());
        assertEquals("Orders - Copy from: rpt-catalogue", stored.getDescription());
        assertEquals(other.getId(), stored.getInputServerId());
        assertEquals("174", stored.getData().getLastComp());
        assertEquals("173", source.getData().getLastComp());

        List<Design> designs = Design.getReportDesigns(stored);
        assertEquals(1, designs.size());
        assertEquals("Layout", designs.get(0).getName());
        assertEquals("174", designs.get(0).getCompany());
        assertEquals(1, Design.getReportDesigns(source).size());
        List<ReportDefault> defaults = ReportDefault.getPage(stored.getReportid(), "b2win", "", 1, 10, "id", "asc", null).getList();
        assertEquals(1, defaults.size());
        assertEquals(to.getId(), defaults.get(0).getCompany().getId());
        assertEquals("Orders of the week", defaults.get(0).getBDistribute().getSendSet().getEmailSubject());
        assertEquals("macros/totals.xlsm", Macro.getbynameAndType("Totals", stored, "excel").getPath());
    }

    @Test
    public void reportsAreFoundByCodeNameAndInPages() {
        InputServer looked = inputServer("rpt-lookup");
        Report first = report(looked, user, "rptlook1", "rpt Lookup alpha");
        report(looked, user, "rptlook2", "rpt Lookup beta");
        Report deleted = report(looked, user, "rptlook3", "rpt Lookup gamma");
        deleted.setDeleted(true);
        deleted.save();

        assertEquals(first.getReportid(), Report.findByReportUniqueId(looked.getId(), "rptlook1").getReportid());
        assertNull(Report.findByReportUniqueId(looked.getId(), "rptlook3"));
        assertEquals(first.getReportid(), Report.findByName("rpt Lookup alpha").getReportid());
        assertFalse(Report.is_name_available("rpt Lookup beta"));
        assertTrue(Report.is_name_available("rpt Lookup gamma"));
        assertFalse(Report.is_id_available(looked.getId(), "rptlook2"));
        assertEquals(2, Report.getByInputServer(looked).size());

        List<Report> page = Report.getPage(null, "rpt lookup", 1, 1, "name", "desc").getList();
        assertEquals(1, page.size());
        assertEquals("rpt Lookup beta", page.get(0).getName());
        assertEquals(2, Report.getPage(null, "rpt lookup", 1, 10, "name", "asc").getTotalCount());
        List<Report> byServer = Report.getPagedReports(null, looked, "", 1, 10, "name", OrderDir.ASC).getList();
        assertEquals("rpt Lookup alpha", byServer.get(0).getName());
        assertEquals(2, byServer.size());
        assertEquals(1, Report.getPagedReports(null, null, String.valueOf(first.getReportid()), 1, 10, "name", OrderDir.ASC).getTotalCount());
    }

    @Test
    public void anUploadedTemplateIsStoredWithTheReportAndResolvesToItsFile() throws Exception {
        Report report = report(server, user, "rpttmpl", "Template report");
        File xlsx = tmp.newFile("sales.xlsx");
        Files.writeString(xlsx.toPath(), "sheet", StandardCharsets.UTF_8);
        StoredFile file = StoredFile.addFile(xlsx, "sales.xlsx", StoredFileLabel.REPORTFILE, "", false);

        ObjectNode template = Json.newObject();
        template.put("from", "upload");
        template.put("name", "Sales sheet");
        template.put("sheet", "Data");
        template.put("tableType", "APPEND");
        template.set("templateFile", Json.newObject().put("id", file.getId()));
        ObjectNode json = Json.newObject();
        json.put("description", "With a template");
        json.set("data", Json.newObject().set("templates", Json.newArray().add(template)));
        Report.CreateEditReport(user, report.getReportid(), ReportMode.REPORT, "Template report",
                server.getId(), "", json, false);

        Report stored = Report.getbyid(report.getReportid());
        assertEquals("With a template", stored.getDescription());
        assertFalse(stored.getData().isTemplateNameAvailable("SALES SHEET"));
        ReportTemplate found = stored.findTemplateByName("Sales sheet");
        assertNotNull(found);
        assertEquals(ReportTemplateType.upload, found.getFrom());
        assertEquals(ReportTemplateTableType.APPEND, found.getTableType());
        assertEquals("Data", found.getSheet());
        assertEquals(file.getFileFullPath(), found.getActualPathOnServer("127.0.0.1", null, tmp.getRoot().getPath(), null));
        assertEquals(StoredFileLabel.EXCELTEMPLATE, StoredFile.getbyid(file.getId()).getLabel());
    }
}

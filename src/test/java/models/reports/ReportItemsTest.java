package models.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.exceptions.DesignException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
import testsupport.TestRows;

/**
 * A report's designs and macros, the language messages of its mails and the report types.
 */
public class ReportItemsTest {

    private static User user;
    private static InputServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        TestDb.start();
        user = SystemAcl.user("rptitems");
        server = TestRows.inputServer("rpt-items");
    }

    @Test
    public void aRunFindsItsDesignByNameOrTheLanguageDefault() throws Exception {
        Report report = TestRows.report(server, user, "rptdsg", "Designs");
        Design english = Design.CreateDesign(report, "Standard", "pdf", true, "2", 11L, user);
        Design dutch = Design.CreateDesign(report, "Standaard", "pdf", true, "5", 12L, user);
        Design plain = Design.CreateDesign(report, "Plain", "pdf", false, "2", 13L, user);

        assertEquals(english.getId(), Design.getDesignByLang(null, report, "pdf", "", "2").getId());
        assertEquals(dutch.getId(), Design.getDesignByLang(null, report, "pdf", null, "5").getId());
        assertEquals(plain.getId(), Design.getDesignByLang(null, report, "pdf", "Plain", "5").getId());
        assertNull(Design.getDesignByLang(null, report, "excel", "Sheet", "2"));
        try {
            Design.getDesignByLang(null, report, "pdf", "Missing", "2");
            fail("a missing design name was taken");
        } catch (DesignException e) {
            assertEquals("The design with name: 'Missing' and language: '2' does not exists!", e.getMessage());
        }
        assertFalse(Design.is_name_lang_available(report, "pdf", "Plain", "2"));
        assertEquals(2, Design.getReportDesignsByLang(report, "2").size());

        Report target = TestRows.report(server, user, "rptdsg2", "Designs copy");
        Design copy = plain.createCopy(target, null);
        Design stored = Design.getbyid(copy.getId());
        assertEquals(target.getReportid(), stored.getReportId());
        assertEquals("Plain", stored.getName());
        assertEquals(13L, stored.getB2wid());
        assertEquals(report.getReportid(), Design.getbyid(plain.getId()).getReportId());
        assertEquals(1, Design.has_same_b2w(plain.getId(), 13L));
    }

    @Test
    public void macrosAreStoredWithTheirFileCountedAndCopied() throws Exception {
        Report report = TestRows.report(server, user, "rptmac", "Macros");
        File xlsm = tmp.newFile("totals.xlsm");
        Files.writeString(xlsm.toPath(), "macro", StandardCharsets.UTF_8);
        StoredFile file = StoredFile.addFile(xlsm, "totals.xlsm", StoredFileLabel.REPORTFILE, "", false);
        Macro macro = Macro.CreateMacro(report, "Totals", "excel", "macros\\totals.xlsm", file, true, user);
        Macro.CreateMacro(report, "Letter", "word", "macros/letter.docm", null, false, user);
        try {
            Macro.CreateMacro(report, "Totals", "excel", "other.xlsm", null, false, user);
            fail("a second macro with the same name was taken");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Macro 'Totals' already exists"));
        }

        Macro stored = Macro.getbynameAndType("Totals", report, "excel");
        assertEquals(macro.getId(), stored.getId());
        assertEquals("macros/totals.xlsm", stored.getPath());
        assertTrue(stored.isOnServer());
        assertEquals(StoredFileLabel.MACRO, StoredFile.getbyid(file.getId()).getLabel());
        assertFalse(Macro.is_path_available("macros/totals.xlsm", report));
        assertEquals(2, Macro.getMacrosCount(report.getReportid()));
        List<Macro> page = Macro.getPage("name", "asc", report.getReportid());
        assertEquals("Letter", page.get(0).getName());

        Report target = TestRows.report(server, user, "rptmac2", "Macros copy");
        Macro copy = stored.createCopy(target);
        Macro copied = Macro.getbynameAndType("Totals", target, "excel");
        assertEquals(copy.getId(), copied.getId());
        assertTrue(copied.getMacroFile().getId() != file.getId());
        assertTrue(new File(copied.getMacroFile().getFileFullPath()).exists());

        stored.deleteMacro();
        assertEquals(1, Macro.getMacrosCount(report.getReportid()));
        assertEquals(1, Macro.getMacrosCount(target.getReportid()));
    }

    @Test
    public void languageMessagesAreFoundByLanguageCodeAndByLangId() {
        ObjectNode data = Json.newObject();
        data.put("langId", "rptfr");
        data.set("language", Json.newObject().put("code", "fr"));
        data.put("body1", "Bonjour,");
        data.put("body2", "Cordialement");
        data.put("html", false);
        LangMessage created = LangMessage.createUpdateMessage(0, data);

        assertEquals(created.getId(), LangMessage.getMessageByLang("fr").getId());
        assertEquals(created.getId(), LangMessage.getMessageByLangId("rptfr").getId());
        assertFalse(LangMessage.is_langId_available("rptfr"));
        assertEquals(1, LangMessage.getPage("rptfr", 1, 10, "langid", "asc").getTotalCount());

        LangMessage.createUpdateMessage(created.getId(), Json.newObject().put("body1", "Madame, Monsieur,").put("html", true));
        LangMessage updated = LangMessage.getbyid(created.getId());
        assertEquals("Madame, Monsieur,", updated.getBody1());
        assertEquals("Cordialement", updated.getBody2());
        assertTrue(updated.isHtml());
        assertEquals("fr", updated.getLanguage().getCode());

        LangMessage.deleteMessage(created.getId());
        assertNull(LangMessage.getMessageByLangId("rptfr"));
    }

    @Test
    public void reportTypesAreAddedRenamedAndSoftDeleted() throws Exception {
        ReportType invoice = ReportType.addReportType("rpt Invoice", "Sales invoices");
        try {
            ReportType.addReportType("rpt Invoice", "again");
            fail("a duplicate type was added");
        } catch (Exception e) {
            assertEquals("ReportType with name: rpt Invoice, already exists!", e.getMessage());
        }
        ReportType order = ReportType.addReportType(Json.newObject().put("name", "rpt Order"));
        assertEquals("", ReportType.getbyid(order.getId()).getDescription());

        ReportType.updateType(order.getId(), Json.newObject().put("name", "rpt Purchase order").put("description", "Purchasing"));
        assertEquals("Purchasing", ReportType.getbyname("rpt Purchase order").getDescription());
        assertTrue(ReportType.is_name_available("rpt Order"));

        invoice.deleteType();
        assertNull(ReportType.getbyname("rpt Invoice"));
        assertTrue(ReportType.getbyid(invoice.getId()).isDeleted());
        assertTrue(ReportType.getList().stream().noneMatch(t -> t.getId() == invoice.getId()));
        assertTrue(ReportType.getList().stream().anyMatch(t -> t.getId() == order.getId()));
        assertTrue(ReportType.addReportType("rpt Invoice", "reused").getId() != invoice.getId());
    }
}

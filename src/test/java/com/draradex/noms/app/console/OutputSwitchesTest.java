package com.draradex.noms.app.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.configrun.ConfiguredRunConfig;
import com.draradex.noms.app.configrun.ConfiguredRunData;
import com.draradex.noms.app.configrun.ConfiguredRunParse;
import com.draradex.noms.app.helpers.ConfigureRun;
import com.draradex.noms.app.helpers.ReportRunInput;
import com.draradex.noms.app.switches.HandleSwitches;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import models.reports.Report;
import models.reports.cnfrun.ConfiguredRun;
import models.reports.configs.BDistribute;
import models.reports.configs.ReportDefault;
import models.reports.configs.archives.OnServer;
import models.reports.run.ReportRunInputData;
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
 * The ERP's output switches, configured runs and their property catalogue, and the run dialog's
 * settings, applied to report defaults.
 */
public class OutputSwitchesTest {

    private static User user;
    private static User other;
    private static Report report;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        TestDb.start();
        user = SystemAcl.user("rptswitches");
        other = SystemAcl.user("rptcrowner");
        report = TestRows.report(TestRows.inputServer("rpt-switches"), user, "rptsw", "Switches");
    }

    private static ReportDefault reportDefault(String name) throws Exception {
        return ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_REPORT, name, report, null, null, null);
    }

    private static JsonNode at(ReportDefault def, String path) {
        ObjectNode both = Json.newObject();
        both.set("dist", Json.toJson(def.getBDistribute()));
        both.set("trans", Json.toJson(def.getBTransform()));
        return Json.toJson(JsonPath.parse(Json.stringify(both)).read(path, Object.class));
    }

    @Test
    public void switchesSetFormatRecipientsArchivePaperAndSubject() throws Exception {
        ReportDefault def = new ReportDefault();
        def.getBDistribute().setPrint(true);
        def = new HandleSwitches().fillFromCommand(def,
                "-f xlsx -to \"buyer@client.local\" -cc boss@client.local -sarc /srv/out -pt A5 -s Weekly -on p -z", user, true);

        assertEquals("excel", def.getBTransform().getConvertType());
        assertFalse(def.getBDistribute().isPrint());
        assertTrue(def.getBDistribute().isEmail());
        assertEquals("buyer@client.local", def.getBDistribute().getSendSet().getEmailTo().get(0).getVal());
        assertEquals("boss@client.local", def.getBDistribute().getSendSet().getEmailCc().get(0).getVal());
        assertTrue(def.getBDistribute().isArchive());
        assertEquals("/srv/out", ((OnServer) def.getBDistribute().getArchives().get(0)).getServerpath());
        assertEquals("A5", def.getBTransform().getPdf().getPaperType().getName());
        assertEquals("Weekly", def.getBDistribute().getSendSet().getEmailSubject());
        assertTrue(def.getBDistribute().getSendSet().isSubjectChanged());
        assertEquals("portrait", def.getBTransform().getExcel().getOrientation());
        assertTrue(def.getBDistribute().getSendSet().isZipped());

        try {
            new HandleSwitches().fillFromCommand(new ReportDefault(), "-f pdf -s Weekly", user, true);
            fail("a command without an action switch was taken");
        } catch (Exception e) {
            assertEquals("The command must contain an action switch", e.getMessage());
        }
    }

    @Test
    public void autoModeSwitchesGoToATemporaryCopyOfTheDefault() throws Exception {
        ReportDefault def = reportDefault("Auto switches");
        ReportRunInput input = new ReportRunInput();
        input.setInput(new ReportRunInputData());
        input.getInput().setClientip("127.0.0.5");

        SwitchesData result = RunProcess.processAutoMode(input, "-auto -f pdf -na", def, report, user, true);

        ReportDefault tmp = ReportDefault.getbyid(result.loadedDefault.getId());
        assertNotEquals(def.getId(), tmp.getId());
        assertTrue(tmp.isTmp());
        assertEquals("SwitchesTmp Copy of #" + def.getId(), tmp.getName());
        assertEquals(user.getId(), tmp.getUserId());
        assertTrue(tmp.getBDistribute().isNoAction());
        assertTrue(result.newInput.isAutoModeNoAction());
        assertFalse(result.newInput.isAutoMode());
        assertEquals("-auto -f pdf -na", result.newInput.getCommand());
        assertEquals("127.0.0.5", result.newInput.getIp());
        assertFalse(ReportDefault.getbyid(def.getId()).getBDistribute().isNoAction());

        // Only the leading "-auto" is taken off; a value containing it stays whole.
        SwitchesData subject = RunProcess.processAutoMode(new ReportRunInput(), "-auto -f pdf -na -s Semi-auto", def, report, user, true);
        assertEquals("Semi-auto", ReportDefault.getbyid(subject.loadedDefault.getId()).getBDistribute().getSendSet().getEmailSubject());
        // "-na" counts as a switch, not as text inside a value.
        assertTrue(HandleSwitches.isAutoWithNoAction("-auto -f pdf -na"));
        assertFalse(HandleSwitches.isAutoWithNoAction("-auto -f pdf -s Non-native -to a@b"));
    }

    @Test
    public void aConfiguredRunIsMergedIntoATemporaryDefaultForItsUser() throws Exception {
        ObjectNode data = Json.newObject();
        data.put("runMode", "b2win");
        ObjectNode content = data.putObject("content");
        content.put("$.dist.email", true);
        content.put("$.dist.sendSet.emailSubject", "From the configured run");
        content.put("Username", "rptcrowner");
        ObjectNode archive = Json.newObject();
        archive.put("class", "OnServer");
        archive.put("serverpath", "/srv/cr");
        content.set("$.dist.archives[]", archive);
        ConfiguredRun cr = ConfiguredRun.createEditConfiguredRun(0, "rpt-cr-merge", user, data);
        assertEquals(cr.getId(), ConfiguredRun.getbyname("rpt-cr-merge").getId());
        assertFalse(ConfiguredRun.is_name_available(0, "rpt-cr-merge"));
        assertTrue(ConfiguredRun.is_name_available(cr.getId(), "rpt-cr-merge"));

        ReportDefault def = reportDefault("Configured run base");
        ReportRunInput input = new ReportRunInput();
        input.setInput(new ReportRunInputData());
        SwitchesData result = RunProcess.processAutoMode(input, "-run rpt-cr-merge", def, report, user, true);

        assertEquals("rpt-cr-merge", result.newInput.getConfiguredRun());
        assertEquals(other.getId(), result.executedBy.getId());
        ReportDefault tmp = ReportDefault.getbyid(result.loadedDefault.getId());
        assertEquals("Template rpt-cr-merge", tmp.getName());
        assertTrue(tmp.isTmp());
        assertTrue(tmp.getBDistribute().isEmail());
        assertEquals("From the configured run", tmp.getBDistribute().getSendSet().getEmailSubject());
        assertEquals("/srv/cr", ((OnServer) tmp.getBDistribute().getArchives().get(0)).getServerpath());
        assertTrue(result.newInput.isAutoMode());
        assertFalse(ReportDefault.getbyid(def.getId()).getBDistribute().isEmail());
    }

    @Test
    public void configuredRunsAreEditedListedAndImportedOnce() throws Exception {
        ObjectNode data = Json.newObject();
        data.put("runMode", "mm");
        data.putObject("content").put("$.dist.print", true);
        ConfiguredRun cr = ConfiguredRun.createEditConfiguredRun(0, "rpt-cr-edit", user, data);
        data.putObject("content").put("$.trans.convertType", "word");
        ConfiguredRun.createEditConfiguredRun(cr.getId(), "rpt-cr-edited", other, data);

        ConfiguredRun edited = ConfiguredRun.getbyid(cr.getId());
        assertEquals("rpt-cr-edited", edited.getName());
        assertEquals("mm", edited.getRunMode());
        assertEquals(other.getId(), edited.getOwner().getId());
        assertEquals(Map.of("$.trans.convertType", Json.toJson("word")), edited.getContent());
        assertEquals(1, ConfiguredRun.getPage("rpt-cr-edit", 1, 10, "name", "asc").getTotalCount());
        assertTrue(ConfiguredRun.getAsList().stream().anyMatch(c -> c.getId() == cr.getId()));

        File dir = tmp.newFolder("cnfruns");
        Files.writeString(new File(dir, "rpt-imported.json").toPath(), "{\"$.dist.launch\": true}", StandardCharsets.UTF_8);
        String confDir = AppConfig.conf_dir;
        AppConfig.conf_dir = tmp.getRoot().getAbsolutePath();
        try {
            ConfiguredRun.importConfigRuns("cnfruns", user);
            ConfiguredRun.importConfigRuns("cnfruns", user);
        } finally {
            AppConfig.conf_dir = confDir;
        }
        ConfiguredRun imported = ConfiguredRun.getbyname("rpt-imported");
        assertEquals("b2win", imported.getRunMode());
        assertEquals(user.getId(), imported.getOwner().getId());
        assertTrue(imported.getContent().get("$.dist.launch").asBoolean());
        assertEquals(1, ConfiguredRun.getPage("rpt-imported", 1, 10, "name", "asc").getTotalCount());

        ConfiguredRun.deleteTempalte(imported.getId());
        assertEquals(null, ConfiguredRun.getbyname("rpt-imported"));
    }

    @Test
    public void everyCataloguedPropertyMergesItsDefaultValue() throws Exception {
        List<ConfiguredRunConfig> catalogue = ConfiguredRunData.getAsArray();
        assertEquals(catalogue.size(), ConfiguredRunData.getAsMap().size());
        assertTrue(ConfiguredRunData.getAsMap().containsKey(ConfiguredRunConfig.DATATYPE_USERNAME));
        for (ConfiguredRunConfig prop : catalogue) {
            if (prop.property.equals(ConfiguredRunConfig.DATATYPE_USERNAME)) {
                continue;
            }
            ReportDefault merged = new ConfiguredRunParse().merge(new ReportDefault(), user,
                    Map.of(prop.property, prop.defval), false);
            assertEquals(prop.property, prop.defval, at(merged, prop.property));
            assertEquals(user.getId(), merged.getUserId());
        }
    }

    @Test
    public void theRunDialogSetsFormatServerPrintAndServerArchive() throws Exception {
        ObjectNode dialog = Json.newObject();
        dialog.put("startupTab", "pdf");
        dialog.put("pdfOrientation", "p");
        dialog.put("pdfPaperType", "Legal");
        dialog.put("ServerPrint", true);
        dialog.put("Printer", "Office");
        dialog.put("ServerArchive", true);
        dialog.put("ArchivePath", "/srv/dialog");
        ReportDefault def = new ConfigureRun().parse2DefaultObj(new ReportDefault(), dialog);

        BDistribute dist = def.getBDistribute();
        assertEquals("pdf", def.getBTransform().getConvertType());
        assertEquals("portrait", def.getBTransform().getPdf().getOrientation());
        assertEquals("Legal", def.getBTransform().getPdf().getPaperType().getName());
        assertTrue(dist.isPrint());
        assertEquals(1, dist.getPrints().size());
        assertEquals("Office", dist.getPrints().get(0).getPrinter().getPrinterName());
        assertTrue(dist.getPrints().get(0).getPrinter().isOnServer());
        assertTrue(dist.isArchive());
        assertEquals("/srv/dialog", ((OnServer) dist.getArchives().get(0)).getServerpath());

        ObjectNode actions = Json.newObject();
        actions.put("actionSend", true);
        actions.put("actionFax", true);
        actions.put("actionPrint", false);
        def = new ConfigureRun().parseActions(def, actions);
        assertTrue(def.getBDistribute().isEmail());
        assertTrue(def.getBDistribute().isEfax());
        assertFalse(def.getBDistribute().isPrint());
        assertTrue(def.getBDistribute().isArchive());
    }
}

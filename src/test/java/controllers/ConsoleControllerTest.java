package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.console.ConsoleHelp;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import models.reports.Report;
import models.reports.configs.ReportDefault;
import models.reports.run.ReportRun;
import models.system.InputServer;
import models.system.InputServerSystemTypes;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.test.Helpers;

import testsupport.SystemAcl;
import testsupport.TestDb;
import testsupport.TestRows;

public class ConsoleControllerTest {

    private static User erpUser;

    @BeforeClass
    public static void setUp() {
        TestDb.start();
        erpUser = SystemAcl.user("erpuser", "Erp-Pass-1");
    }

    private static InputServer saveServer(String licence, boolean activated) {
        InputServer server = new InputServer();
        server.setName("erp-" + licence);
        server.setHostname("erp-" + licence);
        server.setLicencekey(licence);
        server.setVersion("10.7");
        server.setSystemType(InputServerSystemTypes.INFOR_LN);
        server.setActivated(activated);
        server.save();
        return server;
    }

    private static ObjectNode job(String licence, String report) {
        ObjectNode job = Json.newObject();
        job.put("license", licence);
        job.put("hostname", "erp-" + licence);
        job.put("agent", "10.7");
        job.put("system", "INFOR_LN");
        job.put("encoding", "utf-8");
        job.put("login", "erpuser");
        job.put("report", report);
        job.put("langid", "2");
        job.put("company", "100");
        job.put("txtb64", Base64.getEncoder().encodeToString("Invoice 1\n".getBytes(StandardCharsets.UTF_8)));
        return job;
    }

    private static Result route(Http.RequestBuilder request) {
        return Helpers.route(TestDb.app(), request);
    }

    private static JsonNode body(Result result) {
        return Json.parse(Helpers.contentAsString(result));
    }

    @Test
    public void jobForActivatedServerCreatesARunWithItsInitLink() throws Exception {
        InputServer server = saveServer("LIC-OK", true);
        Report report = TestRows.report(server, erpUser, "tdinv4401", "Invoice");
        ReportDefault.CreateEdit(0L, "b2win", ReportDefault.TYPE_REPORT, "Invoice", report, null, null, null);

        Result result = route(Helpers.fakeRequest("POST", "/api/console/remoterun").bodyJson(job("LIC-OK", "tdinv4401")));
        JsonNode reply = body(result);
        assertEquals(reply.toString(), Helpers.OK, result.status());
        assertEquals("success", reply.get("status").asText());

        ReportRun run = ReportRun.getbyid(reply.get("runid").asLong());
        assertEquals(report.getReportid(), run.getReport().getReportid());
        assertEquals("new", run.getStatus());
        assertEquals("erpuser", run.getLoginUser());
        assertTrue(reply.get("url").asText(), reply.get("url").asText().startsWith("/api/console/initrun/"));
        assertTrue(reply.get("url").asText().endsWith("/" + run.getRunid() + "/erpuser/b2win"));

        // The init link executes the run.
        Result init = route(Helpers.fakeRequest("GET", reply.get("url").asText()));
        assertEquals(Helpers.contentAsString(init), Helpers.OK, init.status());
        String status = ReportRun.getbyid(run.getRunid()).getStatus();
        assertEquals(status, body(init).get("runstatus").asText());
        assertTrue(status, !status.equals("new"));
    }

    @Test
    public void jobsWithoutLicenceOrHostnameOrForAServerNotActivatedAreRefused() {
        ObjectNode noLicence = job("LIC-X", "r1");
        noLicence.remove("license");
        Result result = route(Helpers.fakeRequest("POST", "/api/console/remoterun").bodyJson(noLicence));
        assertEquals(Helpers.BAD_REQUEST, result.status());
        assertEquals("No license was specified!", body(result).get("msg").asText());
        assertEquals("error", body(result).get("status").asText());

        result = route(Helpers.fakeRequest("POST", "/api/console/remoterun")
                .bodyForm(Map.of("license", "LIC-X", "login", "erpuser")));
        assertEquals(Helpers.BAD_REQUEST, result.status());
        assertEquals("No hostname was specified!", body(result).get("msg").asText());

        saveServer("LIC-OFF", false);
        result = route(Helpers.fakeRequest("POST", "/api/console/remoterun").bodyJson(job("LIC-OFF", "r1")));
        assertEquals(Helpers.BAD_REQUEST, result.status());
        assertTrue(body(result).get("msg").asText(), body(result).get("msg").asText().contains("is not activated"));
    }

    @Test
    public void urlencodedJobWithBase64FileIsNotTakenForAMissingFile() {
        saveServer("LIC-FORM", false);
        Result result = route(Helpers.fakeRequest("POST", "/api/console/remoterun").bodyForm(Map.of(
                "license", "LIC-FORM", "hostname", "erp-LIC-FORM", "login", "erpuser", "report", "r2",
                "txtb64", Base64.getEncoder().encodeToString("x\n".getBytes(StandardCharsets.UTF_8)))));
        // The form's files are read (no "No report file was specified!"); the server check follows.
        assertEquals(Helpers.BAD_REQUEST, result.status());
        assertTrue(body(result).get("msg").asText(), body(result).get("msg").asText().contains("is not activated"));
    }

    @Test
    public void initLinkRunsOnlyWithItsOwnToken() {
        String link = ConsoleHelp.generateInitLink(424242L, "erpuser", "b2win");
        for (String forged : new String[]{link.replace("/erpuser/", "/otheruser/"), link.replace("/424242/", "/424243/")}) {
            Result result = route(Helpers.fakeRequest("GET", forged));
            assertEquals(Helpers.BAD_REQUEST, result.status());
            assertEquals("Invalid or expired run link!", body(result).get("msg").asText());
        }
    }
}

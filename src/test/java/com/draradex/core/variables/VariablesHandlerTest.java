package com.draradex.core.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.scripting.ScriptsDepot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import models.Company;
import models.bps.BP;
import models.reports.Report;
import models.reports.configs.items.KeyMarkPosition;
import models.reports.run.ReportRun;
import models.reports.run.RunItem;
import models.system.InputServer;
import models.users.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TestDb;

/**
 * A text with system, script and parameter variables compiled for a run item.
 */
public class VariablesHandlerTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static String oldHome;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.start();
        oldHome = AppConfig.noms_home;
        AppConfig.noms_home = home.getRoot().getAbsolutePath();
        // The same variable name for two reports: each report gets its own script.
        for (String report : new String[]{"inv200", "ord100"}) {
            File dir = new File(home.getRoot(), "scripts/" + report);
            dir.mkdirs();
            Files.writeString(new File(dir, "greet.js").toPath(),
                    "function main() { return '" + report + " hello ' + args.get(0); }\n", StandardCharsets.UTF_8);
            Files.writeString(new File(dir, "greet.conf").toPath(), "encrypted = false\ntype = variable\n"
                    + "name = Greeting\ndescription = greeting\nreport = " + report + "\n", StandardCharsets.UTF_8);
        }
        ScriptsDepot.initScripts();
    }

    @AfterClass
    public static void tearDown() {
        AppConfig.noms_home = oldHome;
    }

    private static VariablesHandler handler() {
        InputServer server = new InputServer();
        server.setName("variables-test");
        server.save();
        new Company(server, "Acme Trading", "7").save();

        ReportRun run = new ReportRun();
        run.setInputserverid(server.getId());
        run.setCompany("7");
        run.setRunMode("batch");
        User user = new User();
        user.setFirstname("Dana");
        user.setLastname("Levi");
        user.setUsername("dlevi");
        BP bp = new BP();
        bp.setCode("C1001");
        bp.setName("Blue Widgets");

        RunItem item = new RunItem();
        item.setReportRun(run);
        item.setExecutedby(user);
        item.getExtra().setBp(bp);
        item.getBDist().getKeys().getByName("firstpagekey").setValue("INV-9");
        item.getBDist().getKeys().getByName("amount").setValue("1,250.00");
        item.getBDist().getKeys().getByName("currency").setValue("EUR");
        item.getBDist().getKeys().getByName("var1").setValue("North");
        KeyMarkPosition project = new KeyMarkPosition("PROJECT");
        project.setValue("P-12");
        item.getBDist().getKeys().getCustomVars().put("PROJECT", project);

        Report report = new Report();
        report.setReport("ord100");
        report.setName("Order confirmation");
        VariablesHandler handler = new VariablesHandler(null, item, null, report, VariablesHandler.MODE_RUN);
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MARCH, 9, 15, 4, 5);
        handler.setCurrDate(at.getTime());
        return handler;
    }

    @Test
    public void textComesBackWithTheValues() throws Exception {
        String text = "<DATE> <TIME> <Year>-<MONTH>-<DAY> <HOUR>:<MINUTE>:<SECOND>|<REPORT_DESC>|<DOCTYPE>"
                + "|<COMPANY_NO>|<COMPNO_STR>|<COMPANY_DESC>|<USER>|<USERID>|<BP_NUM>|<BP_NAME>|<DOCUMENT>"
                + "|<AMOUNT> <CURRENCY>|<VAR1>|<PROJECT>|<GREETING>|<BPARAM_2>|<NOSUCH>|$1";
        assertEquals("20240309 150405 2024-03-09 15:04:05|Order confirmation|Order confirmation"
                        + "|7|007|Acme Trading|Dana Levi|dlevi|C1001|Blue Widgets|INV-9"
                        + "|1,250.00 EUR|North|P-12|ord100 hello Dana|x$y|<NOSUCH>|$1",
                handler().compileVarsWithParams(text, List.of("Dana", "x$y")));
    }

    @Test
    public void aParameterBeyondTheGivenOnesIsRefused() {
        Exception e = assertThrows(Exception.class,
                () -> handler().compileVarsWithParams("<BPARAM_3>", List.of("a", "b")));
        assertTrue(e.getMessage(), e.getMessage().contains("BPARAM_3"));
    }
}

package com.draradex.noms.scripting;

import static org.junit.Assert.assertEquals;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.variables.VariablesHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import models.reports.run.RunItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TestDb;

public class ScriptVariableTest {

  @ClassRule
  public static TemporaryFolder home = new TemporaryFolder();

  private static String oldHome;

  @BeforeClass
  public static void setUp() {
    TestDb.start();
    oldHome = AppConfig.noms_home;
    AppConfig.noms_home = home.getRoot().getAbsolutePath();
  }

  @AfterClass
  public static void tearDown() {
    AppConfig.noms_home = oldHome;
  }

  private static void writeConf(File dir, boolean encrypted) throws Exception {
    Files.writeString(new File(dir, "answer.conf").toPath(),
            "encrypted = " + encrypted + "\ntype = variable\nname = Answer\ndescription = \"the answer\"\nreport = \"\"\n",
            StandardCharsets.UTF_8);
  }

  private static String compile() throws Exception {
    VariablesHandler handler = new VariablesHandler(null, new RunItem(), null, null, VariablesHandler.MODE_RUN);
    return handler.compileVarsWithParams("Total: <ANSWER>", List.of("2"));
  }

  @Test
  public void scriptVariableIsEvaluatedPlainAndEncrypted() throws Exception {
    File dir = new File(home.getRoot(), "scripts/totals");
    dir.mkdirs();
    Files.writeString(new File(dir, "answer.js").toPath(),
            "// adds the first argument to forty\n"
                    + "function main() {\n"
                    + "  log.info('answer for ' + args.size() + ' argument(s)'); // logged\n"
                    + "  return 40 + parseInt(args.get(0));\n"
                    + "}\n",
            StandardCharsets.UTF_8);
    writeConf(dir, false);

    ScriptsDepot.initScripts();
    assertEquals(1, ScriptsDepot.scriptsCount());
    assertEquals("Total: 42", compile());

    // Outside production the plain script was saved encrypted beside it; load that copy now.
    writeConf(dir, true);
    ScriptsDepot.initScripts();
    assertEquals(1, ScriptsDepot.scriptsCount());
    assertEquals("Total: 42", compile());
  }
}

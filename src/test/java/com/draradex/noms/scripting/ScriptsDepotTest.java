package com.draradex.noms.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draradex.core.helpers.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scripts folder read into ScriptsDepot, and its lookups by type and by name.
 */
public class ScriptsDepotTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;

    @Before
    public void setUp() {
        oldHome = AppConfig.noms_home;
        AppConfig.noms_home = home.getRoot().getAbsolutePath();
    }

    @After
    public void tearDown() {
        AppConfig.noms_home = oldHome;
    }

    private void script(String dir, String name, boolean withJs) throws Exception {
        File folder = new File(home.getRoot(), "scripts/" + dir);
        folder.mkdirs();
        if (withJs) {
            Files.writeString(new File(folder, name + ".js").toPath(), "function main() { return 1; }\n",
                    StandardCharsets.UTF_8);
        }
        Files.writeString(new File(folder, name + ".conf").toPath(), "encrypted = false\ntype = VARIABLE\nname = "
                + name + "\ndescription = x\nreport = \"\"\n", StandardCharsets.UTF_8);
    }

    @Test
    public void scriptsAreFoundByTypeAndNameAndAConfWithoutItsScriptIsSkipped() throws Exception {
        script("a", "Freight", true);
        script("b/c", "Discount", true);
        script("b", "Missing", false);

        ScriptsDepot.initScripts();

        assertEquals(2, ScriptsDepot.scriptsCount());
        assertEquals(List.of("DISCOUNT", "FREIGHT"),
                ScriptsDepot.getScriptsByType(ScriptActionType.VARIABLE).stream().sorted().toList());
        assertEquals("Discount", ScriptsDepot.getScriptByName("discount").getName());
        assertNull(ScriptsDepot.getScriptByName("missing"));
    }
}

package com.draradex.noms.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draradex.core.helpers.AppConfig;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import play.libs.Json;

/**
 * The system defaults file: the shipped conf/sysdefaults.json, and its updates, made on a copy.
 */
public class SystemDefaultsHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updatesAreMergedIntoTheSystemDefaultsFile() throws Exception {
        File shipped = SystemDefaultsHelper.getSystemDefFile(false);
        assertTrue(Json.parse(Files.readString(shipped.toPath())).isObject());

        Files.copy(shipped.toPath(), tmp.getRoot().toPath().resolve("sysdefaults.json"));
        String confDir = AppConfig.conf_dir;
        AppConfig.conf_dir = tmp.getRoot().getAbsolutePath();
        try {
            SystemDefaultsHelper.updateSystemDefaultsString(Map.of("CompanyName", "Acme", "Theme", "dark"));
            SystemDefaultsHelper.updateSystemDefaultsInt(Map.of("MaxRuns", 5));
            SystemDefaultsHelper.updateSystemDefaultsString(Map.of("Theme", "light"));

            JsonNode stored = Json.parse(Files.readString(SystemDefaultsHelper.getSystemDefFile(false).toPath()));
            assertEquals("Acme", stored.get("CompanyName").asText());
            assertEquals("light", stored.get("Theme").asText());
            assertTrue(stored.get("MaxRuns").isInt());
            assertEquals(5, stored.get("MaxRuns").asInt());
            try {
                SystemDefaultsHelper.getSystemDefFile(true);
                fail("no original file expected");
            } catch (Exception e) {
                assertEquals("Systemdefault.json file deosn't exists!", e.getMessage());
            }
        } finally {
            AppConfig.conf_dir = confDir;
        }
    }
}

package com.draradex.core.helpers;

import static org.junit.Assert.assertEquals;

import com.draradex.noms.app.console.Bpf2Txt;
import com.draradex.noms.websocket.cmds.ClientUpdate;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void setHome() {
        AppConfig.noms_home = home.getRoot().getPath();
    }

    @After
    public void resetHome() {
        AppConfig.noms_home = "";
    }

    @Test
    public void bpf2txtOutputIsBesideTheInputUnderItsBaseName() {
        String bpf = FileHelper.combine(FileHelper.getWorkingDir(), "run.7/report.v2.bpf");
        String txt = new Bpf2Txt().runBpf2txt(FileHelper.getAppicBinFilePath("missing-tool"), bpf, "", "");
        assertEquals(FileHelper.combine(FileHelper.getWorkingDir(), "run.7/report.v2.txt"), FileHelper.fixPathSlashes(txt));
    }

    @Test
    public void clientUpdateTakesOnlyProgramFilesByLowerCaseExtension() throws Exception {
        File client = home.newFolder("client");
        for (String name : new String[]{"App.DLL", "notes.md", "lib.v2/readme", "lib.v2/icon.PNG"}) {
            File file = new File(client, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            ClientUpdate.createUpdateArchive(zos, client, null);
        }
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        entries.sort(null);
        assertEquals(List.of("App.DLL", "lib.v2/icon.PNG"), entries);
    }
}

package com.draradex.noms.scripting;

import static org.junit.Assert.assertEquals;

import com.draradex.core.security.EncryptAES;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ScriptFileTest {

    /** ScriptsDepot saves the encrypted text with println; loading it must give the script back. */
    @Test
    public void encryptedScriptFileReadsBackAsTheScript() throws Exception {
        String script = "function run() { return 'ä€'; }";
        File bsx = File.createTempFile("script", ".bsx");
        bsx.deleteOnExit();
        try (PrintWriter writer = new PrintWriter(bsx, StandardCharsets.UTF_8)) {
            writer.println(EncryptAES.encrypt(script));
        }
        ScriptFile scriptFile = new ScriptFile(ScriptActionType.VARIABLE, bsx, ConfigFactory.empty());
        scriptFile.setEncrypted(true);
        assertEquals(script, scriptFile.getScriptContent());
    }
}

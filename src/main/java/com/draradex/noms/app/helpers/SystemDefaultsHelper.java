/*
 * Locates and edits the JSON defaults file in the configuration directory. getSystemDefFile
 * returns the working file or the one with original values, and throws when it is absent. The two
 * update methods read the working file, overwrite top-level keys with the map entries, and write
 * the whole tree back indented. Any failure during an update is printed and swallowed, so callers
 * get no signal that the file was left unchanged.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import play.libs.Json;

public class SystemDefaultsHelper {

    /**
     * original=true selects the separate file holding original values; only existence is checked,
     * not content.
     */
    public static File getSystemDefFile(boolean original) throws Exception {

        String sysFileName = "sysdefaults.json";
        if (original) {
            sysFileName = "sysdefaults.orig.json";
        }
        File sysFile = new File(FileHelper.combine(FileHelper.getConfDir(), sysFileName));

        if (sysFile.exists()) {
            return sysFile;
        } else {
            throw new Exception("Systemdefault.json file deosn't exists!");
        }

    }

    /**
     * Existing keys are replaced and new ones added, always at the top level; a root that is not a
     * JSON object fails the ObjectNode assignment and lands in the catch below.
     */
    public static void updateSystemDefaultsString(Map<String, String> props) {

        String sysFileName = "sysdefaults.json";
        File sysFile = new File(FileHelper.combine(FileHelper.getConfDir(), sysFileName));

        try {

            JsonNode jsonObject = TextHelper.content2JsonNode(FileHelper.FileBufferReaderUTF8(sysFile.getAbsolutePath()));

            ObjectNode result = jsonObject.deepCopy();

            for (Map.Entry<String, String> entry : props.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }

            // Copies the mapper, so enabling indentation does not change Play's shared one.
            ObjectMapper mapper = Json.mapper().copy();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            String jsonStr = mapper.writeValueAsString(result);

            // The file is truncated only here, after the JSON string is fully built, so a
            // serialization error leaves it as it was.
            try (FileWriter file = new FileWriter(sysFile)) {
                file.write(jsonStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as updateSystemDefaultsString but stores numbers; a null map value becomes a JSON null.
     */
    public static void updateSystemDefaultsInt(Map<String, Integer> props) {

        String sysFileName = "sysdefaults.json";
        File sysFile = new File(FileHelper.combine(FileHelper.getConfDir(), sysFileName));

        try {

            JsonNode jsonObject = TextHelper.content2JsonNode(FileHelper.FileBufferReaderUTF8(sysFile.getAbsolutePath()));

            ObjectNode result = jsonObject.deepCopy();

            for (Map.Entry<String, Integer> entry : props.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }

            ObjectMapper mapper = Json.mapper().copy();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            String jsonStr = mapper.writeValueAsString(result);

            FileWriter file = new FileWriter(sysFile);
            try {
                
                file.write(jsonStr);
                
            } finally {
                // Nested finally makes close run even when flush throws.
                try {
                    file.flush();
                } finally {
                    file.close();
                }
            }

            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

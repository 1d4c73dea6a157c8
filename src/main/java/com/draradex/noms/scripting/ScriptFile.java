/*
 * Describes one script on disk together with its action type, its parsed config and the name,
 * description and report it was loaded with. Script content is read from the file on demand and
 * decrypted with EncryptAES when the encrypted flag is set. preview returns the raw text only for
 * unencrypted scripts, and getHTMLContent resolves the config's UI_HTML path against the script's
 * directory. The Jackson annotations publish fileName and preview as JSON properties and hide the
 * content getters from serialization.
 */
package com.draradex.noms.scripting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.EncryptAES;
import com.typesafe.config.Config;

import java.io.File;

public class ScriptFile {

    private File script;
    private ScriptActionType type;
    private Config configs;
    private String name;
    private String description;
    private String report;
    /**
     * Defaults to false and the constructor leaves it alone, so callers set it to choose
     * decryption in getScriptContent and the placeholder in preview.
     */
    private boolean encrypted = false;

    public ScriptFile(ScriptActionType type, File script, com.typesafe.config.Config configs) {
        setType(type);
        setScript(script);
        setConfigs(configs);
    }

    @JsonIgnore
    public String getScriptContent() {
        // The file is read again on every call, so edits on disk show up without rebuilding the
        // ScriptFile.
        String content = FileHelper.readFile(getScript().getAbsolutePath());
        if (isEncrypted()) {
            content = EncryptAES.decrypt(content);
        }
        return content;
    }

    @JsonProperty("fileName")
    public String fileName() {
        return getScript().getName();
    }

    @JsonProperty("preview")
    public String preview() {
        String content = FileHelper.readFile(getScript().getAbsolutePath());
        // Encrypted scripts never show their text through the JSON preview; the fixed placeholder
        // is returned instead.
        if (!isEncrypted()) {
            return content;
        } else {
            return "ENCRYPTED SCRIPT";
        }
    }

    @JsonIgnore
    public String getHTMLContent() throws Exception {
        // hasPath is checked first because Typesafe Config's getString throws for a missing key;
        // the UI_HTML value is then combined with the script's parent directory.
        if (configs.hasPath("UI_HTML")) {
            String uiHTML = configs.getString("UI_HTML");
            String htmlFile = this.getScriptRelativeFile(uiHTML);
            if (new File(htmlFile).exists()) {
                return FileHelper.readFile(this.getScriptRelativeFile(uiHTML));
            } else {
                throw new Exception("The HTML File: " + htmlFile + ", is missing!");
            }
        } else {
            throw new Exception("The script " + this.getName() + "doesn't have an UI_HTML Property!");
        }
    }

    public String getScriptRelativeFile(String filePath) {
        return FileHelper.combine(this.getScript().getParent(), filePath);
    }

    public File getScript() {
        return script;
    }

    public void setScript(File script) {
        this.script = script;
    }

    public ScriptActionType getType() {
        return type;
    }

    public void setType(ScriptActionType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public Config getConfigs() {
        return configs;
    }

    public void setConfigs(Config configs) {
        this.configs = configs;
    }

}

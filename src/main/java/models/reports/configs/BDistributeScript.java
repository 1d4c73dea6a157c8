/*
 * Holds the script name for a distribution's script step; it starts as an empty string, and the
 * copy constructor copies it from the source.
 */
package models.reports.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BDistributeScript {

    private String scriptName;

    public BDistributeScript(BDistributeScript bdScript) {
        this.setScriptName(bdScript.getScriptName());
    }

    public BDistributeScript() {
        this.setScriptName("");
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

}

/*
 * Run-level data, mapped to and from JSON through JsonMappedObject: the output format, run mode
 * flags, command, client IP and error counts. updateStats fills stats from the admin logs of the
 * run items and keeps hasWarnings in step with the warning count. Unknown JSON fields are ignored
 * when reading.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.defines.AdminLogLine;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.core.helpers.TextHelper;

import java.util.List;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportRunData extends JsonMappedObject<ReportRunData> {

    private boolean emailLogSent = false;

    private String format = "";

    private boolean autoMode = false;
    private boolean autoModeNoAction = false;

    private String command;

    private String ipAddress = null;

    private boolean bpf2txt = false;
    /**
     * Stays null until a caller sets it.
     */
    private String encodingOrig = null;

    private boolean hasWarnings = false;

    private String cr = "";

    /**
     * Holds the "errors" and "warnings" counts written by updateStats. It is empty until that
     * method runs.
     */
    private ObjectNode stats = Json.newObject();

    /**
     * Counts only unresolved log lines; other statuses add nothing. For example, lines failed,
     * warning (resolved) and warning give errors 1 and warnings 1, which sets hasWarnings to true.
     * Each call overwrites both counts.
     */
    public void updateStats(List<RunItem> items) {
        int errors = 0;
        int warnings = 0;

        for (RunItem runitem : items) {
            for (AdminLogLine logLine : runitem.getAdminLog().getLogLines()) {
                if (logLine.isResolved())
                    continue;
                if (logLine.getStatus().equals("failed")) {
                    errors++;
                } else {
                    if (logLine.getStatus().equals("warning"))
                        warnings++;
                }
            }
        }

        stats.put("errors", errors);
        stats.put("warnings", warnings);

        this.setHasWarnings(warnings > 0);
    }

    /**
     * Exposed in JSON as "icon". A null format falls back to the generic code-file icon. The
     * default empty format still goes through TextHelper.
     */
    @JsonProperty("icon")
    public String icon() {
        if (getFormat() != null)
            return TextHelper.getFileIcon(getFormat());
        return "fa-file-code-o";
    }

    public boolean isEmailLogSent() {
        return emailLogSent;
    }

    public void setEmailLogSent(boolean emailLogSent) {
        this.emailLogSent = emailLogSent;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public ObjectNode getStats() {
        return stats;
    }

    public void setStats(ObjectNode stats) {
        this.stats = stats;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isBpf2txt() {
        return bpf2txt;
    }

    public void setBpf2txt(boolean bpf2txt) {
        this.bpf2txt = bpf2txt;
    }

    public boolean isHasWarnings() {
        return hasWarnings;
    }

    public void setHasWarnings(boolean hasWarnings) {
        this.hasWarnings = hasWarnings;
    }

    public boolean isAutoModeNoAction() {
        return autoModeNoAction;
    }

    public void setAutoModeNoAction(boolean autoModeNoAction) {
        this.autoModeNoAction = autoModeNoAction;
    }

    public String getEncodingOrig() {
        return encodingOrig;
    }

    public void setEncodingOrig(String encodingOrig) {
        this.encodingOrig = encodingOrig;
    }
}

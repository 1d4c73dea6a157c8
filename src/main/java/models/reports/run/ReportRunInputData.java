/*
 * Input parameters of a run, mapped to the capitalised JSON names ClientHostName, ClientIP,
 * Mingle, CronJobMode and OrigFileId. Jackson can fill them through the annotated fields, or the
 * JsonNode constructor can read them by hand. toString serialises the object back with Play's
 * mapper.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.core.helpers.TextHelper;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportRunInputData extends JsonMappedObject<ReportRunInputData> {

    @JsonProperty("ClientHostName")
    private String clienthostname = "";

    @JsonProperty("ClientIP")
    private String clientip = "";

    @JsonProperty("Mingle")
    private boolean isMingle = false;

    @JsonProperty("CronJobMode")
    private boolean cronmode = false;

    /**
     * Stays 0 unless set, because the JsonNode constructor does not read OrigFileId.
     */
    @JsonProperty("OrigFileId")
    private long origFileid = 0;

    public ReportRunInputData() {
    }

    /**
     * ClientHostName is optional. A value that TextHelper treats as a valid IP is replaced with an
     * empty string, so only real host names are kept. ClientIP, Mingle and CronJobMode must be
     * present, since JsonNode.get returns null for a missing key.
     */
    public ReportRunInputData(JsonNode dataObject) {
        String hostName = "";
        if (dataObject.hasNonNull("ClientHostName")) {
            hostName = dataObject.get("ClientHostName").asText();
            if (TextHelper.validIP(hostName))
                hostName = "";
        }

        this.setClienthostname(hostName);
        this.setClientip(dataObject.get("ClientIP").asText());
        this.setMingle(dataObject.get("Mingle").asBoolean());
        this.setCronmode(dataObject.get("CronJobMode").asBoolean());
    }

    public String getClienthostname() {
        return clienthostname;
    }

    public void setClienthostname(String clienthostname) {
        this.clienthostname = clienthostname;
    }

    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public boolean isMingle() {
        return isMingle;
    }

    public void setMingle(boolean isMingle) {
        this.isMingle = isMingle;
    }

    public boolean isCronmode() {
        return cronmode;
    }

    public void setCronmode(boolean cronmode) {
        this.cronmode = cronmode;
    }

    public long getOrigFileid() {
        return origFileid;
    }

    public void setOrigFileid(long origFileid) {
        this.origFileid = origFileid;
    }

    /**
     * On a serialisation error the stack trace is printed and an empty string is returned.
     */
    @Override
    public String toString() {
        try {
            ObjectMapper mapper = Json.mapper();
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "";
        }
    }
}

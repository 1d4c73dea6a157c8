/*
 * Holds report settings that map to and from JSON: the chosen languages, a langId, the last mode
 * and comp values, the original encoding and a list of report templates. isTemplateNameAvailable
 * checks a new template name against that list. equals and hashCode compare all six fields by
 * value, and canEqual keeps subclasses from comparing equal to a plain ReportData unless they
 * allow it.
 */
package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportData extends JsonMappedObject<ReportData> {


    private List<String> languages = new ArrayList<>();

    private String langId = "";

    /**
     * Starts as "b2win" until a value is set or read from JSON.
     */
    private String lastMode = "b2win";

    private String lastComp = "";


    /**
     * The original report encoding.
     */
    private String encodingOrig = null;


    private List<ReportTemplate> templates;

    {
        templates = new ArrayList<>();
    }

    /**
     * Names are compared without regard to case, so "Sales" is taken when "sales" exists. A null
     * newName never matches and so counts as available.
     */
    public boolean isTemplateNameAvailable(String newName) {
        for (ReportTemplate repTemp : this.getTemplates()) {
            if (repTemp.getName().equalsIgnoreCase(newName))
                return false;
        }

        return true;
    }


    public List<String> getLanguages() {
        return this.languages;
    }

    public String getLangId() {
        return this.langId;
    }

    public String getLastMode() {
        return this.lastMode;
    }

    public String getLastComp() {
        return this.lastComp;
    }

    public String getEncodingOrig() {
        return this.encodingOrig;
    }

    public List<ReportTemplate> getTemplates() {
        return this.templates;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public void setLastMode(String lastMode) {
        this.lastMode = lastMode;
    }

    public void setLastComp(String lastComp) {
        this.lastComp = lastComp;
    }

    public void setEncodingOrig(String encodingOrig) {
        this.encodingOrig = encodingOrig;
    }

    public void setTemplates(List<ReportTemplate> templates) {
        this.templates = templates;
    }

    public String toString() {
        return "ReportData(languages=" + this.getLanguages() + ", langId=" + this.getLangId() + ", lastMode=" + this.getLastMode() + ", lastComp=" + this.getLastComp() + ", encodingOrig=" + this.getEncodingOrig() + ", templates=" + this.getTemplates() + ")";
    }

    /**
     * Two instances are equal when each field matches by equals, with null equal only to null.
     * Lists must hold equal items in the same order.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportData)) return false;
        final ReportData other = (ReportData) o;
        // The other object's canEqual must also accept this one, so a subclass that narrows
        // canEqual is never equal to a plain ReportData.
        if (!other.canEqual(this)) return false;
        final Object this$languages = this.getLanguages();
        final Object other$languages = other.getLanguages();
        if (this$languages == null ? other$languages != null : !this$languages.equals(other$languages)) return false;
        final Object this$langId = this.getLangId();
        final Object other$langId = other.getLangId();
        if (this$langId == null ? other$langId != null : !this$langId.equals(other$langId)) return false;
        final Object this$lastMode = this.getLastMode();
        final Object other$lastMode = other.getLastMode();
        if (this$lastMode == null ? other$lastMode != null : !this$lastMode.equals(other$lastMode)) return false;
        final Object this$lastComp = this.getLastComp();
        final Object other$lastComp = other.getLastComp();
        if (this$lastComp == null ? other$lastComp != null : !this$lastComp.equals(other$lastComp)) return false;
        final Object this$encodingOrig = this.getEncodingOrig();
        final Object other$encodingOrig = other.getEncodingOrig();
        if (this$encodingOrig == null ? other$encodingOrig != null : !this$encodingOrig.equals(other$encodingOrig))
            return false;
        final Object this$templates = this.getTemplates();
        final Object other$templates = other.getTemplates();
        if (this$templates == null ? other$templates != null : !this$templates.equals(other$templates)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ReportData;
    }

    /**
     * Folds the fields in the same order as equals. Each step multiplies by 59 and adds the
     * field's hash, or 43 for null, so equal objects always share a hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $languages = this.getLanguages();
        result = result * PRIME + ($languages == null ? 43 : $languages.hashCode());
        final Object $langId = this.getLangId();
        result = result * PRIME + ($langId == null ? 43 : $langId.hashCode());
        final Object $lastMode = this.getLastMode();
        result = result * PRIME + ($lastMode == null ? 43 : $lastMode.hashCode());
        final Object $lastComp = this.getLastComp();
        result = result * PRIME + ($lastComp == null ? 43 : $lastComp.hashCode());
        final Object $encodingOrig = this.getEncodingOrig();
        result = result * PRIME + ($encodingOrig == null ? 43 : $encodingOrig.hashCode());
        final Object $templates = this.getTemplates();
        result = result * PRIME + ($templates == null ? 43 : $templates.hashCode());
        return result;
    }
}

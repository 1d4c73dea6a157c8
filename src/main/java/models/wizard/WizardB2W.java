package models.wizard;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;
import com.draradex.wizard.models.configuration.ReportLayout;
import com.draradex.wizard.models.tabular.TabularSettings;
import com.draradex.wizard.models.tabular.b2wColumn;
import com.draradex.wizard.models.xml.XMLSettings;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.reports.configs.items.Design;

/**
 * The layout a wizard input is designed into: type "pdf", "excel" or "xml", with the text layout,
 * the table settings and the XML mapping. exportJson writes it for conv.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "wizard_b2w")
@Getter
@Setter
public class WizardB2W extends Model {

    @Id
    @Column(name = "b2wid")
    private long id;

    @Column(name = "type", length = 8)
    private String type;

    @DbJsonB
    @Column(name = "replayout")
    private ReportLayout repLayout;

    @DbJsonB
    @Column(name = "tabsettings")
    private TabularSettings tabSettings;

    @DbJsonB
    @Column(name = "xmlsettings")
    private XMLSettings xmlSettings;

    @JsonIgnore
    @Version
    private long version;

    @JsonIgnore
    @WhenModified
    private Timestamp updated;

    @JsonIgnore
    @WhenCreated
    private Timestamp created;

    public WizardB2W() {
    }

    public WizardB2W(int headFrom, int headTo, int maxLineWidth, boolean equalHeadPos) {
        this.setRepLayout(new ReportLayout(headFrom, headTo, maxLineWidth, equalHeadPos));
        this.setTabSettings(new TabularSettings());
    }

    @JsonIgnore
    public boolean isDesigned() {
        return "pdf".equals(this.getType());
    }

    @JsonIgnore
    public boolean isXMLDesigned() {
        return "xml".equals(this.getType());
    }

    /**
     * Every column but the extra ones is kept, so conv writes all of them; the extra columns are
     * added after conv by the table step.
     */
    public void changeColumnsForExcelStep() {
        if (this.getTabSettings() == null) {
            return;
        }
        for (b2wColumn column : this.getTabSettings().getColumns()) {
            if (!column.isExtra()) {
                column.setAction("Keep");
            }
        }
    }

    /**
     * Deletes this layout when no design and no other wizard input uses it; the input that still
     * points at it is unlinked first.
     */
    public void deleteIfNotUsed() {
        if (Design.has_using_b2w(this.getId())
                || DB.find(WizardInput.class).where().eq("b2w", this).findCount() > 1) {
            return;
        }
        DB.update(WizardInput.class).setNull("b2w").where().eq("b2w", this).update();
        this.delete();
    }

    /**
     * Writes this layout as JSON to filePath in the given encoding (the platform's when empty).
     */
    public void exportJson(String filePath, String encoding, org.slf4j.Logger logger) throws IOException {
        String jsonStr = JsonMappedObject.getMapper().writeValueAsString(this);
        Charset charset = (encoding == null || encoding.isEmpty()) ? Charset.defaultCharset() : Charset.forName(encoding);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), charset)) {
            writer.write(jsonStr);
        }
        if (logger != null) {
            logger.info("Exported b2w #" + this.getId() + " to file: " + filePath + " (Encoding: " + encoding + ")");
        }
    }
}

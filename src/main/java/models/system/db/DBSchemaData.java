/*
 * Holds the sync state of one database schema: syncing, failure and synced-data flags, table and
 * field counts, a completed count, the last message and the companies found. Lombok generates the
 * accessors and an equals/hashCode that includes the superclass fields.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
@JsonSchemaTitle("DBSchemaData")
@JsonSchemaDescription("DBSchemaData Object")
public class DBSchemaData extends JsonMappedObject<DBSchemaData> implements Serializable {

    private boolean syncing = false;
    private boolean syncFailed = false;
    private boolean hasSyncedData = false;
    private String useSchemaName;
    private int totalSyncTables = 0; // All Sync Tables
    private int totalSyncFields = 0; // All sync Fields
    private int completed = 0;
    private String lastMessage;
    @Deprecated
    private boolean missing;
    private List<DBSchemaDataCompany> companies = new ArrayList<>();

    /**
     * Sets the same syncing field that the Lombok setter writes.
     */
    public void setSyncingFromParent(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Scans the companies in order and returns the first whose code equals companyCode. It returns
     * null when none matches or companyCode is null, and each company checked before a match must
     * have a non-null code.
     */
    public DBSchemaDataCompany getCompanyByCode(String companyCode) {
        for (DBSchemaDataCompany dbSchemaDataCompany : getCompanies()) {
            if (dbSchemaDataCompany.getCode().equals(companyCode)) {
                return dbSchemaDataCompany;
            }
        }
        return null;
    }

}

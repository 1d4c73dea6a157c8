/*
 * Holds one column's metadata (size, decimals, type name, nullability, auto-increment, default and
 * index type) and reports to Ebean through ModifyAwareType whether it has been changed.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync;

import io.ebean.ModifyAwareType;

import java.io.Serializable;

import lombok.Data;

import models.system.db.tbldata.DBSchemaTableIndexType;

import org.jetbrains.annotations.NotNull;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DBSchemaTableFieldData implements ModifyAwareType, Serializable {

    /**
     * The flag is transient and JSON-ignored, so it is neither serialized nor part of the Lombok
     * hashCode that updateFrom compares.
     */
    @JsonIgnore
    private transient boolean markedDirty;

    private int size;
    private int decimalDigits;
    private String typeName = "";
    private String nullable = "";
    private String autoIncrement = "";
    private String columnDef = "";
    private DBSchemaTableIndexType indexType;

    /**
     * Compares hashCode before and after copying the column data and sets the dirty flag only if
     * the hash differs. For example, size going from 10 to 20 sets the flag, while identical
     * values leave it as it was. This method never clears the flag; only setMarkedDirty(false)
     * does.
     */
    public void updateFrom(@NotNull DatabaseTablesSync.TableColumnData dataObject, DBSchemaTableIndexType indexType) {
        int previousHash = this.hashCode();
        this.size = dataObject.getColumnSize();
        this.decimalDigits = dataObject.getDecimalDigits();
        this.typeName = dataObject.getTypeName();
        this.nullable = dataObject.getNullable();
        this.autoIncrement = dataObject.getAutoIncrement();
        this.columnDef = dataObject.getColumnDef();
        this.indexType = indexType;

        if (this.hashCode() != previousHash) {
            this.markedDirty = true;
        }
    }


    @JsonIgnore
    public boolean isMarkedDirty() {
        return markedDirty;
    }

    public void setMarkedDirty(boolean markedDirty) {
        this.markedDirty = markedDirty;
    }

}

/*
 * Holds a table's index and foreign-key descriptions as one JSON-mapped value that Ebean can store
 * in a single column. Replacing either collection through its setter raises a dirty flag, which
 * Ebean's modify-aware handling reads through isMarkedDirty.
 */
package models.system.db.tbldata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import io.ebean.ModifyAwareType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Unknown JSON properties are skipped on read, so extra fields in stored data do not fail
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBSchemaTableData")
@JsonSchemaDescription("DBSchemaTableData Object")
public class DBSchemaTableData extends JsonMappedObject<DBSchemaTableData>
        implements ModifyAwareType, Serializable {

    /**
     * Transient and JSON-ignored, so the flag is kept out of both Java and JSON serialization, and
     * a reloaded value starts clean.
     */
    @JsonIgnore
    private transient boolean markedDirty;

    private Collection<DBSchemaTableIndex> indexes = new ArrayList<>();

    private Collection<DBSchemaTableForeignKey> foreignKeys = new ArrayList<>();

    @JsonIgnore
    public boolean isMarkedDirty() {
        return markedDirty;
    }

    public void setMarkedDirty(boolean markedDirty) {
        this.markedDirty = markedDirty;
    }

    public void setIndexes(Collection<DBSchemaTableIndex> indexes) {
        this.indexes = indexes;
        markedDirty = true;
    }

    public void setForeignKeys(Collection<DBSchemaTableForeignKey> foreignKeys) {
        this.foreignKeys = foreignKeys;
        markedDirty = true;
    }

    /**
     * Returns the live collection: edits made through it leave markedDirty unchanged, unlike
     * setIndexes.
     */
    public Collection<DBSchemaTableIndex> getIndexes() {
        return indexes;
    }

    public Collection<DBSchemaTableForeignKey> getForeignKeys() {
        return foreignKeys;
    }
}

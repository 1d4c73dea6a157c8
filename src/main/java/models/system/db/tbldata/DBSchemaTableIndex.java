/*
 * Describes one index of a table as a JSON-mapped value nested in DBSchemaTableData: its name, its
 * type and a list of column entries.
 */
package models.system.db.tbldata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBSchemaTableIndex")
@JsonSchemaDescription("DBSchemaTableIndex Object")
public class DBSchemaTableIndex extends JsonMappedObject<DBSchemaTableIndex>
        implements Serializable {

    private String name;

    /**
     * Starts empty rather than null, so getColumns on a new index can be iterated; setColumns can
     * still replace it with any list, null included.
     */
    private List<DBSchemaTableIndexColumn> columns = new ArrayList<>();

    /**
     * Left null until set; no default such as NONE is assigned.
     */
    private DBSchemaTableIndexType type;

    public DBSchemaTableIndex() {
    }


    /**
     * Name-only constructor; columns start empty and type stays null.
     */
    public DBSchemaTableIndex(String name) {
        setName(name);
    }

    public String getName() {
        return name;
    }

    public List<DBSchemaTableIndexColumn> getColumns() {
        return columns;
    }

    public DBSchemaTableIndexType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColumns(List<DBSchemaTableIndexColumn> columns) {
        this.columns = columns;
    }

    public void setType(DBSchemaTableIndexType type) {
        this.type = type;
    }
}

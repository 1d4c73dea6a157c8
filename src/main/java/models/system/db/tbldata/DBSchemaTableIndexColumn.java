/*
 * Describes one column inside an index: the column name, its sort direction and its place in the
 * index.
 */
package models.system.db.tbldata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBSchemaTableIndexColumn")
@JsonSchemaDescription("DBSchemaTableIndexColumn Object")
public class DBSchemaTableIndexColumn extends JsonMappedObject<DBSchemaTableIndexColumn>
        implements Serializable {

    private String name;
    /**
     * Null until set, because no default direction is assigned.
     */
    private DBSchemaTableIndexColumnOrder order;
    /**
     * Defaults to 0 when not set; nothing here checks that positions within one index are unique
     * or contiguous.
     */
    private int position;

    public DBSchemaTableIndexColumn() {
    }

    /**
     * Only the name is filled in; order stays null and position stays 0.
     */
    public DBSchemaTableIndexColumn(String name) {
        setName(name);
    }

    public String getName() {
        return name;
    }

    public DBSchemaTableIndexColumnOrder getOrder() {
        return order;
    }

    public int getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(DBSchemaTableIndexColumnOrder order) {
        this.order = order;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

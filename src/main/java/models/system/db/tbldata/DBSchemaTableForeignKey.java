package models.system.db.tbldata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One foreign key of a table: its column and the referenced table and column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBSchemaTableForeignKey")
@JsonSchemaDescription("DBSchemaTableForeignKey Object")
@Getter
@Setter
public class DBSchemaTableForeignKey extends JsonMappedObject<DBSchemaTableForeignKey>
        implements Serializable {

    private String name;
    private String column;
    private String refTable;
    private String refColumn;
    /**
     * The name of the referenced primary key (PK_NAME).
     */
    private String type;

    public DBSchemaTableForeignKey() {
    }

    public DBSchemaTableForeignKey(String name) {
        setName(name);
    }
}

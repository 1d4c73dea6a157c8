/*
 * Holds the JSON-mapped extra settings of one table metadata row: a list of ZoomToField entries
 * and a returnField name. The constructor starts the list empty, so new instances never hold a
 * null list.
 */
package models.system.db.dd;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.JsonMappedObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSchemaTitle("DBSchemaTableMetaDataProps")
@JsonSchemaDescription("DBSchemaTableMetaDataProps Object")
@Getter
@Setter
public class DBSchemaTableMetaDataProps extends JsonMappedObject<DBSchemaTableMetaDataProps>
{
    private List<ZoomToField> zoomToFields;
    private String returnField;

    public DBSchemaTableMetaDataProps()
    {
        this.setZoomToFields(new ArrayList<>());
    }
}

package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

import lombok.Getter;
import lombok.Setter;

/**
 * The query that gives a variable its value, and the id of the DBConnection it runs on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class VariableData extends JsonMappedObject<VariableData> {
    private String query = "";
    private int dbId;
}

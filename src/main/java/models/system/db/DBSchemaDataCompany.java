package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One ERP company found in a schema, with the state of its last sync.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
public class DBSchemaDataCompany implements Serializable {
    private String code;
    private String description;
    private boolean synced = false;
    private String lastMessage;

    public DBSchemaDataCompany(String code, String description) {
        this.code = code;
        this.description = description;
    }
}

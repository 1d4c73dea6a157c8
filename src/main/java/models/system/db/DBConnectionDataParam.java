package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;

/**
 * One extra JDBC property of a connection, passed to the driver as key=value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DBConnectionDataParam implements Serializable {
    private String key;
    private String value;
}

/*
 * Kind of index; Ebean persists each constant as the single-letter code returned by getValue
 * rather than as the constant name.
 */
package models.system.db.tbldata;

import io.ebean.annotation.DbEnumValue;

import java.io.Serializable;

public enum DBSchemaTableIndexType implements Serializable {

    NONE("N"),
    INDEX("I"),
    UNIQUE("U"),
    PRIMARY("P");

    final String dbValue;

    DBSchemaTableIndexType(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }

}

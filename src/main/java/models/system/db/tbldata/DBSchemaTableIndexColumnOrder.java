/*
 * Sort direction of an index column; Ebean stores each constant as its one-letter code from
 * getValue, A or D.
 */
package models.system.db.tbldata;

import io.ebean.annotation.DbEnumValue;

public enum DBSchemaTableIndexColumnOrder {

    ASC("A"),
    DESC("D");

    final String dbValue;

    DBSchemaTableIndexColumnOrder(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }

}

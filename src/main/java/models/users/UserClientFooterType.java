/*
 * Footer types, stored in the database by their lowercase string instead of ordinal.
 */
package models.users;

import io.ebean.annotation.DbEnumValue;

public enum UserClientFooterType {
    Suite("suite"),
    OUTLOOK("outlook");

    final String dbValue;

    UserClientFooterType(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }

}

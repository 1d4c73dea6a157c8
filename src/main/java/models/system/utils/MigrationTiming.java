/*
 * Two-valued timing tag, PRE or POST; Ebean stores getValue, and getShortId gives a separate
 * identifier that is the same lowercase text for both constants.
 */
package models.system.utils;

import io.ebean.annotation.DbEnumValue;

public enum MigrationTiming {

    PRE("pre", "pre"),
    POST("post", "post");

    final String dbValue;
    final String shortId;

    MigrationTiming(String dbValue, String shortId) {
        this.dbValue = dbValue;
        this.shortId = shortId;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }

    public String getShortId() {
        return shortId;
    }

}

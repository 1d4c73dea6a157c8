/*
 * Lifecycle states of an approval document; Ebean stores each constant as the short string
 * returned by getValue instead of its name.
 */
package models.approval;

import io.ebean.annotation.DbEnumValue;

public enum ApprovalStatus {

    STATUS_TO_BE_SIGNED("tobesign"),
    STATUS_APPROVED("approved"),
    STATUS_VOID("void"),
    STATUS_RELEASED("released"),
    STATUS_RELEASED_WITH_ERRORS("relwerr"),
    STATUS_DENIED("denied");

    final String dbValue;

    private ApprovalStatus(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }
}

package com.draradex.core.defines.db;

import io.ebean.annotation.DbEnumValue;

public enum ReportMode {
    REPORT("report");

    final String dbValue;

    ReportMode(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }
}

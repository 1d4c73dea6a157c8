package com.draradex.core.defines;

import io.ebean.annotation.DbEnumValue;

/**
 * What a stored file is for. JSON carries the constant name; the files.label column stores the
 * value (raw SQL filters on 'ReportRun').
 */
public enum StoredFileLabel {
    EMPTY("Empty"),
    ACOPY("ACopy"),
    REPORTRUN("ReportRun"),
    REPORTFILE("ReportFile"),
    BACKGROUND("Background"),
    PROFILEIMAGE("ProfileImage"),
    MACRO("Macro"),
    WIZINPUT("WizInput"),
    LOGOHEADER("LogoHeader"),
    LOGOFOOTER("LogoFooter"),
    EXCELTEMPLATE("ExcelTemplate"),
    CLIENTLOG("ClientLog");

    final String dbValue;

    StoredFileLabel(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue(length = 32)
    public String getValue() {
        return dbValue;
    }
}

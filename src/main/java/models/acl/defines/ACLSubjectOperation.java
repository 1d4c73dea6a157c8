/*
 * Lists the actions a permission can name, each paired with the short string that
 * ACLSubject.getValue places after the dot and that Ebean stores through @DbEnumValue.
 */
package models.acl.defines;

import io.ebean.annotation.DbEnumValue;

public enum ACLSubjectOperation {
    READ("read"),
    MODERATE("mod"),
    SYNC("sync"),
    EXECUTE("exec"),
    EXPORT("export"),
    IMPORT("import"),
    RELEASE("release"),
    TABLES("tables"), //Database Connection Tables Operations

    MENU_MOD("menumod"),
    //B2Data's
    B2DATA_REPORTS_ACCESS("b2data_reports_access"),
    B2DATA_IMPORT("b2data_import"),
    B2DATA_MENU_MOD("b2data_menumod"),
    B2DATA_DEV("b2data_dev"),

    APPLICATIONS("applications"),
    SMARTENGINE("smartengine"),
    ANALYTICS_VIEW("analyticsview"),

    APPROVAL_VIEW("app_view"),
    APPROVAL_SETTINGS("app_settings"),
    APPROVAL_VOID("app_void"),
    APPROVAL_HISTORY("app_history"),

    USER_SETTINGS("user_settings"),
    USER_DEFAULTS("user_defaults"),

    CHANGE_PERMISSIONS("chgperm"),

    DEPLOY("deploy"),

    /**
     * These stay so that the deprecated ACLSubject constants built on them can still produce their
     * stored values.
     */
    @Deprecated
    ENV_TEST("envtest"),
    @Deprecated
    ENV_DEV("envdev"),
    @Deprecated
    ENV_PROD("envprod"),

    @Deprecated
    B2REPORT_ACCESS("b2rep_access");

    /**
     * Each constant here has a distinct string; a repeat would make two operations store the same
     * text.
     */
    final String dbValue;

    ACLSubjectOperation(String dbValue) {
        this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }
}

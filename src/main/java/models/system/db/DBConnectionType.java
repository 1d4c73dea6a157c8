/*
 * Lists the database families a connection can target, each with a lowercase string that Ebean
 * stores in place of the constant.
 */
package models.system.db;

import io.ebean.annotation.DbEnumValue;

import org.jetbrains.annotations.NotNull;

public enum DBConnectionType {

    ORACLE("oracle"),
    PostgreSQL("PostgreSQL"),
    MSSQL("mssql"),
    MYSQL("mysql"),
    INFORMIX("informix"),
    MariaDB("MariaDB"),
    Infor("Infor"),
    HANA("Hana"),
    SQLite("SQLite"),
    SNOWFLAKE("Snowflake"),
    Other("Other"),
    DATABRICKS("Databricks");

    final String dbValue;

    DBConnectionType(@NotNull String dbValue) {
        // The value is lowercased here, so HANA stores "hana" and PostgreSQL stores "postgresql",
        // whatever case the literal used.
        this.dbValue = dbValue.toLowerCase();
    }

    @DbEnumValue
    public String getValue() {
        return dbValue;
    }

}

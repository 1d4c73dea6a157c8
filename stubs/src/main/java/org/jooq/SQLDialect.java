// Stand-in for jOOQ's org.jooq.SQLDialect (the constants of its commercial editions are not served
// by any registry). The program uses jOOQ for this enum alone: it records which SQL dialect an
// outside database speaks; no query is built from it.
package org.jooq;

public enum SQLDialect {
    DEFAULT,
    H2,
    SQLITE,
    MARIADB,
    POSTGRES,
    MYSQL, MYSQL_5_6, MYSQL_5_7, MYSQL_8_0, MYSQL_8_0_19, MYSQL_8_0_20, MYSQL_8_0_31,
    ORACLE, ORACLE11G, ORACLE12C, ORACLE18C, ORACLE20C, ORACLE21C,
    SQLSERVER, SQLSERVER2008, SQLSERVER2012, SQLSERVER2014, SQLSERVER2016, SQLSERVER2017, SQLSERVER2022,
    INFORMIX,
    HANA,
    SNOWFLAKE
}

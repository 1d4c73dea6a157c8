/*
 * Catalogs the JDBC drivers the program can connect with, one enum constant per driver. Each
 * constant bundles a stored id, a database family from DBConnectionType, the driver class to load,
 * a connection URL template, an optional jar file name, a label, a hidden flag, a jOOQ dialect and
 * a short validation query. Both static lookups scan values() in declaration order: getById turns
 * a persisted id back into a constant, and getDBDrivers picks the first driver declared for a
 * family. Ebean persists a constant by its id, and Jackson writes it as an object built from its
 * getters.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.annotation.DbEnumValue;

import org.jetbrains.annotations.Nullable;
import org.jooq.SQLDialect;

/**
 * The OBJECT shape makes Jackson serialize a constant as a JSON object of its getter properties
 * (id, db, jdbcDriver and the rest) rather than as its bare name.
 */
@SuppressWarnings("UastIncorrectHttpHeaderInspection")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DBConnectionDriver {

    /**
     * This is the first constant of type MYSQL, so getDBDrivers(MYSQL) returns it rather than
     * MySQL8. Its jar is null, as it is for MySQL8 and H2.
     */
    MySQL(
            "com.mysql.jdbc.Driver",
            DBConnectionType.MYSQL,
            "com.mysql.jdbc.Driver",
            "jdbc:mysql://{host}:{port}/{schema}",
            null,
            "MySQL Driver",
            false,
            SQLDialect.MYSQL,
            "select 1"
    ),

    MySQL8(
            "com.mysql.cj.jdbc.Driver",
            DBConnectionType.MYSQL,
            "com.mysql.cj.jdbc.Driver",
            "jdbc:mysql://{host}:{port}/{schema}",
            null,
            "MySQL 8 Driver",
            false,
            SQLDialect.MYSQL,
            "select 1"
    ),

    /**
     * This is the first ORACLE constant, so getDBDrivers(ORACLE) yields OracleLegacy. Its id is a
     * symbolic name, yet it loads the same driver class as Oracle6 and OracleServer8.
     */
    OracleLegacy(
            "OracleLegacy",
            DBConnectionType.ORACLE,
            "oracle.jdbc.driver.OracleDriver",
            "jdbc:oracle:thin:@{host}:{port}:{schema}",
            "classes12.jar",
            "Oracle Driver for legacy Oracle Servers",
            false,
            SQLDialect.ORACLE,
            "select 1 from dual"
    ),

    /**
     * The id is lowercase "oracle6", and getById compares case-sensitively, so "Oracle6" finds
     * nothing.
     */
    Oracle6(
            "oracle6",
            DBConnectionType.ORACLE,
            "oracle.jdbc.driver.OracleDriver",
            "jdbc:oracle:thin:@{host}:{port}:{schema}",
            "ojdbc6-11.2.0.4.jar",
            "Oracle Driver 11.2.0 for Oracle Server 6",
            false,
            SQLDialect.ORACLE,
            "select 1 from dual"
    ),

    /**
     * Here the id equals the driver class name. OracleLegacy and Oracle6 share that class but keep
     * distinct ids, and getById needs that because it returns the first id match.
     */
    OracleServer8(
            "oracle.jdbc.driver.OracleDriver",
            DBConnectionType.ORACLE,
            "oracle.jdbc.driver.OracleDriver",
            "jdbc:oracle:thin:@{host}:{port}:{schema}",
            "ojdbc8-21.5.0.0.jar",
            "Oracle Driver 21.5 for Oracle Server 8",
            false,
            SQLDialect.ORACLE,
            "select 1 from dual"
    ),

    /**
     * This constant uses the ORACLE11G dialect, while the other ORACLE constants use plain ORACLE.
     */
    OracleServer11(
            "oracle.jdbc.OracleDriver",
            DBConnectionType.ORACLE,
            "oracle.jdbc.OracleDriver",
            "jdbc:oracle:thin:@{host}:{port}:{schema}",
            "ojdbc11-21.5.0.0.jar",
            "Oracle Driver 21.5 for Oracle Server 11",
            false,
            SQLDialect.ORACLE11G,
            "select 1 from dual"
    ),

    /**
     * It is declared before the other MSSQL constants, so getDBDrivers(MSSQL) returns this one.
     */
    MSSQL_JTDS(
            "net.sourceforge.jtds.jdbc.Driver",
            DBConnectionType.MSSQL,
            "net.sourceforge.jtds.jdbc.Driver",
            "jdbc:jtds:sqlserver://{host}:{port};databaseName={schema}",
            "jtds-1.3.1.jar",
            "Microsoft SQL Jtds Driver 1.3.1",
            false,
            SQLDialect.SQLSERVER,
            "select 1"
    ),

    /**
     * The template fixes the instance name to SQLEXPRESS, and MSSQL6, MSSQL8 and MSSQL10 keep that
     * too.
     */
    MSSQL4(
            "MSSQL4",
            DBConnectionType.MSSQL,
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "jdbc:sqlserver://{host}:{port};instance=SQLEXPRESS;databaseName={schema}",
            "sqljdbc4.jar",
            "Microsoft SQL Driver 4",
            false,
            SQLDialect.SQLSERVER,
            "select 1"
    ),

    MSSQL6(
            "MSSQL6",
            DBConnectionType.MSSQL,
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "jdbc:sqlserver://{host}:{port};instance=SQLEXPRESS;databaseName={schema}",
            "mssql-jdbc-6.1.0.jre8.jar",
            "Microsoft SQL Driver 6.1.0",
            false,
            SQLDialect.SQLSERVER,
            "select 1"
    ),

    /**
     * From here on the MSSQL templates add encrypt=true. The id is the driver class name, which
     * MSSQL4, MSSQL6 and MSSQL10 also load under their own ids.
     */
    MSSQL8(
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            DBConnectionType.MSSQL,
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "jdbc:sqlserver://{host}:{port};instance=SQLEXPRESS;databaseName={schema};encrypt=true",
            "mssql-jdbc-8.2.2.jre11.jar",
            "Microsoft SQL Driver 8.2.2",
            false,
            SQLDialect.SQLSERVER,
            "select 1"
    ),

    MSSQL10(
            "MSSQL10",
            DBConnectionType.MSSQL,
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "jdbc:sqlserver://{host}:{port};instance=SQLEXPRESS;databaseName={schema};encrypt=true",
            "mssql-jdbc-10.2.0.jre11.jar",
            "Microsoft SQL Driver 10.2.0",
            false,
            SQLDialect.SQLSERVER,
            "select 1"
    ),

    /**
     * The URL ends with a fixed INFORMIXSERVER value. The validation query reads the systables
     * catalog because this database needs a FROM clause.
     */
    INFORMIX(
            "com.informix.jdbc.IfxDriver",
            DBConnectionType.INFORMIX,
            "com.informix.jdbc.IfxDriver",
            "jdbc:informix-sqli://{host}:{port}/{schema}:INFORMIXSERVER=myserver",
            "jdbc-4.50.7.1.jar",
            "Informix JDBC Driver",
            false,
            SQLDialect.INFORMIX,
            "select 1 from systables"
    ),

    PostgresSQL(
            "PostgresSQL",
            DBConnectionType.PostgreSQL,
            "org.postgresql.Driver",
            "jdbc:postgresql://{host}:{port}/{schema}",
            "postgresql-42.3.3.jar",
            "PostgreSQL Driver",
            false,
            SQLDialect.POSTGRES,
            "select 1"
    ),

    MariaDB(
            "MariaDB",
            DBConnectionType.MariaDB,
            "org.mariadb.jdbc.Driver",
            "jdbc:mariadb://{host}:{port}/{schema}",
            "mariadb-java-client-3.0.4.jar",
            "MariaDB client 3.0.4",
            false,
            SQLDialect.MARIADB,
            "select 1"
    ),

    /**
     * No specific jOOQ dialect applies, so DEFAULT is used, as it is for DATABRICKS.
     */
    InforCompass(
            "InforCompass",
            DBConnectionType.Infor,
            "com.infor.idl.jdbc.Driver",
            "jdbc:infordatalake://{host}:{port}/{schema}",
            "infor-compass-jdbc-2020-09.jar",
            "Infor Compass JDBC Driver",
            false,
            SQLDialect.DEFAULT,
            "select 1"
    ),

    /**
     * This is the only constant of type Other, and it names no jar. Its URL has no host, port or
     * schema tokens and points at a fixed database under the user's home directory.
     */
    H2(
            "H2",
            DBConnectionType.Other,
            "org.h2.Driver",
            "jdbc:h2:~/test",
            null,
            "H2 Database Driver",
            false,
            SQLDialect.H2,
            "select 1"
    ),

    /**
     * The URL names a database file by a path relative to the working directory and has no tokens.
     */
    SQLITE(
            "SQLITE",
            DBConnectionType.SQLite,
            "org.sqlite.JDBC",
            "jdbc:sqlite:data/sample/sample.db",
            "sqlite-jdbc-3.39.2.0.jar",
            "SQLite Database Driver",
            false,
            SQLDialect.SQLITE,
            "select 1"
    ),
    
    /**
     * Parameters follow "/?" and are joined by "&". The validation query selects from the one-row
     * dummy table.
     */
    HANA(
            "HANA",
            DBConnectionType.HANA,
            "com.sap.cloud.db.jdbc.Driver",
            "jdbc:sap://{host}:{port}/?autocommit=false&encrypt=true&databaseName={schema}",
            "ngdbc-2.17.12.jar",
            "SAP HANA Database Driver",
            false,
            SQLDialect.HANA,
            "select 1 from dummy"
    ),

    /**
     * The URL carries an <account> marker instead of the {host}/{port}/{schema} tokens the other
     * templates use.
     */
    SNOWFLAKE(
            "SNOWFLAKE",
            DBConnectionType.SNOWFLAKE,
            "net.snowflake.client.jdbc.SnowflakeDriver",
            "jdbc:snowflake://<account>.snowflakecomputing.com",
            "snowflake-jdbc-3.14.0.jar",
            "Snowflake Database Driver",
            false,
            SQLDialect.SNOWFLAKE,
            "select 1"
    ),
    /**
     * The URL fixes port 443 and carries a {Databricks Access Token} token instead of host, port
     * and schema tokens.
     */
    DATABRICKS(
            "DATABRICKS",
            DBConnectionType.DATABRICKS,
            "com.databricks.jdbc.Driver",
            "jdbc:databricks://<databricks-instance-url>:443/default;transportMode=http?token={Databricks Access Token}",
            "spark-sql_2.12-3.1.2.jar",
            "Databricks Database Driver",
            false,
            SQLDialect.DEFAULT,
            "select 1"
    );    
    
    
    /**
     * Ebean stores this value for the constant through getId. Every id declared here is distinct,
     * and getById relies on that since it returns the first match.
     */
    final String id;
    /**
     * Several constants share one family, and getDBDrivers chooses among them by declaration order
     * alone.
     */
    final DBConnectionType db;
    final String jdbcDriver;
    /**
     * Most constants hold a template with {host}, {port} and {schema} tokens. H2 and SQLITE hold
     * fixed URLs.
     */
    final String jdbcUrl;
    /**
     * This is the driver's jar file name, or null for MySQL, MySQL8 and H2.
     */
    final String jdbcJar;
    final String description;
    /**
     * This is false for every constant declared here.
     */
    final boolean hidden;
    /**
     * The field is deprecated, but every constant still sets it and toString still prints it.
     */
    @Deprecated
    final SQLDialect sqlDialect;
    /**
     * ORACLE constants select from dual, HANA from dummy and INFORMIX from systables, because
     * those need a FROM clause. All the others use a plain "select 1".
     */
    final String validationQuery;


    /**
     * The jdbcUrlTemplate argument is stored unchanged in the jdbcUrl field.
     */
    DBConnectionDriver(String id, DBConnectionType db, String jdbcDriver, String jdbcUrlTemplate, String jdbcJar,
                       String description, boolean hidden, SQLDialect sqlDialect, String validationQuery) {
        this.id = id;
        this.db = db;
        this.jdbcDriver = jdbcDriver;
        this.jdbcUrl = jdbcUrlTemplate;
        this.jdbcJar = jdbcJar;
        this.description = description;
        this.hidden = hidden;
        this.sqlDialect = sqlDialect;
        this.validationQuery = validationQuery;
    }

    /**
     * Returns the first declared constant whose db equals the argument: ORACLE gives OracleLegacy
     * and MSSQL gives MSSQL_JTDS. Every DBConnectionType value has at least one driver, so only a
     * null argument yields null.
     */
    public static @Nullable DBConnectionDriver getDBDrivers(DBConnectionType db) {
        for (DBConnectionDriver driver : DBConnectionDriver.values()) {
            if (driver.getDb().equals(db)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * Does an exact, case-sensitive match on id across values(). An unknown or null id returns
     * null.
     */
    public static @Nullable DBConnectionDriver getById(String id) {
        for (DBConnectionDriver driver : DBConnectionDriver.values()) {
            if (driver.getId().equals(id)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * Makes id the value Ebean writes to and reads from the column mapped to this enum.
     */
    @DbEnumValue
    public String getId() {
        return id;
    }

    public DBConnectionType getDb() {
        return db;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getJdbcJar() {
        return jdbcJar;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Deprecated
    public SQLDialect getSqlDialect() {
        return sqlDialect;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    @Override
    public String toString() {
        // Prints the constant name followed by every field, including the deprecated dialect.
        return "DBConnectionDriver." + name() + "(id=" + this.getId() + ", db=" + this.getDb() + ", jdbcDriver=" + this.getJdbcDriver() + ", jdbcUrl=" + this.getJdbcUrl() + ", jdbcJar=" + this.getJdbcJar() + ", description=" + this.getDescription() + ", hidden=" + this.isHidden() + ", sqlDialect=" + this.getSqlDialect() + ", validationQuery=" + this.getValidationQuery() + ")";
    }
}

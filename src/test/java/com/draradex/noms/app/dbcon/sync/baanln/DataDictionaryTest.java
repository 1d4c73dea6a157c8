package com.draradex.noms.app.dbcon.sync.baanln;

import static org.junit.Assert.assertEquals;

import com.draradex.noms.app.dbcon.sync.DatabaseSyncType;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSyncTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import models.system.InputServerSystemTypes;
import models.system.db.DBConnection;
import models.system.db.DBConnectionType;
import models.system.db.DBSchema;
import models.system.db.DBSchemaTable;
import models.system.db.DBSchemaTableField;
import models.system.db.dd.DBSchemaDomain;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A Baan V schema on Oracle (H2 in Oracle mode) synced with its data dictionary, read by the SQL
 * of conf/ddconfig.json from the dictionary tables made here.
 */
public class DataDictionaryTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void theDictionaryFillsTheFieldDescriptionsAndDomains() throws Exception {
        String url = "jdbc:h2:mem:extdb_baan;MODE=Oracle;DB_CLOSE_DELAY=-1";
        DBConnection db;
        DBSchema schema;
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            st.execute("CREATE TABLE TTCCOM001100 (T$EMNO VARCHAR(9) PRIMARY KEY, T$NAMA VARCHAR(35), T$CWOC VARCHAR(6))");
            st.execute("CREATE TABLE TTCMCS065100 (T$CWOC VARCHAR(6) PRIMARY KEY, T$DSCA VARCHAR(30))");
            st.execute("CREATE TABLE DD_COMPANIES (COMPANY VARCHAR(3), NAME VARCHAR(40))");
            st.execute("INSERT INTO DD_COMPANIES VALUES ('100', 'Main company ')");
            st.execute("CREATE TABLE DD_DOMAINS (PACKAGE VARCHAR(2), DOMAIN_NAME VARCHAR(14), DOMAIN_LENGTH INT,"
                    + " ALIGNMENT VARCHAR(2), CONVERSION VARCHAR(2))");
            st.execute("INSERT INTO DD_DOMAINS VALUES ('tc', 'emno', 9, '03', '03'), ('tc', 'nama', 35, '02', '01'),"
                    + " ('tc', 'cwoc', 6, '02', '03'), ('tc', 'dsca', 30, '02', '01'), ('tc', 'yesno', 1, '02', '01')");
            st.execute("CREATE TABLE DD_ENUMS (PACKAGE VARCHAR(2), DOMAIN_NAME VARCHAR(14), CONSTANT_NAME VARCHAR(20),"
                    + " ENUM_VALUE INT, LANGUAGE VARCHAR(1), DESCRIPTION VARCHAR(40))");
            st.execute("INSERT INTO DD_ENUMS VALUES ('tc', 'yesno', 'yes', 1, '2', 'Yes'), ('tc', 'yesno', 'no', 2, '2', 'No')");
            st.execute("CREATE TABLE DD_TABLES (PACKAGE VARCHAR(2), MODULE VARCHAR(3), TABLE_NO VARCHAR(3),"
                    + " LANGUAGE VARCHAR(1), DESCRIPTION VARCHAR(40))");
            st.execute("INSERT INTO DD_TABLES VALUES ('tc', 'com', '001', '2', 'Employees'), ('tc', 'mcs', '065', '2', 'Work Centers')");
            st.execute("CREATE TABLE DD_FIELDS (PACKAGE VARCHAR(2), MODULE VARCHAR(3), TABLE_NO VARCHAR(3), FIELD_NAME VARCHAR(20),"
                    + " SEQ INT, KIND VARCHAR(1), DOMAIN_PACKAGE VARCHAR(2), DOMAIN_NAME VARCHAR(14), REF_PACKAGE VARCHAR(2),"
                    + " REF_MODULE VARCHAR(3), REF_TABLE_NO VARCHAR(3), REF_FIELD VARCHAR(20), LANGUAGE VARCHAR(1), DESCRIPTION VARCHAR(40))");
            st.execute("INSERT INTO DD_FIELDS VALUES"
                    + " ('tc', 'com', '001', 'emno', 1, 'F', 'tc', 'emno', NULL, NULL, NULL, NULL, '2', 'Employee'),"
                    + " ('tc', 'com', '001', 'nama', 2, 'F', 'tc', 'nama', NULL, NULL, NULL, NULL, '2', 'Name'),"
                    + " ('tc', 'com', '001', 'cwoc', 3, 'F', 'tc', 'cwoc', 'tc', 'mcs', '065', 'cwoc', '2', 'Work Center'),"
                    + " ('tc', 'mcs', '065', 'cwoc', 1, 'F', 'tc', 'cwoc', NULL, NULL, NULL, NULL, '2', 'Work Center'),"
                    + " ('tc', 'mcs', '065', 'dsca', 2, 'F', 'tc', 'dsca', NULL, NULL, NULL, NULL, '2', 'Description')");

            db = DatabaseTablesSyncTest.connection("extdb-baan", DBConnectionType.ORACLE, url);
            schema = new DBSchema(db, "PUBLIC");
            schema.setSystemType(InputServerSystemTypes.BAAN_V);
            schema.save();
            new DatabaseTablesSync(DatabaseTablesSyncTest.loader(), db, schema, DatabaseSyncType.TABLES, null).run();
            DatabaseTablesSync.synCompanies(DatabaseTablesSyncTest.loader(), db, schema);
        }

        assertEquals("Employees", DBSchemaTable.getByName(schema, "TTCCOM001100").getDescription());
        DBSchemaTableField emno = DBSchemaTableField.getTableField(schema, "TTCCOM001", "T$EMNO");
        assertEquals("Employee", emno.getDescription());
        assertEquals("tcemno", emno.getDomain());
        assertEquals(9, emno.getDbDomain().getData().getLength());
        DBSchemaTableField cwoc = DBSchemaTableField.getTableField(schema, "TTCCOM001", "T$CWOC");
        assertEquals("Work Center", cwoc.getDescription());
        assertEquals("TTCMCS065", cwoc.getRelated().getTable());
        assertEquals(1, DBSchemaDomain.getByDomain(schema, "tcyesno").getItemByName("yes").getValue());
        assertEquals("Main company", DBSchema.getById(schema.getId()).getData().getCompanyByCode("100").getDescription());
    }
}

package com.draradex.noms.app.dbcon.sync.m3;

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

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * An M3 schema synced with the descriptions that conf/dd-sync/m3.json reads from the dictionary
 * tables made here.
 */
public class M3DataDictionaryTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void theDictionaryFillsTheTableAndFieldDescriptions() throws Exception {
        String url = "jdbc:h2:mem:extdb_m3;DB_CLOSE_DELAY=-1";
        DBSchema schema;
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            st.execute("CREATE TABLE MITMAS (MMCONO INT, MMITNO VARCHAR(15), MMITDS VARCHAR(30))");
            st.execute("CREATE TABLE M3_TABLES (TABLE_NAME VARCHAR(10), DESCRIPTION VARCHAR(40))");
            st.execute("INSERT INTO M3_TABLES VALUES ('MITMAS', 'Item master')");
            st.execute("CREATE TABLE M3_FIELDS (TABLE_NAME VARCHAR(10), FIELD_NAME VARCHAR(10), DESCRIPTION VARCHAR(40))");
            st.execute("INSERT INTO M3_FIELDS VALUES ('MITMAS', 'MMITNO', 'Item number'), ('MITMAS', 'MMITDS', 'Name')");

            DBConnection db = DatabaseTablesSyncTest.connection("extdb-m3", DBConnectionType.Other, url);
            schema = new DBSchema(db, "PUBLIC");
            schema.setSystemType(InputServerSystemTypes.INFOR_M3);
            schema.save();
            new DatabaseTablesSync(DatabaseTablesSyncTest.loader(), db, schema, DatabaseSyncType.TABLES, null).run();
        }
        assertEquals("Item master", DBSchemaTable.getByName(schema, "MITMAS").getDescription());
        assertEquals("Item number", DBSchemaTableField.getTableField(schema, "MITMAS", "MMITNO").getDescription());
        assertEquals("Name", DBSchemaTableField.getTableField(schema, "MITMAS", "MMITDS").getDescription());
    }
}

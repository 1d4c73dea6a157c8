package com.draradex.noms.app.dbcon.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.EncryptAES;
import com.draradex.noms.app.dbcon.DBConnectionLoader;

import io.ebean.DB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import models.system.db.DBConnection;
import models.system.db.DBConnectionDriver;
import models.system.db.DBConnectionType;
import models.system.db.DBSchema;
import models.system.db.DBSchemaTable;
import models.system.db.DBSchemaTableField;
import models.system.db.tbldata.DBSchemaTableForeignKey;
import models.system.db.tbldata.DBSchemaTableIndex;
import models.system.db.tbldata.DBSchemaTableIndexColumnOrder;
import models.system.db.tbldata.DBSchemaTableIndexType;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Whole sync runs (DatabaseTablesSync) on external H2 databases reached through their URL, with
 * the H2 driver loaded by DriverLoaderDataSource, and on the PostgreSQL database of
 * .ci/postgresql.sh.
 */
public class DatabaseTablesSyncTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    /** The application's pools of external databases. */
    public static DBConnectionLoader loader() {
        return TestDb.app().injector().instanceOf(DBConnectionLoader.class);
    }

    /** A saved connection to the H2 database at this URL, of the given type. */
    public static DBConnection connection(String name, DBConnectionType type, String url) {
        DBConnection db = new DBConnection();
        db.setName(name);
        db.setType(type);
        db.setDriver(DBConnectionDriver.H2);
        db.setUrlEnabled(true);
        db.setUrl(url);
        db.save();
        return db;
    }

    private static DBSchema syncInBackground(DBConnection db, DBSchema schema) throws Exception {
        DatabaseTablesSync.runSyncSchema(loader(), db, schema, null);
        return finished(db, schema);
    }

    private static DBSchema finished(DBConnection db, DBSchema schema) throws Exception {
        long until = System.currentTimeMillis() + 60_000;
        while (DatabaseTablesSync.isRunning(loader(), db, schema) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        return DBSchema.getById(schema.getId());
    }

    private static List<String> fieldNames(DBSchemaTable table) {
        return DB.find(DBSchemaTableField.class).where().eq("table", table).orderBy("field").findList()
                .stream().map(DBSchemaTableField::getField).collect(Collectors.toList());
    }

    @Test
    public void syncsTablesFieldsIndexesAndForeignKeysAndDropsALostColumn() throws Exception {
        String url = "jdbc:h2:mem:extdb_sync;DB_CLOSE_DELAY=-1";
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            st.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
            st.execute("CREATE INDEX IX_CUSTOMER_NAME ON CUSTOMER(NAME DESC)");
            st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER INT, NOTE VARCHAR(80),"
                    + " CONSTRAINT FK_ORDERS_CUSTOMER FOREIGN KEY (CUSTOMER) REFERENCES CUSTOMER(ID))");
            // "_" in a schema name is no wildcard: S_1 and SX1 are two schemas
            st.execute("CREATE SCHEMA S_1");
            st.execute("CREATE SCHEMA SX1");
            DBConnection db = connection("extdb-sync", DBConnectionType.Other, url);

            // The schema list first, then the tables of one schema in the background
            new DatabaseTablesSync(loader(), db, null, DatabaseSyncType.SCHEMAS, null).run();
            DBSchema schema = DBSchema.getByName(db, "PUBLIC");
            assertNotNull(schema);
            assertEquals("S_1", DBSchema.getByName(db, "S_1").getName());
            assertEquals("SX1", DBSchema.getByName(db, "SX1").getName());
            schema = syncInBackground(db, schema);
            assertTrue(schema.getData().getLastMessage(), schema.isSynced());
            assertEquals(100, schema.getData().getCompleted());

            DBSchemaTable customer = DBSchemaTable.getByName(schema, "CUSTOMER");
            assertEquals(List.of("ID", "NAME"), fieldNames(customer));
            DBSchemaTableIndex index = customer.getData().getIndexes().stream()
                    .filter(i -> i.getName().equals("IX_CUSTOMER_NAME")).findFirst().orElseThrow();
            assertEquals(DBSchemaTableIndexType.INDEX, index.getType());
            assertEquals(DBSchemaTableIndexColumnOrder.DESC, index.getColumns().get(0).getOrder());
            assertEquals(DBSchemaTableIndexType.UNIQUE, customer.getTableField("ID").getData().getIndexType());

            DBSchemaTable orders = DBSchemaTable.getByName(schema, "ORDERS");
            assertEquals(List.of("CUSTOMER", "ID", "NOTE"), fieldNames(orders));
            DBSchemaTableForeignKey key = orders.getData().getForeignKeys().iterator().next();
            assertEquals("FK_ORDERS_CUSTOMER", key.getName());
            assertEquals("CUSTOMER.ID", key.getRefTable() + "." + key.getRefColumn());

            st.execute("ALTER TABLE ORDERS DROP COLUMN NOTE");
            syncInBackground(db, schema);
            assertEquals(List.of("CUSTOMER", "ID"), fieldNames(DBSchemaTable.getByName(schema, "ORDERS")));
        }
    }

    @Test
    public void mssqlTablesOutsideDboKeepTheirIndexesAndKeys() throws Exception {
        String url = "jdbc:h2:mem:extdb_mssql;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
        DBSchema schema;
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            st.execute("CREATE SCHEMA sales");
            st.execute("CREATE TABLE sales.customer (id INT PRIMARY KEY)");
            st.execute("CREATE TABLE sales.orders (id INT PRIMARY KEY, customer INT,"
                    + " CONSTRAINT fk_orders_customer FOREIGN KEY (customer) REFERENCES sales.customer(id))");
            DBConnection db = connection("extdb-mssql", DBConnectionType.MSSQL, url);
            schema = new DBSchema(db, "sales");
            schema.save();
            new DatabaseTablesSync(loader(), db, schema, DatabaseSyncType.TABLES, null).run();
        }
        DBSchemaTable orders = DBSchemaTable.getByName(schema, "sales.orders");
        assertEquals(List.of("customer", "id"), fieldNames(orders));
        assertEquals("customer", orders.getData().getForeignKeys().iterator().next().getRefTable());
        assertEquals(DBSchemaTableIndexType.UNIQUE, orders.getTableField("id").getData().getIndexType());
    }

    @Test
    public void postgresqlPrimaryAndUniqueIndexesAreUnique() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/noms_sync";
        Connection ext;
        try {
            ext = DriverManager.getConnection(url, "noms", "Secret-42");
        } catch (SQLException e) {
            ext = null;
        }
        assumeTrue("no PostgreSQL on 127.0.0.1 (see .ci/postgresql.sh)", ext != null);
        // The driver as a user installs it: its jar, of the version the driver entry names, in the applic jdbc folder
        Path jar = Paths.get(FileHelper.getApplicDir(), "jdbc", DBConnectionDriver.PostgresSQL.getJdbcJar());
        Files.createDirectories(jar.getParent());
        Files.copy(Paths.get(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                jar, StandardCopyOption.REPLACE_EXISTING);
        DBSchema schema;
        try (Statement st = ext.createStatement()) {
            st.execute("DROP TABLE IF EXISTS customer");
            st.execute("CREATE TABLE customer (id INT PRIMARY KEY, code VARCHAR(20) UNIQUE, name VARCHAR(40))");
            st.execute("CREATE INDEX ix_customer_name ON customer(name)");
            DBConnection db = connection("extdb-pg", DBConnectionType.PostgreSQL, url);
            db.setDriver(DBConnectionDriver.PostgresSQL);
            db.setUsername("noms");
            db.setPassword(EncryptAES.encrypt("Secret-42"));
            db.save();
            schema = new DBSchema(db, "noms_sync");
            schema.save();
            new DatabaseTablesSync(loader(), db, schema, DatabaseSyncType.TABLES, null).run();
        } finally {
            ext.close();
            Files.delete(jar);
        }
        DBSchemaTable customer = DBSchemaTable.getByName(schema, "customer");
        assertEquals(DBSchemaTableIndexType.UNIQUE, customer.getTableField("id").getData().getIndexType());
        assertEquals(DBSchemaTableIndexType.UNIQUE, customer.getTableField("code").getData().getIndexType());
        assertEquals(DBSchemaTableIndexType.INDEX, customer.getTableField("name").getData().getIndexType());
    }

    @Test
    public void aCancelStopsTheSync() throws Exception {
        String url = "jdbc:h2:mem:extdb_cancel;DB_CLOSE_DELAY=-1";
        int tables = 1000;
        DBSchema schema;
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            for (int i = 0; i < tables; i++) {
                st.execute("CREATE TABLE T" + i + " (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            }
            DBConnection db = connection("extdb-cancel", DBConnectionType.Other, url);
            schema = new DBSchema(db, "PUBLIC");
            schema.save();

            DatabaseTablesSync.runSyncSchema(loader(), db, schema, null);
            // Cancelled once the first batch of tables is stored
            while (DatabaseTablesSync.isRunning(loader(), db, schema)
                    && DB.find(DBSchemaTable.class).where().eq("schema", schema).findCount() == 0) {
                Thread.sleep(5);
            }
            DatabaseTablesSync.tpe.cancelSync(schema.getId());
            schema = finished(db, schema);
        }
        assertEquals("Cancelled sync of schema PUBLIC", schema.getData().getLastMessage());
        assertTrue(schema.getData().isSyncFailed());
        assertFalse(schema.isSyncing());
        int stored = DB.find(DBSchemaTable.class).where().eq("schema", schema).findCount();
        assertTrue(stored + " tables stored", stored < tables);
    }
}

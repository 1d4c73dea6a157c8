package models.system.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.draradex.noms.app.dbcon.sync.DatabaseSyncTableData;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync.TableColumnData;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import io.ebean.DB;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import testsupport.TestDb;

/**
 * The table sync (DatabaseSyncTableData) against the columns of a table in a second H2 database.
 */
public class DBSchemaTableTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    private static int sync(Connection ext, DBSchema schema, DBSchemaTable table) throws Exception {
        // TableColumnData is read from a metadata row by its private constructor, as the sync does
        Constructor<TableColumnData> column = TableColumnData.class.getDeclaredConstructor(ResultSet.class);
        column.setAccessible(true);
        Multimap<String, TableColumnData> columns = ArrayListMultimap.create();
        try (ResultSet rs = ext.getMetaData().getColumns(null, null, "T1", null)) {
            while (rs.next()) {
                columns.put(rs.getString("TABLE_NAME"), column.newInstance(rs));
            }
        }
        return new DatabaseSyncTableData(LoggerFactory.getLogger(DBSchemaTableTest.class), schema, null, table, false)
                .sycTableFields(ext, "T1", columns, false);
    }

    @Test
    public void syncKeepsTheColumnsItMeetsAndDeletesTheRest() throws Exception {
        DBSchema schema = new DBSchema(null, "sync-test");
        schema.save();
        try (Connection ext = DriverManager.getConnection("jdbc:h2:mem:dbschematabletest;DB_CLOSE_DELAY=-1")) {
            ext.createStatement().execute("CREATE TABLE T1 (A INT, B VARCHAR(10))");
            DBSchemaTable table = new DBSchemaTable(schema, "T1");
            table.save();
            assertEquals(2, sync(ext, schema, table));
            assertSame(table.getFields().get(0), table.getTableField("A"));

            ext.createStatement().execute("ALTER TABLE T1 DROP COLUMN B");
            ext.createStatement().execute("ALTER TABLE T1 ADD COLUMN C DATE");
            assertEquals(2, sync(ext, schema, DBSchemaTable.getByName(schema, "T1")));
        }
        List<String> stored = DB.find(DBSchemaTableField.class).where().eq("table.schema", schema)
                .orderBy("field").findList().stream().map(DBSchemaTableField::getField).collect(Collectors.toList());
        assertEquals(List.of("A", "C"), stored);
    }
}

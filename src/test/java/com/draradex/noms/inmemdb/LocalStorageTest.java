package com.draradex.noms.inmemdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

/**
 * The configured local storage (H2 in memory): a table made, widened, filled in a batch, read,
 * exported as CSV and as a .new file, then dropped.
 */
public class LocalStorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Map<String, String> row(String a, String b, String c) {
        Map<String, String> values = new HashMap<>();
        values.put("a", a);
        values.put("b", b);
        values.put("c", c);
        return values;
    }

    @Test
    public void tableRoundTrip() throws Exception {
        SuiteLocalStorage storage = SuiteLocalStorage.instance();
        String table = "LocalStorageTest1";
        storage.dropIfExistDB(table);
        List<InMemoryColumn> columns = new ArrayList<>(List.of(new InMemoryColumn(0, "a", 10), new InMemoryColumn(1, "b", 20)));
        storage.CreateTableWithDataType(table, columns);
        storage.AddColumn(2, new InMemoryColumn(2, "c", 30), table);
        storage.executeBatch(List.of(row("1", "it's", "two\r\nlines"), row("2", null, "z")), table);
        // A row the table cannot take (a value longer than column a's 10 characters) is refused, not silently left out.
        assertThrows(Exception.class, () -> storage.executeBatch(List.of(row("12345678901", "x", "y")), table));

        SuiteResultSet rs = storage.runQuery("select a, b, c from " + table + " order by a");
        assertTrue(rs.next());
        assertEquals("it's", rs.getString("b"));
        assertTrue(rs.next());
        assertEquals(null, rs.getString(2));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());

        File csv = tmp.newFile("t.csv");
        storage.exportDB2CSV(csv.getAbsolutePath(), table);
        assertTrue(Files.readString(csv.toPath(), StandardCharsets.UTF_8).contains("\"1\",\"it's\","));

        File newFile = tmp.newFile("t.new");
        DBOutput out = new DBOutput(new DBOutputMetaData("", "", new Date(), List.of("Code", "Text", "Note"), null),
                LoggerFactory.getLogger(LocalStorageTest.class), 60);
        assertEquals(2, out.exportDB2new(newFile.getAbsolutePath(), table));
        assertEquals(List.of("Code|Text|Note", "1|it's|twolines", "2||z"),
                Files.readAllLines(newFile.toPath(), StandardCharsets.UTF_8));

        storage.dropTable(table);
        assertThrows(Exception.class, () -> storage.runQuery("select * from " + table));
    }
}

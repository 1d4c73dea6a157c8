package com.draradex.core.variables;

import static org.junit.Assert.assertEquals;

import com.draradex.noms.app.dbcon.sync.DatabaseTablesSyncTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import models.reports.Variable;
import models.reports.run.RunItem;
import models.system.db.DBConnection;
import models.system.db.DBConnectionType;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A query variable of a text, run on an external database for a run item.
 */
public class QueryVariableTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void aQueryVariableIsReplacedByWhatItsQueryReturns() throws Exception {
        String url = "jdbc:h2:mem:extdb_vars;DB_CLOSE_DELAY=-1";
        try (Connection ext = DriverManager.getConnection(url); Statement st = ext.createStatement()) {
            st.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
            st.execute("INSERT INTO CUSTOMER VALUES (7, 'Blue Widgets'), (8, 'Red Gadgets'), (9, 'O''Brien Tools')");
            DBConnection db = DatabaseTablesSyncTest.connection("extdb-vars", DBConnectionType.Other, url);
            Variable var = new Variable();
            var.setName("extdb_customer");
            var.getData().setQuery("SELECT NAME FROM CUSTOMER WHERE ID = 7");
            var.getData().setDbId(db.getId());
            var.save();
            Variable byName = new Variable();
            byName.setName("extdb_customer_id");
            byName.getData().setQuery("SELECT ID FROM CUSTOMER WHERE NAME = '<BPARAM_1>'");
            byName.getData().setDbId(db.getId());
            byName.save();

            VariablesHandler handler = new VariablesHandler(DatabaseTablesSyncTest.loader(), new RunItem(), null, null,
                    VariablesHandler.MODE_RUN);
            assertEquals("Dear Blue Widgets,", handler.compileVars("Dear <EXTDB_CUSTOMER>,"));
            // a parameter's value is bound, so a quote in it is a plain character
            assertEquals("No. 9", handler.compileVarsWithParams("No. <EXTDB_CUSTOMER_ID>", List.of("O'Brien Tools")));
        }
    }
}

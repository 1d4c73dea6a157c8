/*
 * Adjusts Ebean's database configuration before the server starts: it loads properties, limits
 * resource lookup to ./conf, sets the slow-query threshold and the model package, and fills in
 * connection details from the application config when none were given. It then connects to check
 * whether the database holds any tables. Schema creation is switched on only when it holds none,
 * so DDL runs on a fresh database and never on one that already has tables. Last, it installs a
 * JSON mapper with Java 8 and java.time support.
 */
package models;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.ebean.config.DatabaseConfig;
import io.ebean.event.ServerConfigStartup;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.ebean.datasource.DataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbeanServerConfigStartup implements ServerConfigStartup {
    private final static Logger log = LoggerFactory.getLogger(EbeanServerConfigStartup.class);

    @Override
    public void onStart(@NotNull DatabaseConfig config) {
        log.trace("Ebean ServerConfigStartup Loading ...");

        // Properties load first so that the explicit setters below override whatever they set.
        config.loadFromProperties();
        config.setResourceDirectory("./conf");
        config.setDisableClasspathSearch(true);

        config.setSlowQueryMillis(750);
        config.getPackages().add("models"); // Add all the models automatically

        // This runs only when neither a ready DataSource nor a URL is configured. hasTables needs
        // one of the two to connect.
        if (config.getDataSource() == null && config.getDataSourceConfig().getUrl() == null) {
            // A program started without Play (e.g. GenLocTestRun) reaches the system DB of
            // conf/application.conf.
            Config db = ConfigFactory.load().getConfig("db.default");
            config.getDataSourceConfig().setDriver(db.getString("driver"));
            config.getDataSourceConfig().setUrl(db.getString("url"));
            config.getDataSourceConfig().setUsername(db.getString("username"));
            config.getDataSourceConfig().setPassword(db.getString("password"));
        }

        // A database without tables is new: Ebean creates the schema once; afterwards it is kept.
        if (!hasTables(config)) {
            log.info("Ebean - new database '{}', creating the schema.", config.getName());
            // Create-only keeps the generated script from dropping anything before it creates
            // tables.
            config.setDdlGenerate(true);
            config.setDdlRun(true);
            config.setDdlCreateOnly(true);
        }

        JsonMapper objectMapper = JsonMapper.builder()
                .addModules(new Jdk8Module(), new JavaTimeModule())
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build();

        config.setObjectMapper(objectMapper);

        log.trace("Ebean ServerConfigStartup completed.");
    }

    private static boolean hasTables(DatabaseConfig config) {
        DataSourceConfig db = config.getDataSourceConfig();
        // Uses the configured DataSource when present, otherwise a direct DriverManager connection
        // from the URL and credentials. Try-with-resources closes both the connection and the
        // result set.
        try (Connection connection = config.getDataSource() != null ? config.getDataSource().getConnection()
                : DriverManager.getConnection(db.getUrl(), db.getUsername(), db.getPassword());
             ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), "%", null)) {
            // A single row is enough to call the database non-empty.
            return tables.next();
        } catch (SQLException e) {
            // A failed connection aborts startup rather than guessing whether to create the
            // schema.
            throw new IllegalStateException("Can't read the tables of the system DB", e);
        }
    }

}

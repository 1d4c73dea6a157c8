package models;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.ebean.config.DatabaseConfig;
import io.ebean.event.ServerConfigStartup;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbeanServerConfigStartup implements ServerConfigStartup {
    private final static Logger log = LoggerFactory.getLogger(EbeanServerConfigStartup.class);

    @Override
    public void onStart(@NotNull DatabaseConfig config) {
        log.trace("Ebean ServerConfigStartup Loading ...");

        config.loadFromProperties();
        config.setResourceDirectory("./conf");
        config.setDisableClasspathSearch(true);

        config.setSlowQueryMillis(750);
        config.getPackages().add("models"); // Add all the models automatically

        // A database without tables is new: Ebean creates the schema once; afterwards it is kept.
        if (!hasTables(config.getDataSource())) {
            log.info("Ebean - new database '{}', creating the schema.", config.getName());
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

    private static boolean hasTables(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection();
             ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), "%", null)) {
            return tables.next();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't read the tables of the system DB", e);
        }
    }

}

package testsupport;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.ebean.DatabaseFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import play.Environment;
import play.db.DBApi;
import play.db.Database;
import play.db.Databases;
import play.db.ebean.DefaultEbeanConfig;

/**
 * Starts the Ebean default database once per JVM on an in-memory H2 in MySQL mode. The database
 * config is made as the program makes it (play-ebean from conf/application.conf, so Ebean runs
 * models.EbeanServerConfigStartup, which creates the schema of the new database). The settings
 * come from conf/application.conf; the data folders go to a new temporary home, while conf and
 * applic stay the checkout's.
 */
public class TestDb {

    public static final String URL =
            "jdbc:h2:mem:noms;MODE=MySQL;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=USER,VALUE,KEY;DB_CLOSE_DELAY=-1";

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        Config config = ConfigFactory.load();
        AppConfig.load(config);
        AppConfig.conf_dir = FileHelper.getConfDir();
        AppConfig.applic_dir = FileHelper.getApplicDir();
        try {
            AppConfig.noms_home = Files.createTempDirectory("noms-test").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        Database database = Databases.createFrom("default", "org.h2.Driver", URL);
        DBApi dbApi = new DBApi() {
            public List<Database> getDatabases() {
                return List.of(database);
            }

            public Database getDatabase(String name) {
                return database;
            }

            public void shutdown() {
                database.shutdown();
            }
        };
        DatabaseFactory.create(new DefaultEbeanConfig.EbeanConfigParser(config, Environment.simple(), dbApi)
                .parse().serverConfigs().get("default"));
        started = true;
    }
}

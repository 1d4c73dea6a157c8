package testsupport;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import play.Application;
import play.Mode;
import play.inject.guice.GuiceApplicationBuilder;
import play.test.Helpers;

/**
 * Starts ONE Play application per JVM, as the server starts (its modules, play-ebean with
 * models.EbeanServerConfigStartup, which creates the schema, and the start-up steps), on an
 * in-memory H2 in MySQL mode. The settings come from conf/application.conf; the data folders go
 * to a new temporary home, while conf and applic stay the checkout's. The application stops when
 * the JVM exits.
 */
public class TestDb {

    public static final String URL =
            "jdbc:h2:mem:noms;MODE=MySQL;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=USER,VALUE,KEY;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE";

    private static Application app;

    public static synchronized void start() {
        if (app != null) {
            return;
        }
        AppConfig.load(ConfigFactory.load());
        String home;
        try {
            home = Files.createTempDirectory("noms-test").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        app = new GuiceApplicationBuilder()
                .in(Mode.TEST)
                .configure(Map.of(
                        "db.default.driver", "org.h2.Driver",
                        "db.default.url", URL,
                        "noms_home", home,
                        "conf_dir", FileHelper.getConfDir(),
                        "applic_dir", FileHelper.getApplicDir()))
                .build();
        Helpers.start(app);
        Application started = app;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> Helpers.stop(started)));
    }

    /** The running application (after start()). */
    public static Application app() {
        start();
        return app;
    }
}

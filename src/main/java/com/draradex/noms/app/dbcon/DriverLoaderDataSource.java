/*
 * Supplies JDBC connections from a driver that is loaded once per DBConnectionDriver and cached in
 * a static map shared by every instance. The constructor resolves the driver through
 * registerDriver, which loads the class either from a jar under the application's jdbc folder or
 * from the class loader passed in, then instantiates it, registers it with DriverManager and
 * caches it. The getConnection methods then call that driver with the stored URL and properties.
 * Log writers and unwrap are not supported, and the login timeout is DriverManager's JVM-wide
 * setting.
 */
package com.draradex.noms.app.dbcon;

import com.draradex.core.helpers.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import models.system.db.DBConnectionDriver;
import models.system.db.DBConnectionType;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public final class DriverLoaderDataSource
        implements
        DataSource {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(DriverLoaderDataSource.class);

    /**
     * Keyed by DBConnectionDriver, so whether a driver is loaded again depends on that class's
     * equals and hashCode.
     */
    public final static HashMap<DBConnectionDriver, Driver> registeredDrivers = new HashMap<>();

    /**
     * Used only for drivers that have no jar file of their own.
     */
    private final ClassLoader classLoader;
    private final DBConnectionType dbType;

    /**
     * The instance from the static cache, shared with every other data source built for an equal
     * DBConnectionDriver.
     */
    private final Driver driver;
    private final String jdbcUrl;
    private final String schema;
    /**
     * Base connection properties; the two-argument getConnection works on a clone, so these stay
     * unchanged.
     */
    private final Properties properties;
    private final Logger logger;

    public DriverLoaderDataSource(ClassLoader classLoader, @NotNull DBConnectionDriver driver,
                                  String jdbcUrl, String schema, Properties properties, Logger logger) throws ExecutionException {

        this.classLoader = classLoader;
        this.dbType = driver.getDb();
        this.properties = properties;
        this.logger = logger;

        // registerDriver throws instead of returning null, so construction fails when the driver
        // cannot be loaded.
        this.driver = registerDriver(logger, driver);

        this.jdbcUrl = jdbcUrl;
        this.schema = schema;

    }

    /**
     * Loads and caches the driver the first time this key is seen, then returns the cached one.
     * Class loading, reflection and URL errors are logged and fall through to the RuntimeException
     * at the end. Any other Throwable, including the FileNotFoundException for a missing jar, is
     * wrapped in an ExecutionException.
     */
    @NotNull
    private Driver registerDriver(Logger logger, @NotNull DBConnectionDriver driver) throws ExecutionException {
        try {
            if (!registeredDrivers.containsKey(driver)) {

                Class<?> classToLoad;

                if (driver.getJdbcJar() != null) {
                    // A jar named driver.jar is looked up as jdbc/driver.jar under
                    // FileHelper.getApplicDir().
                    File jdbcFile = new File(FileHelper.getApplicDir(), "jdbc/" + driver.getJdbcJar());
                    if (!jdbcFile.exists()) {
                        throw new FileNotFoundException("The jdbc driver file " + driver.getJdbcJar() + " is missing, if you have a " +
                                "custom jdbc file copy it to: " + jdbcFile);
                    }

                    logger.info("- Loading driver {}, File {}, class {} ...", driver.getId(), driver.getJdbcJar(), driver.getJdbcDriver());
                    // The parent is this class's loader, so classes the jar lacks resolve from the
                    // application; the loader stays reachable through the cached driver.
                    URLClassLoader child = new URLClassLoader(new URL[]{jdbcFile.toURI().toURL()}, getClass().getClassLoader());
                    // Passing true runs the driver class's static initializer now.
                    classToLoad = Class.forName(driver.getJdbcDriver(), true, child);
                } else {
                    // Use the class loader given to the constructor
                    classToLoad = Class.forName(driver.getJdbcDriver(), true, classLoader);
                }

                Driver _driver = (Driver) classToLoad.getConstructor().newInstance();
                DriverManager.registerDriver(_driver);
                // Caching happens only after instantiation and registration succeed, so a failure
                // caches nothing and the next constructor call tries again.
                registeredDrivers.put(driver, _driver);

            }

            Driver _driver = registeredDrivers.get(driver);
            logger.info("Registered driver class: {}, Description: {}, Version: {}, Minor: {}",
                    driver.getJdbcDriver(),
                    driver.getDescription(),
                    _driver.getMajorVersion(),
                    _driver.getMinorVersion());

            return registeredDrivers.get(driver);

        } catch (ClassNotFoundException ex) {
            logger.error("Unable to load driver class: {}", driver.getJdbcDriver() + ", Class not found!");
        } catch (IllegalAccessException ex) {
            logger.error("Access problem while loading: {}", driver.getJdbcDriver());
        } catch (InstantiationException ex) {
            logger.error("Unable to instantiate driver: {}", driver.getJdbcDriver());
        } catch (InvocationTargetException e) {
            logger.error("Unable to InvocationTargetException driver: {}", driver.getJdbcDriver());
        } catch (NoSuchMethodException e) {
            logger.error("Unable to NoSuchMethodException driver: {}", driver.getJdbcDriver());
        } catch (MalformedURLException e) {
            logger.error("Unable to MalformedURLException driver: {}", driver.getJdbcDriver());
        } catch (Throwable e) {
            logger.error("Throwable error in driver: {}", driver.getJdbcDriver());
            throw new ExecutionException(e);
        }
        // Reached only after one of the logging catch blocks above.
        throw new RuntimeException("Something went wrong while init driver " + driver);
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (logger.isTraceEnabled())  logger.trace("Connecting to {} ...", jdbcUrl);
        Connection connection;
        if (driver != null) {
            // Driver.connect returns null for a URL it does not accept; this variant passes that
            // null on, unlike the two-argument one.
            connection = driver.connect(jdbcUrl, properties);
        } else {
            connection = DriverManager.getConnection(jdbcUrl, properties);
        }
        logger.debug("Connected to {}", jdbcUrl);
        return connection;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Resets DriverManager's JVM-wide login timeout to 5 seconds on every call.
        DriverManager.setLoginTimeout(5);

        // Cloning keeps the credentials out of the shared properties that getConnection() uses.
        Properties cloned = (Properties) properties.clone();

        if (username != null) {
            cloned.put("user", username);
            // "user" is always set, "username" only if the base properties already have it: base
            // {username=a} with username b gives user=b and username=b.
            if (cloned.containsKey("username")) {
                cloned.put("username", username);
            }
        }

        // A null password keeps whatever password the base properties carry.
        if (password != null) {
            cloned.put("password", password);
        }

        Connection connection;
        if (driver != null) {
            connection = driver.connect(jdbcUrl, cloned);
            // Turns the null that connect returns for an unaccepted URL into an exception.
            if (connection == null) {
                throw new RuntimeException("Failed while creating connection from url: " + jdbcUrl + ", using driver : " + driver);
            }
        } else {
            connection = DriverManager.getConnection(jdbcUrl, cloned);
        }
        logger.debug("Connected to {} using username/password", jdbcUrl);
        return connection;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setLoginTimeout(int seconds) {
        // Sets the JVM-wide DriverManager value, not one held by this instance.
        DriverManager.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() {
        return DriverManager.getLoginTimeout();
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return driver.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        // Matches unwrap, which throws for every interface.
        return false;
    }
}

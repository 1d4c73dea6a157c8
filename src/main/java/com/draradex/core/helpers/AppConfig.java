package com.draradex.core.helpers;

import com.draradex.core.defines.LocalStorageType;
import com.typesafe.config.Config;

import io.ebean.DB;
import io.ebean.annotation.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's settings. Each field is filled by {@link #load(Config)} from the key of the same
 * name in conf/application.conf; a missing key keeps the default below.
 */
public class AppConfig {
    private static final Logger log = LoggerFactory.getLogger(AppConfig.class);

    // General
    public static boolean isProd = false;
    public static boolean isDraradexCustomer = false;
    public static volatile boolean shuttingDown = false;
    public static String static_cache_age = "max-age=3600";
    /** Base64 text: jjwt decodes it into the HS512 key. */
    public static String secretKey = randomKey();
    public static String defaultImage = "data:image/gif;base64,R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";
    public static LocalStorageType localStorageType = LocalStorageType.H2;

    // Folders (relative ones are taken from noms_home; "" = the JVM's working directory)
    public static String noms_home = "";
    public static String conf_dir = "conf";
    public static String applic_dir = "stubs/applic";
    public static String data_dir = "data";

    // Logins
    public static int login_expiration = 24;
    public static int login_session_expiration = 60;
    public static int login_retry_mins = 10;
    public static boolean for_testing = false;

    // LDAP
    public static boolean ldap_enabled = false;
    public static boolean ldap_fallback = false;
    public static boolean ldap_autocreate = false;
    public static String ldap_domain = "";
    public static String ldap_url = "";
    public static String ldap_authtype = "simple";
    public static String ldap_query = "";
    public static String ldap_search_filter = "";

    // SMTP used when no smtpHost system setting is saved
    public static String mail_smtp_host = "";
    public static int mail_smtp_port = 25;
    public static String mail_smtp_login = "";
    public static String mail_smtp_password = "";
    public static boolean mail_smtp_auth = false;
    public static boolean mail_smtp_ssl = false;
    public static boolean mail_smtp_starttls_enable = false;
    public static boolean mail_smtp_custom_factory = false;
    public static boolean mail_smtp_debug = false;
    public static int mail_smtp_timeout = 60000;
    public static int mail_smtp_connectiontimeout = 60000;
    public static int mail_smtp_maxretry = 3;

    // Tools
    public static String Bpf2txt_param1 = "";
    public static String Bpf2txt_param2 = "";
    public static String applic_qpdf = "bin/qpdf";

    // Distribution
    public static String gSuite_email = "";
    public static String gSuite_pksfile = "";
    public static String gSuite_appname = "";
    public static String gSuite_api_url = "https://www.googleapis.com/";
    public static String gSuite_token_url = "https://oauth2.googleapis.com/token";
    public static String ion_keyfile = "";
    public static String ion_attributes_user = "";
    public static String signature_tsa = "";
    public static String whatsapp_api_url = "https://graph.facebook.com/v17.0";

    // Currency rates
    public static boolean currency_api_enabled = false;
    public static int currency_update_interval = 60;
    public static String currency_api_url = "";

    public static class BuildInfo {
        public static String version = "4.0.0";
    }

    /**
     * Sets every field whose key is present in c (BuildInfo.version from "BuildInfo.version").
     */
    public static void load(Config c) {
        for (Field field : AppConfig.class.getFields()) {
            String key = field.getName();
            if (!Modifier.isStatic(field.getModifiers()) || !c.hasPath(key)) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(null, c.getBoolean(key));
                } else if (type == int.class) {
                    field.setInt(null, c.getInt(key));
                } else if (type == LocalStorageType.class) {
                    field.set(null, c.getEnum(LocalStorageType.class, key));
                } else {
                    field.set(null, c.getString(key));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Can't set AppConfig." + key, e);
            }
        }
        if (c.hasPath("BuildInfo.version")) {
            BuildInfo.version = c.getString("BuildInfo.version");
        }
        log.info("Settings loaded (home: '{}', prod: {}, local storage: {}).",
                FileHelper.getNOMSHomeDir(), isProd, localStorageType);
    }

    /** The system DB (Ebean's default database) is Oracle. */
    public static boolean isOracle() {
        return systemPlatform() == Platform.ORACLE;
    }

    /** The system DB (Ebean's default database) is SQL Server. */
    public static boolean isMSSQL() {
        return systemPlatform() == Platform.SQLSERVER;
    }

    /** 64 random bytes (512 bits, as HS512 needs) as Base64 text, used when no key is configured. */
    private static String randomKey() {
        byte[] key = new byte[64];
        new SecureRandom().nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private static Platform systemPlatform() {
        return DB.getDefault().pluginApi().databasePlatform().getPlatform().base();
    }
}

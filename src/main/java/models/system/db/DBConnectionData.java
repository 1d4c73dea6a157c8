/*
 * Holds one database connection's settings, its sync state and the server's reported metadata as a
 * serializable bean. Lombok's @Data generates its accessors, equals, hashCode and toString, and
 * every field keeps the default set here until it is assigned.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.jooq.SQLDialect;

/**
 * Unknown JSON properties are skipped when deserializing, so input with extra fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DBConnectionData implements Serializable {
    /**
     * Starts empty rather than null, as do the four function-name lists below.
     */
    private List<DBConnectionDataParam> params = new ArrayList<>();
    private Timestamp lastSync;
    private boolean synced;
    private int fetchSize = 500000;
    /**
     * Counted in seconds, unlike the connection durations below, which are milliseconds.
     */
    private int queryTimeoutSeconds = 120;
    private int queryMaxRows = 10000000;

    /**
     * Stored in milliseconds, so 30 seconds becomes 30000.
     */
    private long connectionTimeout     = TimeUnit.SECONDS.toMillis(30);
    private long connectionValidationTimeout      = TimeUnit.SECONDS.toMillis(5);
    /**
     * Ten minutes converts to 600000 milliseconds.
     */
    private long connectionIdleTimeout        = TimeUnit.MINUTES.toMillis(10);
    private long connectionLeakDetectionThreshold = TimeUnit.SECONDS.toMillis(30);
    private long connectionMaxLifetime          = TimeUnit.MINUTES.toMillis(30);
    private int connectionMaxPoolSize         = 6;
    private int connectionMinIdle             = 0;

    private String serverName;
    private String serverVersion;
    private int majorVersion;
    private int minorVersion;
    private SQLDialect dialect;
    /**
     * Capability flags default to true until set otherwise.
     */
    private boolean supportsLimitResults = true;
    private boolean supportsOffsetResults = true;
    private boolean supportsColumnAliasing = true;
    private boolean supportsOuterJoins = true;
    private boolean supportsFullOuterJoins = true;
    private boolean supportsGroupBy = true;
    private boolean supportsUnion = true;
    private int maxColumnsInGroupBy = 1024;
    private int maxColumnsInSelect = 1024;
    /**
     * Defaults to zero, unlike the two column limits above.
     */
    private int maxCharLiteralLength = 0;
    private List<String> numericFunctions     = new ArrayList<>();
    private List<String> stringFunctions      = new ArrayList<>();
    private List<String> timeDateFunctions    = new ArrayList<>();
    private List<String> systemFunctions      = new ArrayList<>();

}

/*
 * Reads and writes the authentication keys in Play's cookie session: a per-browser UUID, the user
 * id, the login name and a server version stamp. Play sessions are immutable, so each setter
 * returns a new session that the caller must attach to its result. The version stamp comes from
 * the started_time system property, which lets AuthAction detect cookies issued before the current
 * server start.
 */
package com.draradex.noms.app.auth.action;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Http;

@Singleton
public class SessionStorage {
    private static final Logger log = LoggerFactory.getLogger(SessionStorage.class);

    public static final String SESSION_UUID = "uuid";
    public static final String SESSION_USERID = "userid";
    public static final String SESSION_LOGIN = "login";
    public static final String SESSION_VERSION = "ver";

    public static final String FLASH_REDIRECT = "redirect";
    
    /**
     * Must be set before any version check, since isSessionVersionChange parses it as a long and
     * fails when it is absent.
     */
    private static String currentSessionVersion() {
        return System.getProperty("started_time"); 
    }

    /**
     * A session with no stored version reads as 0, so it counts as changed unless the property is
     * also 0; for example, property 1700 against stored 1650 returns true.
     */
    public static boolean isSessionVersionChange(Http.Session session) {
        final long currentSessionVersion = Long.parseLong(currentSessionVersion());
        final long sessionVersion = getSessionVersion(session);
        return currentSessionVersion != sessionVersion;
    }
    
    /**
     * Only a browser without a UUID gets a fresh UUID together with the current version. Existing
     * sessions keep both values, so the version records when the UUID was issued.
     */
    public static Http.Session generateUUIDIfNotExists(Http.Session session) {
        final Optional<String> sessionUUID = session.get(SESSION_UUID);
        if (sessionUUID.isEmpty()) {
            UUID uuid = UUID.randomUUID();
            final String sessionVersion = currentSessionVersion();
            log.info("Generated the session UUID: {}, Version: {} for a new browser.", uuid, sessionVersion);
            return session
                    .adding(SESSION_UUID, uuid.toString())
                    .adding(SESSION_VERSION, sessionVersion);
        }
        return session;
    }

    /**
     * Returns null when the key is absent; a malformed value makes UUID.fromString throw.
     */
    public static UUID getUUID(Http.Session session) {
        final Optional<String> sessionUUID = session.get(SESSION_UUID);
        return sessionUUID.map(UUID::fromString).orElse(null);
    }
    
    private static long getSessionVersion(Http.Session session) {
        final Optional<String> sessionVersion = session.get(SESSION_VERSION);
        return sessionVersion.map(Long::parseLong).orElse(0l);
    }

    /**
     * Both keys are required, so a cookie holding only a user id is not treated as logged in.
     */
    public static boolean hasLoggedInCookies(Http.Session session) {
        final UUID sessionUUID = getUUID(session);
        final boolean hasUserId = hasUserId(session);
        return (sessionUUID != null && hasUserId);
    }

    /**
     * Returns the raw user id text, without parsing it or requiring a UUID.
     */
    public static Optional<String> hasLoggedInCookiesAsync(Http.Session session) {
        return session.get(SESSION_USERID);
    }

    private static boolean hasUserId(Http.Session session) {
        return session.get(SESSION_USERID).isPresent();
    }
    /**
     * A missing id maps to 0, which AuthAction rejects; a non-numeric value throws
     * NumberFormatException.
     */
    public static int getUserId(Http.Session session) {
        final Optional<String> sessionUserId = session.get(SESSION_USERID);
        return sessionUserId.map(Integer::valueOf).orElse(0);
    }

    public static Http.Session setUserId(Http.Session session, int userid) {
        return session.adding(SESSION_USERID, String.valueOf(userid));
    }

    public static Http.Session setLogin(Http.Session session, String login) {
        return session.adding(SESSION_LOGIN, login);
    }

    public static String getLogin(Http.Session session) {
        final Optional<String> sessionLogin = session.get(SESSION_LOGIN);
        return sessionLogin.orElse("");
    }

    /**
     * The login name is left in place; only the user id, UUID and version are dropped.
     */
    public static Http.Session clearSession(Http.Session session) {
        log.debug("Clearing session.");
        return session.removing(SESSION_USERID, SESSION_UUID, SESSION_VERSION);
    }

    private static void printAll(Http.Session session) {
        log.debug("Printing session storage:");
        for(Map.Entry<String, String> value : session.data().entrySet()) { 
            log.debug("- Key: " + value.getKey() + " - " + value.getValue());
        }
        log.debug("Finished printing session storage.");
    }

}

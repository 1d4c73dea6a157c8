/*
 * Keeps an in-memory registry of one login session per user id, plus a registry of session ids
 * that have been ordered killed, both static and shared by every instance. createSession builds a
 * session from the request, makes it the stored session for the user, clears kill entries with a
 * matching user name, updates the user's last IP and login, and records a login activity.
 * isSessionInUse and isValidSession compare the caller's UUID with the stored session's UUID, and
 * isValidSession also refreshes lastActivity. That timestamp drives idle expiry, and expired
 * sessions are dropped by cleanupSessions, getAsList and isSessionInUse.
 */
package com.draradex.noms.app.auth.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.RequestHelper;
import com.draradex.noms.app.auth.UserLogoutException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import play.Logger;
import play.mvc.Http;

/**
 * User session
 */
public class UserSession implements Serializable {

	private static final Logger.ALogger logger = Logger.of(UserSession.class);
	private static final long serialVersionUID = 1L;
	public static final ReentrantLock lock = new ReentrantLock();

	/**
	 * All the sessions
	 * Int = UserID
	 */
	@SuppressWarnings("Guava")
	private final static ConcurrentMap<Integer, UserSession> online = new ConcurrentHashMap<>();

	/**
	 * All the killed sessions
	 * UUID = sessionID, SessionKillUser = who killed it
	 */
	@SuppressWarnings("Guava")
	private final static ConcurrentMap<UUID, SessionKillUser> killed = new ConcurrentHashMap<>();



	/**
	 * Key of this session in the online map, so a user id holds at most one session.
	 */
	private int userid;
	/**
	 * Keeps the session id out of Jackson output, so listing sessions as JSON does not expose it.
	 */
	@JsonIgnore
	private UUID uuid;
	private String ip;
	private String userAgent;
	private Instant started;
	private Instant lastActivity;
	/**
	 * Free-form per-session properties; the static setData writes them into the instance stored
	 * for a user id.
	 */
	private final Map<String, String> data = new HashMap<>();
	/**
	 * Transient, so Java serialization drops it; getAsList reloads it by userid when it is null.
	 */
	private transient User user = null;

	public UserSession() {
	}

	/**
	 * lastActivity is not set here, and expiredSession and lastActivityDisplay dereference it, so
	 * callers must set it before either runs.
	 */
	public UserSession(@NotNull User _user, UUID _uuid, String _ip, String _userAgent) {
		this.setUserid(_user.getId());
		this.setUser(_user);
		this.setUuid(_uuid);
		this.setIp(_ip);
		this.setUserAgent(_userAgent);
		this.setStarted(Instant.now());
	}

	@JsonProperty("started")
	public long startedDisplay() {
		// lastActivity stays null until it is set; createSession always sets it before the session
		// enters the map.
		return this.started.toEpochMilli();
	}

	/**
	 * Serialized as "lastActivity" in epoch milliseconds.
	 */
	@JsonProperty("lastActivity")
	public long lastActivityDisplay() {
		return this.lastActivity.toEpochMilli();
	}

	/**
	 * Returns null when the user id has no stored session.
	 */
	public synchronized static UserSession getOnlineSession(int userid) {
		return UserSession.online.get(userid);
	}

	public static synchronized int size() {
		return UserSession.online.size();
	}

	/**
	 * Cleanup the sessions
	 */
	public synchronized static void cleanupSessions() {
		// ConcurrentHashMap iterators are weakly consistent, so removing entries inside this loop
		// does not throw.
		for(Map.Entry<Integer, UserSession> entry : UserSession.online.entrySet())  {
			if (entry.getValue() != null && entry.getValue().expiredSession())
				removeSession(entry.getKey(), "Found Expired");
		}
		//Remove all Kill commands that expired
		for(Map.Entry<UUID, SessionKillUser> entry : UserSession.killed.entrySet()) {
			SessionKillUser value = entry.getValue();
			// A kill entry stays in force until its own isExpired reports true.
			if (value != null && value.isExpired())  {
				UserSession.killed.remove(entry.getKey());
				logger.info("Removing expired kill command: {}", value);
			}
		}
	}

	/**
	 * Get total session and shutdown
	 */
	public synchronized static void shutdown() {
		// The count is taken before cleanup, so the logged total includes expired sessions;
		// sessions that are not expired stay in the map.
		int totalSessions = UserSession.online.size();
		logger.info("Shutting down sessions ...");
		cleanupSessions();
		logger.info("Shutting down sessions completed. (Total: {})", totalSessions);
	}

	/**
	 * Check If the user has kill command
	 */
	public static void isKilled(User user, UUID sessionId) throws UserLogoutException {
		// Throws only while the kill entry is still live; an expired entry is removed here lazily
		// instead of waiting for cleanupSessions.
		if(UserSession.killed.containsKey(sessionId)) {
			SessionKillUser byWho = UserSession.killed.get(sessionId);
			if (byWho != null) {
				logger.debug("SessionKillUser: {}", byWho);
				if(!byWho.isExpired())
					throw new UserLogoutException(user, "Session killed by User " + byWho.getUserName() + " From IP: " + byWho.getIp());
				else {
					UserSession.killed.remove(sessionId);
					logger.info("Removing expired kill command: {}", byWho);
				}
			}
		}
	}

	/**
	 * Validate User Session
	 * @param user User
	 * @param uuid Current Login Session id
	 * @return True if its a valid login session
	 */
	public synchronized static boolean isValidSession(User user, UUID uuid) throws UserLogoutException {
		// Returns true only for the exact stored UUID, and idle expiry is not checked here. The
		// kill check runs before the refresh, so a killed session throws without getting a newer
		// lastActivity.
		if (UserSession.online.containsKey(user.getId())) {
			UserSession onlineSession = UserSession.online.get(user.getId());
			if (onlineSession.getUuid().equals(uuid)) {
				UserSession.isKilled(user, onlineSession.getUuid());
				onlineSession.updateLastActivityDate();
				return true;
			} else return false;
		} else return false;
	}

	public static List<UserSession> getAsList() {
		List<UserSession> sessionsList = new ArrayList<>();
		Iterator it = UserSession.online.entrySet().iterator();

		while (it.hasNext()) {
			try {
				Map.Entry<Integer, UserSession> pairs = (Map.Entry<Integer, UserSession>)it.next();
				UserSession session = pairs.getValue();
				// Expired sessions are removed as they are met, so the returned list never
				// contains a session that was already expired during this pass.
				if(session.expiredSession()) {
					removeSession(pairs.getKey(), "Expired");
					continue;
				}

				// The User is cached on the stored session object, so later calls skip the lookup.
				if (session.getUser() == null)
					session.setUser(User.getuserbyid(session.getUserid()));
				sessionsList.add(session);
			} catch (ConcurrentModificationException e) {

			}
		}
		return sessionsList;
	}

	public static boolean hasUser(int userid) {
		// Requires a stored session for userid; with none, get returns null and the call throws.
		return UserSession.online.get(userid).getUser() != null;
	}

	public void updateLastActivityDate() {
		setLastActivity(Instant.now());
		// replace writes only when the user id is present, so a session that was already removed
		// is not re-added. When another session is stored under this id, that session is
		// overwritten by this one.
		UserSession.online.replace(this.getUserid(), this);
	}

	private static void updateIPAddress(UserSession session, String ip) {
		session.setIp(ip);
		UserSession.online.replace(session.getUserid(), session);
	}

	public static void setKilled(UserSession session, SessionKillUser killedBy) {
		// putIfAbsent keeps the first killer recorded for a session id until that entry is
		// removed.
		Objects.requireNonNull(UserSession.killed).putIfAbsent(session.getUuid(), killedBy);
		logger.info("Setting session id {} as killed by {}, ", session.getUuid(), killedBy);
	}

	public static void removedKilled(UUID sessionId) {
		if (Objects.requireNonNull(UserSession.killed).containsKey(sessionId)) {
			UserSession.killed.remove(sessionId);
			logger.info("Removing the session id from killed: " + sessionId);
		}
	}

	public static void removedKilledByUserName(String userName) {
		// Removes every kill entry whose recorded user name equals userName, compared
		// case-sensitively.
		for(Map.Entry<UUID, SessionKillUser> entry : UserSession.killed.entrySet()) {
			if (entry.getValue().getUserName().equals(userName)) {
				UserSession.killed.remove(entry.getKey());
				logger.info("Removing the session id from killed for the userName: " + userName,"Entry {}", userName , entry);
			}
		}

		for(SessionKillUser killed : UserSession.killed.values()) {
			if (killed.getUserName().equals(userName)) {
				logger.info("Removing the session id from killed for the userName: " + userName);
			}
		}

	}

	/**
	 * Update the underline user object
	 *
	 * @param userid id
	 * @param user user object
	 */
	public static void setUser(int userid, User user) {
		// Requires a stored session for userid, otherwise the next line throws.
		UserSession session = UserSession.online.get(userid);
		session.setUser(user);
		UserSession.online.replace(userid, session);
	}

	/**
	 * Set user generic data
	 *
	 * @param userid id
	 * @param prop prop name
	 * @param value prop value
	 */
	public static void setData(int userid, String prop, String value) {
		UserSession session = UserSession.online.get(userid);
		session.setData(prop, value);
		UserSession.online.replace(userid, session);
	}

	/**
	 * Remove a specific session
	 * @param userid UserID
	 * @param reason Reason
	 */
	public static void removeSession(int userid, String reason) {
		// These defaults go into the log line when no session exists, so removing an absent id
		// only logs.
		String _uid = "Unknown";
		String _ip = "0.0.0.0";
		String _userName = "Unknown";
		String afterTime = "";
		if (UserSession.online.containsKey(userid)) {
			final UserSession onlineSession = UserSession.online.get(userid);
			_uid = onlineSession.getUuid().toString();
			_ip = onlineSession.getIp();
			_userName = onlineSession.getUser() != null ? onlineSession.getUser().getUsername() : "No user";
			// Time since start, for example 3,725,000 ms becomes "01:02:05".
			long distance = Duration.between(onlineSession.started, Instant.now()).toMillis();
			afterTime = displayTime(distance);
			UserSession.online.remove(userid);
		}

		// size() runs after the removal, so the total excludes this session.
		logger.info("Session " + _uid + ", Address: " + _ip + " ended for: " + _userName + ", Active for: " + afterTime + " (Total: " + size() + ") - " + reason);
	}

	/**
	 * Check User Session
	 * @param user user
	 * @param uuid session id
	 * @return UserSession if in use or Null if not in use
	 */
	@Nullable
	public synchronized static UserSession isSessionInUse(User user, UUID uuid) throws UserLogoutException {
		//Check if it killed
		UserSession.isKilled(user, uuid);

		// Returns the other session holding this user's slot. It returns null when there is none,
		// when the UUID is the caller's own, or when the stored session was expired and just
		// removed.
		if (UserSession.online.containsKey(user.getId())) {
			UserSession onlineSession = UserSession.online.get(user.getId());
			if (onlineSession.expiredSession()) {
				UserSession.removeSession(user.getId(), "Expired");
				return null;
			}
			if (onlineSession.getUuid().equals(uuid))
				return null;
			else
				return onlineSession;
		} else {
			return null;
		}
	}

	/**
	 * Create a new User Session and cleanup old sessions
	 * @param user user
	 * @param _uid session id
	 * @param req request
	 * @param saveObject whether to save the user
	 * @return the new session
	 */
	@NotNull
	public synchronized static UserSession createSession(User user, UUID _uid, Http.Request req, boolean saveObject) {
		final String currentIp = RequestHelper.ipAddress(req);
		final String userAgent = RequestHelper.getHeaderValue(req, "User-Agent");

		UserSession session = new UserSession(user, _uid, currentIp, userAgent);
		session.setLastActivity(Instant.now());
		// If the user already has a session, this does not store the new one. The replace inside
		// updateLastActivityDate below then overwrites the old session, so the new one ends up
		// stored either way.
		UserSession.online.putIfAbsent(user.getId(), session);
		UserSession.removedKilledByUserName(user.getUsername());

		user.setLastip(currentIp);
		user.setLastlogin(new Timestamp(new Date().getTime()));
		try {
			// getLastlogin was set just above, so in practice only saveObject decides whether to
			// save.
			if (saveObject || user.getLastlogin() == null) {
				user.save();
				logger.trace("Updating user: " + user.getUsername() + " last ip/login time.");
			}
		} catch (Exception e) {
			// A failed save is logged and not rethrown, so the session is still returned.
			logger.error("Failed to update the user: {}, Error: {}", user.getUsername(), e.getMessage());
		}
		logger.info("Session " + _uid + ", Address: " + currentIp + " started for: " + user.getUsername() + " (Total: " + size() + ")");
		session.updateLastActivityDate();

		//Logging Activity
		user.addActivity(ActivityAction.USR_LOGIN_SUCCESS, 0L, 0L, new String[]{currentIp, userAgent});
		return session;
	}

	private static String displayTime(long milliSeconds) {
		// For example, 90,061,000 ms gives 90061 s, so 25 h, 1 min and 1 s format as "25:01:01";
		// hours do not wrap at 24.
		long totalSecs = milliSeconds/1000;
		long hours = totalSecs / 3600;
		long minutes = (totalSecs % 3600) / 60;
		long seconds = totalSecs % 60;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	public boolean expiredSession() {
		/**
		 * If the user is idle for more than x minutes
		 */
		Instant current = Instant.now();
		int expirationMinutes = AppConfig.login_session_expiration;
		// Expired only when strictly later than lastActivity plus the configured minutes; with 30
		// minutes and lastActivity 10:00, it is expired after 10:30.
		if (current.isAfter(this.lastActivity.plus(Duration.ofMinutes(expirationMinutes)))) {
			logger.debug("Its an Expire session, CurrentDate: {}, LastActivity: {} (Interval: {} Minutes)", current.toString(), lastActivity, expirationMinutes);
			return true;
		}
		return false;
	}

	public String getData(String prop) {
		return data.get(prop);
	}

	private void setData(String prop, String value) {
		data.put(prop, value);
	}

	public int getUserid() {
		return userid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getIp() {
		return ip;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public Instant getStarted() {
		return started;
	}

	public Instant getLastActivity() {
		return lastActivity;
	}

	/**
	 * Returns the live map, so callers' changes alter the session.
	 */
	public Map<String, String> getData() {
		return data;
	}

	public User getUser() {
		return user;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@JsonIgnore
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setStarted(Instant started) {
		this.started = started;
	}

	public void setLastActivity(Instant lastActivity) {
		this.lastActivity = lastActivity;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "UserSession(userid=" + this.getUserid() + ", uuid=" + this.getUuid() + ", ip=" + this.getIp() + ", userAgent=" + this.getUserAgent() + ", started=" + this.getStarted() + ", lastActivity=" + this.getLastActivity() + ", data=" + this.getData() + ")";
	}
}

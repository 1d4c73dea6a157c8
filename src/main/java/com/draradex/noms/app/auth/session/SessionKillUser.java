package com.draradex.noms.app.auth.session;

import com.draradex.core.helpers.AppConfig;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;

/**
 * A kill command: the session it is stored under was freed by another login of the user. It
 * lasts as long as an idle session does (login_session_expiration minutes).
 */
public class SessionKillUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String ip;
	private final Instant created;

	public SessionKillUser(String userName, String ip) {
		this.userName = userName;
		this.ip = ip;
		this.created = Instant.now();
	}

	public boolean isExpired() {
		return Instant.now().isAfter(created.plus(Duration.ofMinutes(AppConfig.login_session_expiration)));
	}

	public String getUserName() {
		return userName;
	}

	public String getIp() {
		return ip;
	}

	@Override
	public String toString() {
		return "SessionKillUser(userName=" + userName + ", ip=" + ip + ", created=" + created + ")";
	}
}

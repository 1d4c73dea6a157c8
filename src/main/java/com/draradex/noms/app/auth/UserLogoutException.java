package com.draradex.noms.app.auth;

import models.users.User;

/**
 * The browser session must end. When a user is given, the server-side session of that user is
 * removed too.
 */
public class UserLogoutException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient User user;

	public UserLogoutException(String message) {
		this(null, message);
	}

	public UserLogoutException(User user, String message) {
		super(message);
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}

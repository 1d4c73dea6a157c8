package com.draradex.noms.app.auth;

/**
 * A login attempt was refused (wrong password, unknown login, LDAP failure).
 */
public class UserLoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserLoginException() {
	}

	public UserLoginException(String message) {
		super(message);
	}
}

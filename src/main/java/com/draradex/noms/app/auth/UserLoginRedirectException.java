/*
 * Checked exception with only a default constructor and no message.
 */
package com.draradex.noms.app.auth;

public class UserLoginRedirectException extends Exception {

	private static final long serialVersionUID = 1L;

}

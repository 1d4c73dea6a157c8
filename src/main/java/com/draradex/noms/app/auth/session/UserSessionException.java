/*
 * Checked exception carrying a session-kill URL and that session's IP as public fields.
 */
package com.draradex.noms.app.auth.session;

public class UserSessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public String killSessionURL = "";
	public String ip;

	public UserSessionException(String sessionKillURL, String sessionIp) {
		killSessionURL = sessionKillURL;
		ip = sessionIp;
	}
}

/*
 * Builds either an approval page link or an automatic login link carrying a token from
 * Passwords.generateTokenWithLogin, plus an optional encoded redirect.
 */
package com.draradex.noms.app.auth;

import com.draradex.core.security.Passwords;
import com.draradex.core.security.SecureToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class AutoLoginLink {

	public static final String MODE_HOME = "";
	public static final String MODE_REVIEW = "review";
	public static final String MODE_RELEASE = "release";

	public static String generateLink(boolean includeBase, String baseURL, long uniqueid, String userName, @NotNull String mode, String redirect) {
		// Review and release modes return an approval link that always starts with baseURL, with
		// no token or redirect, and ignore includeBase.
		if (mode.equals(AutoLoginLink.MODE_REVIEW) || mode.equals(AutoLoginLink.MODE_RELEASE)) {
			return baseURL + "/approval?apid=" + uniqueid + "&mode=" + mode;
		}
		// Encoding runs before the emptiness check, so redirect must be non-null even when unused.
		final String encodedRedirectUrl = URLEncoder.encode(redirect, StandardCharsets.UTF_8);
		final SecureToken loginToken = Passwords.generateTokenWithLogin(uniqueid, userName);
		String loginLink = "/user/autologin/" + loginToken.getTimestamp() + "/" + loginToken.getMainToken() + "/" + loginToken.getUserToken() + "/" + uniqueid + "/" + userName;
		if (!redirect.isEmpty()) {
			loginLink += "?redirect=" + encodedRedirectUrl;
		}
		// Otherwise the link stays relative, e.g. includeBase false gives "/user/autologin/..."
		// even with a non-empty baseURL.
		if (!includeBase || baseURL.isEmpty()) {
			return loginLink;
		}
		return baseURL + loginLink;
	}

}

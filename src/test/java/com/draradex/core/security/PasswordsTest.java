package com.draradex.core.security;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Links made by their callers and tampered with are refused in the controller tests; no caller
 * makes an old token, so an expired one is signed here.
 */
public class PasswordsTest {

    @Test
    public void expiredTokenIsRejected() {
        long old = System.currentTimeMillis() - Passwords.TOKEN_VALIDITY_MILLIS - 60_000;
        assertFalse(Passwords.checkToken(old, Passwords.mainToken(old, 42), 42));
    }
}

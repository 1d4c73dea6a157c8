package com.draradex.core.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordsTest {

    @Test
    public void hashFitsColumnAndChecksOnlyTheSamePassword() {
        String hash = Passwords.createPassword("Secret#1");
        assertTrue(hash.length() <= 64);
        assertTrue(Passwords.checkPassword("Secret#1", hash));
        assertFalse(Passwords.checkPassword("secret#1", hash));
    }

    @Test
    public void tokenIsUrlSafeAndVerifiesForItsIdOnly() {
        SecureToken token = Passwords.generateToken(42);
        assertTrue(token.getMainToken().matches("[A-Za-z0-9_-]+"));
        assertTrue(Passwords.checkToken(token.getTimestamp(), token.getMainToken(), 42));
        assertFalse(Passwords.checkToken(token.getTimestamp(), token.getMainToken(), 43));
    }

    @Test
    public void tamperedTokenIsRejected() {
        SecureToken token = Passwords.generateToken(42);
        String main = token.getMainToken();
        String tampered = (main.charAt(0) == 'A' ? 'B' : 'A') + main.substring(1);
        assertFalse(Passwords.checkToken(token.getTimestamp(), tampered, 42));
        assertFalse(Passwords.checkToken(token.getTimestamp() + 1, main, 42));
    }

    @Test
    public void expiredTokenIsRejected() {
        long old = System.currentTimeMillis() - Passwords.TOKEN_VALIDITY_MILLIS - 60_000;
        assertFalse(Passwords.checkToken(old, Passwords.mainToken(old, 42), 42));
    }

    @Test
    public void loginTokenVerifiesForItsLoginOnly() {
        SecureToken token = Passwords.generateTokenWithLogin(7, "anna");
        assertTrue(Passwords.checkTokenWithLogin(token.getTimestamp(), token.getMainToken(), token.getUserToken(), 7, "anna"));
        assertFalse(Passwords.checkTokenWithLogin(token.getTimestamp(), token.getMainToken(), token.getUserToken(), 7, "bob"));
    }
}

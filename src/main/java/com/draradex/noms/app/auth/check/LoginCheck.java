/*
 * Authenticates a login and password against LDAP or the local user table, returning the user or
 * throwing UserLoginException. check tries LDAP first when it is enabled. On an LDAP failure it
 * either rethrows or, when fallback is configured, continues with check_login, which tests the
 * password against the stored value via Passwords.checkPassword.
 */
package com.draradex.noms.app.auth.check;

import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.security.Passwords;
import com.draradex.noms.app.auth.UserLoginException;
import com.draradex.noms.app.auth.ldap.AuthLDAPUser;
import com.draradex.noms.app.auth.ldap.LDAPLoginException;

import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login check, either use check using the LDAP or regular DB one.
 */
public class LoginCheck {

    private static final Logger log = LoggerFactory.getLogger(LoginCheck.class);

    public static User check(@NotNull String login, String password, String currentIp, String userAgent) throws UserLoginException {
        boolean checkRegularLogin = true;

        User loggedUser = null;
        // The comparison is exact and case-sensitive, so only the literal admin bypasses LDAP and
        // always uses the local check.
        if (!login.equals("admin") && AuthLDAPUser.isEnabled()) {
            AuthLDAPUser ldapAuth = new AuthLDAPUser();
            try {
                loggedUser = ldapAuth.loginAndCreate(login, password, currentIp, userAgent);
            } catch (LDAPLoginException e) {
                if (!AuthLDAPUser.isFallBack()) {
                    throw e;
                }
            }

            // A successful LDAP login turns the local check off, so an LDAP user is never also
            // checked against the stored password.
            if (loggedUser == null && AuthLDAPUser.isFallBack()) {
                log.info("Fallback to regular login ...");
            } else {
                checkRegularLogin = false;
            }
        }

        if (checkRegularLogin) {
            loggedUser = check_login(currentIp, login, password, userAgent);
        }

        return loggedUser;
    }


    @NotNull
    private static User check_login(String ip, String login, String password, String userAgent) throws UserLoginException {
        // The lookup uses the lowercased login, e.g. User1 is looked up as user1.
        login = login.toLowerCase();

        User user = User.getuserbyusername(login);
        if (user != null) {
            if (Passwords.checkPassword(password, user.getPassword())) {
                return user;
            } else {
                // A wrong password is recorded as a user activity with IP and agent; an unknown
                // login records nothing and gets a different message.
                user.addActivity(ActivityAction.USR_LOGIN_WRONG_PASSWORD, 0,0, new String[] {ip, userAgent});
                log.warn("User '{}' wrong password!", login);
                throw new UserLoginException("Wrong username or password!");
            }
        } else {
            log.info("User with login: '{}' doesn't exists!", login);
            throw new UserLoginException("The login: " + login + " doesn't exists!");
        }
    }
}

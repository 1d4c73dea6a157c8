package controllers;

import com.draradex.core.helpers.RequestHelper;
import com.draradex.core.security.Passwords;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.auth.UserLoginException;
import com.draradex.noms.app.auth.UserLogoutException;
import com.draradex.noms.app.auth.action.AuthAction;
import com.draradex.noms.app.auth.action.SessionStorage;
import com.draradex.noms.app.auth.check.LoginCheck;
import com.draradex.noms.app.auth.session.SessionKillUser;
import com.draradex.noms.app.auth.session.UserSession;
import com.draradex.noms.app.auth.session.UserSessionException;

import java.util.Map;
import java.util.UUID;

import javax.inject.Singleton;

import models.users.LoginAttempts;
import models.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Http;
import play.mvc.Result;
import play.twirl.api.HtmlFormat;

/**
 * Log in (password or auto-login link), log out, and free a session that holds the login.
 */
@Singleton
public class LoginController extends GlobalController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    private static final String FLASH_KILL_SESSION = "killsess";

    /**
     * The login form. It posts back here with the redirect target it was given.
     */
    public Result login(Http.Request req) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Login</title></head><body>");
        req.flash().get(ERROR).ifPresent(msg -> html.append("<p class=\"error\">").append(HtmlFormat.escape(msg)).append("</p>"));
        req.flash().get(SUCCESS).ifPresent(msg -> html.append("<p class=\"success\">").append(HtmlFormat.escape(msg)).append("</p>"));
        req.flash().get(FLASH_KILL_SESSION).ifPresent(url -> html.append("<p><a href=\"").append(HtmlFormat.escape(url))
                .append("\">End the other session</a></p>"));
        html.append("<form method=\"post\" action=\"/user/login\">")
                .append("<input type=\"hidden\" name=\"redirect\" value=\"")
                .append(HtmlFormat.escape(RequestHelper.getParamString(req, SessionStorage.FLASH_REDIRECT))).append("\">")
                .append("<label>Login <input name=\"login\"></label>")
                .append("<label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Login</button></form></body></html>");
        return ok(html.toString()).as("text/html");
    }

    /**
     * Checks the posted login and password and opens the user's session. A refused attempt is
     * recorded with LoginAttempts.
     */
    public Result doLogin(Http.Request req) {
        final Map<String, String[]> form = req.body().asFormUrlEncoded();
        final String login = formValue(form, "login");
        String redirect = formValue(form, SessionStorage.FLASH_REDIRECT);
        if (redirect.isEmpty()) {
            redirect = RequestHelper.getParamString(req, SessionStorage.FLASH_REDIRECT);
        }
        final String ip = RequestHelper.ipAddress(req);

        final User user;
        try {
            user = LoginCheck.check(login, formValue(form, "password"), ip, RequestHelper.getHeaderValue(req, "User-Agent"));
        } catch (UserLoginException e) {
            LoginAttempts.add(ip, login);
            return AuthAction.redirectWithFlash(req, login, ERROR, redirect, e.getMessage(), "", null);
        }
        return openSession(req, user, redirect);
    }

    /**
     * Logs in by a link of AutoLoginLink.generateLink: rest is
     * timestamp/mainToken/userToken/uniqueid/userName.
     */
    public Result autoLogin(Http.Request req, String rest) {
        final String redirect = RequestHelper.getParamString(req, SessionStorage.FLASH_REDIRECT);
        final String[] parts = rest.split("/", 5);
        User user = null;
        try {
            if (parts.length == 5 && Passwords.checkTokenWithLogin(Long.parseLong(parts[0]), parts[1], parts[2],
                    Long.parseLong(parts[3]), parts[4])) {
                user = User.getuserbyusername(parts[4]);
            }
        } catch (NumberFormatException ignored) {
        }
        if (user == null) {
            log.warn("Refused auto login link from {}: {}", RequestHelper.ipAddress(req), rest);
            return AuthAction.redirectWithFlash(req, "", ERROR, redirect, "The login link is not valid or has expired.", "", null);
        }
        return openSession(req, user, redirect);
    }

    /**
     * Ends the session of the user that the request's cookies name.
     */
    public Result logout(Http.Request req) {
        final int userId = SessionStorage.getUserId(req.session());
        if (userId > 0) {
            final User user = User.getuserbyid(userId);
            if (user != null) {
                AuthAction.logoutUser(req, user);
            }
        }
        return AuthAction.redirectToLogin("").withSession(SessionStorage.clearSession(req.session()));
    }

    /**
     * Frees the login held by another session (the kill URL of AuthAction.AddUserLogin): rest is
     * timestamp/token/userid/uuid. That session is marked killed and ended, so its next request
     * logs it out and the user can log in here.
     */
    public Result freeSession(Http.Request req, String rest) {
        final String redirect = RequestHelper.getParamString(req, SessionStorage.FLASH_REDIRECT);
        final String[] parts = rest.split("/", 4);
        try {
            if (parts.length == 4 && Passwords.checkToken(Long.parseLong(parts[0]), parts[1], Long.parseLong(parts[2]))) {
                final User user = User.getuserbyid(Long.parseLong(parts[2]));
                if (user != null) {
                    final UserSession session = UserSession.getOnlineSession(user.getId());
                    if (session != null && session.getUuid().equals(UUID.fromString(parts[3]))) {
                        UserSession.setKilled(session, new SessionKillUser(user.getUsername(), RequestHelper.ipAddress(req)));
                        UserSession.removeSession(user.getId(), "Killed by a new login");
                    }
                    return AuthAction.redirectWithFlash(req, user.getUsername(), SUCCESS, AuthAction.redirectToLoginUrl(redirect),
                            "The other session has been ended, you can login now.", "", null);
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
        log.warn("Refused session kill link from {}: {}", RequestHelper.ipAddress(req), rest);
        return AuthAction.redirectWithFlash(req, "", ERROR, redirect, "The link is not valid or has expired.", "", null);
    }

    /**
     * Opens the server session of a checked user and stores it in the browser's session cookie.
     * When another session holds the login, the reply carries its kill URL instead.
     */
    private Result openSession(Http.Request req, User user, String redirect) {
        Http.Session session = SessionStorage.generateUUIDIfNotExists(req.session());
        try {
            AuthAction.AddUserLogin(req, SessionStorage.getUUID(session), user, true, redirect);
        } catch (UserSessionException e) {
            return AuthAction.redirectWithFlash(req, user.getUsername(), ERROR, redirect,
                    "You are logged in from another place (IP: " + e.ip + ").", e.killSessionURL, user)
                    .flashing(FLASH_KILL_SESSION, e.killSessionURL);
        } catch (UserLogoutException e) {
            return AuthAction.redirectWithFlash(req, user.getUsername(), ERROR, redirect, e.getMessage(), "", user);
        }
        session = SessionStorage.setLogin(SessionStorage.setUserId(session, user.getId()), user.getUsername());
        return AuthAction.redirectWithFlash(req, user.getUsername(), SUCCESS, redirect, "Welcome " + user.getDisplayName(), "", user)
                .withSession(session);
    }

    private static String formValue(Map<String, String[]> form, String name) {
        if (form == null || form.get(name) == null || form.get(name).length == 0) {
            return "";
        }
        return form.get(name)[0];
    }
}

/*
 * Play action that authenticates each request wrapped by the Authentication annotation before
 * passing it to the next action. call first checks system validity, then initRequestForUser finds
 * the user from session cookies, an API token or a JWT Authorization header, validates the session
 * UUID and the required permissions, and stores the user and auth time as request attributes.
 * Failures become either a login redirect or a JSON login-required reply, and logout failures that
 * carry a user also remove the server-side session. The static helpers build login URLs, register
 * online sessions under a shared lock, and let controllers read the current user from the request.
 */
package com.draradex.noms.app.auth.action;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.NSystem;
import com.draradex.core.helpers.RequestHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.core.security.Passwords;
import com.draradex.core.security.SecureToken;
import com.draradex.noms.acls.ACLNoPermissionException;
import com.draradex.noms.acls.ACLPermissionCheck;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.auth.UserLoginRedirectException;
import com.draradex.noms.app.auth.UserLogoutException;
import com.draradex.noms.app.auth.check.AuthApiCallCheck;
import com.draradex.noms.app.auth.check.AuthJWT;
import com.draradex.noms.app.auth.session.UserSession;
import com.draradex.noms.app.auth.session.UserSessionException;
import com.draradex.noms.webmodels.SuiteErrorType;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.inject.Inject;

import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

/**
 * The annotation's configuration supplies response(), silent() and perms(), which are read by call
 * and isValidCall.
 */
public class AuthAction extends Action<Authentication> {

    private static final Logger log = LoggerFactory.getLogger("logger");

    @Inject
    public AuthAction() {}

    @Override
    public CompletionStage<Result> call(Http.Request req) {

        // JSON is chosen for AJAX requests or when the annotation asks for ResponseType.JSON. The
        // flag decides between a redirect and a JSON reply, both in the error branches and inside
        // initRequestForUser.
        final boolean jsonResponse = RequestHelper.isAjax(req) || this.configuration.response().equals(ResponseType.JSON);

        log.trace("Calling action for {}", req);

        try {

            // When the system check fails, the request gets a bad-request message after a short
            // pause, and no user lookup is attempted.
            if (!GlobalController.isValidSys()) {
                final String msg = "You cannot login to B2Win Suite, Your license has been expired, Contact your administrator for help.";
                Thread.sleep(500);
                return CompletableFuture.completedFuture(badRequest(msg));
            }
            // Play requests are immutable, so the delegate must receive this returned instance,
            // which carries the user attributes.
            req = initRequestForUser(req, jsonResponse, this.configuration.silent());

            //Calling next action call ...
            return delegate.call(req); 

        } catch (UserLoginRedirectException e) {

            // Raised when a non-JSON request has no credentials. The current URI becomes the
            // redirect target so the user comes back here after logging in.
            return CompletableFuture.completedFuture(displayLogin(req, req.uri(), false, ""));

        } catch (UserLogoutException e) {
            log.warn("Session logout exception: " + e.getMessage());

            // Only exceptions that carry a user, such as an invalid session UUID, trigger
            // server-side logout; the others just reset the cookie session through withNewSession.
            if (e.getUser() != null) {
                log.info("Session was marked for logout, User: " + e.getUser().getUsername() + ", logging out now ...");
                req = logoutUser(req, e.getUser());
            }

            if (jsonResponse) {
                return CompletableFuture.completedFuture(
                        GlobalController.response(req, "login", e.getMessage(), null, SuiteErrorType.LOGINREQ).withNewSession()
                );
            }

            return CompletableFuture.completedFuture(
                    redirectToLogin(req.uri()).withNewSession().flashing("error", e.getMessage())
            );

        } catch (Throwable e) {
            log.error("Calling action {} Failed:", req);
            log.error("- Error: " +  e.getMessage());
            log.error("- Remote Address: {}", req.remoteAddress());
            log.error("- Request URI: {}", req.uri());
            log.error("- Request Method: {}", req.method());
            log.error("- Request Headers: {}", Json.stringify(Json.toJson(req.getHeaders().toMap().keySet())));
            log.error("- Request Data: {}", Json.stringify(Json.toJson(req.session().data().keySet())));
            log.error("End request error.", e);

            // Any other failure is logged with the header and session key names (not their values),
            // then answered as login required with the error message.
            return CompletableFuture.completedFuture(displayLogin(req, req.uri(), jsonResponse, e.getMessage()));
        }
    }

    /**
     * Resolves the user in a fixed order: session cookies, then the API-call token, then the JWT
     * header; the first match wins even if later credentials are present. In silent mode any
     * failure is swallowed and the request is returned as built so far, which may lack ARG_USER,
     * so the delegate runs anonymously and must use isLoggedIn itself.
     */
    private Http.Request initRequestForUser(Http.Request req, boolean jsonResponse, boolean silent) throws Exception {
        // AUTH_TIME is later stored as the current millisecond clock minus this value.
        final long startTime = TextHelper.startTime();
        try {

            UserSession onlineSession;
            final UUID sessionUUID = SessionStorage.getUUID(req.session());

            final User user;

            // Cookies count only when both the UUID and the user id keys are present.
            if (SessionStorage.hasLoggedInCookies(req.session())) {
                final int userId = SessionStorage.getUserId(req.session());

                // A stored id of zero or below ends the session instead of looking up a user.
                if (userId > 0) {
                    user = User.getuserbyid(userId);

                    //Checking that the user has an online session 
                    onlineSession = UserSession.getOnlineSession(userId);

                    //If request is expected to have user id but no session exist
                    //Take it as new request and create a new session for user (No login page but direct)
                    if (onlineSession == null) {
                        // In production, a cookie stamped with an earlier server start version
                        // means the server-side session was lost, so the user is logged out rather
                        // than silently recreated.
                        if (AppConfig.isProd && SessionStorage.isSessionVersionChange(req.session())) {
                            throw new UserLogoutException("The session has been expired or invalid due to server upgrade/restart.");
                        }

                        // Otherwise the browser's existing UUID is reused to recreate and save the
                        // online session, with no redirect target.
                        req = AddUserLogin(req, sessionUUID, user, true, "");
                    }

                } else {
                    throw new UserLogoutException("No userid saved in browser storage."); 
                }
            } else if (AuthApiCallCheck.isApiRequest(req)) {
                // if the user is not logged in we will trust on the hidden token
                user = AuthApiCallCheck.isAPICallValid(req);
            } else if (AuthJWT.isJWTAuthRequest(req)) {
                // if the user is not logged in we will trust on the Authorization header token
                final String token  = RequestHelper.getHeaderValue(req, "Authorization");
                user = AuthJWT.checkToken(token);
            } else {
                if (!jsonResponse) {
                    log.debug("Not logged in redirect to: " + req.uri());
                    throw new UserLoginRedirectException();
                }
                throw new UserLogoutException("No open session exists");
            }
            // Every branch that reaches here has a user. The UUID check applies only when the
            // cookie carries one, which can also happen on API or JWT requests.
            isValidCall(user, sessionUUID);

            req = req.addAttr(Attrs.ARG_USER, user).addAttr(Attrs.AUTH_TIME, System.currentTimeMillis() - startTime);

        } catch(Exception e) {

            if (!silent) {
                throw e;
            }

        }

        return req;
    }

    /**
     * An invalid UUID throws a logout exception carrying the user, so call also removes the
     * server-side session. After that, each permission listed on the annotation is checked, and
     * any exception from the check propagates.
     */
    private void isValidCall(User user, UUID sessionUUID) throws Exception {
        if (sessionUUID != null) {
            if (!UserSession.isValidSession(user, sessionUUID)) {
                throw new UserLogoutException(user, "Not a valid session");
            }
        }
        if (this.configuration.perms().length > 0) {
            ACLSubject[] permsArray = this.configuration.perms();
            checkPermsArray(user, Arrays.asList(permsArray));
        }
    }

    /**
     * Subjects are checked in order, stopping at the first one that throws; an empty list passes.
     */
    public static void checkPermsArray(User user, List<ACLSubject> permsArray) throws ACLNoPermissionException {
        for (ACLSubject perm : permsArray) {
            ACLPermissionCheck.permSystemCheck(user, perm, false);
        }
    }

    /**
     * True only after initRequestForUser or AddUserLogin has attached ARG_USER; silent actions use
     * this to tell anonymous requests apart.
     */
    public static boolean isLoggedIn(Http.Request req) {
        return req.attrs().containsKey(Attrs.ARG_USER);
    }

    /**
     * Returns null for anonymous requests instead of throwing.
     */
    public static User getCurrentUser(Http.Request req) {
        if (req.attrs().containsKey(Attrs.ARG_USER)) {
            return req.attrs().get(Attrs.ARG_USER);
        }
        return null;
    }

    /**
     * Already activated users pass through unchanged. A deactivated user is activated only if
     * canActivate allows it; the flag is then saved and an activation activity is recorded.
     * Otherwise the logout exception ends the login.
     */
    public static User checkActivation(User loggedUser) throws UserLogoutException {

        if (!loggedUser.isActivated()) {
            log.info("The User is de-activated, we are activating him now ...");
            if (!loggedUser.canActivate()) {
                throw new UserLogoutException("You cannot login to B2Win Suite, No more licenses, Contact your administrator for help."); 
            }
            loggedUser.setActivated(true);
            loggedUser.save();

            log.info("The user: " + loggedUser.getId() + ":" + loggedUser.getDisplayName() + ", has been activated.");
            loggedUser.addActivity(ActivityAction.USER_ACTIVATE, 0, 0);
        }
        return loggedUser;
    }

    /**
     * Registers an online session for the user under the shared UserSession lock. If the lock is
     * busy the caller waits; if by then a session for this user with the same UUID exists, the
     * user is attached and the request is returned at once. A session reported by isSessionInUse
     * produces a UserSessionException carrying a kill URL and that session's IP. The caller can
     * offer the kill URL to free the old session.
     */
    public static Http.Request AddUserLogin(Http.Request req, UUID sessionUUID, final User loggedUser, boolean saveObject, String redirect) throws UserLogoutException, UserSessionException {

        try {

            // tryLock first, so the uncontended path only logs and does not block.
            boolean acquireLock = UserSession.lock.tryLock();
            if (!acquireLock) {
                log.debug("Session already Locked: {} other users is opening now, waiting for user: {}", UserSession.lock.getHoldCount(), loggedUser.getUsername());
                UserSession.lock.lock();
                UserSession foundSession = UserSession.getOnlineSession(loggedUser.getId());
                // The early return still passes through the finally block that releases the lock.
                if (foundSession != null && foundSession.getUuid().equals(sessionUUID)) { 
                    req = req.addAttr(Attrs.ARG_USER, loggedUser);
                    log.debug("Wait Finished - Found logged in after release: " + loggedUser.getUsername());
                    return req;
                }
            } else {
                log.debug("Locking the session: " + loggedUser.getUsername() + " ...");
            }

            //Check for login plus session id
            UserSession session = UserSession.isSessionInUse(loggedUser, sessionUUID);
            if (session != null) { //Session in use by different user

                SecureToken killToken = Passwords.generateToken(loggedUser.getId());

                // The format is
                // /session/free/{timestamp}/{token}/{userId}/{otherUuid}?redirect=..., so user 7
                // yields .../7/{otherUuid}?redirect= followed by the redirect value as given.
                String killSessionUrl = "/session/free/" + killToken.getTimestamp() + "/" + killToken.getMainToken() + 
                        "/" + loggedUser.getId() + "/" + session.getUuid() + "?redirect=" + redirect;
                log.warn("Generating a kill url for user: {}, Other Session: {}", loggedUser.getUsername(), session);
                throw new UserSessionException(killSessionUrl, session.getIp());
            }

            // Activation runs after the conflict check, so a rejected login never activates the
            // user.
            checkActivation(loggedUser);

            final UserSession newSession;
            newSession = UserSession.createSession(loggedUser, sessionUUID, req, saveObject);

            req.session().adding("last", NSystem.getRandomIdentifier(5));

            log.info("Adding user login to session user: {}, Session UUID: {}", loggedUser.getUsername(), newSession.getUuid());
            req = req.addAttr(Attrs.ARG_USER, loggedUser);
        } finally {
            // The lock is released on every exit path, including the early return and any thrown
            // exception.
            if (UserSession.lock.isLocked()) {
                UserSession.lock.unlock();
                log.debug("Session Unlocked for user: " + loggedUser.getUsername() + ". Waiting: " + UserSession.lock.getQueueLength());
            }
        }
        return req;
    }

    /**
     * A JSON reply is chosen when the caller asks for one, when a non-empty tmpl parameter is
     * present, or when the request is AJAX. Otherwise the user is redirected to the login page
     * with the redirect target, and the message is flashed as an error only if it is non-empty.
     */
    public static Result displayLogin(Http.Request req, String redirect, boolean jsonResponse, String lastMsg) {
        final String isTemplate = RequestHelper.hasParamNotEmpty(req, "tmpl") ? RequestHelper.getParamString(req, "tmpl") : null;
        //Response called from JS it will return JSON reply list that we need to redirect to login page
        if (jsonResponse || (isTemplate != null && !isTemplate.isEmpty()) || RequestHelper.isAjax(req)) {
            return GlobalController.response(req, "login", lastMsg, null, SuiteErrorType.LOGINREQ);
        }

        Result result = redirectToLogin(redirect);
        if (lastMsg != null && !lastMsg.isEmpty()) {
            result = result.flashing("error", lastMsg);
        }

        return result;
    }

    /**
     * The server-side session is removed only if the browser's UUID is valid for this user.
     * Killed-session records are then cleared by UUID and by username. Errors are logged and
     * ignored, so the request attribute is still removed.
     */
    public static Http.Request logoutUser(Http.Request req, final User user) {
        try {
            final UUID sessionUUID = SessionStorage.getUUID(req.session());

            if (UserSession.isValidSession(user, sessionUUID)) {
                UserSession.removeSession(user.getId(), "Logged out");
            }
            UserSession.removedKilled(sessionUUID);
            UserSession.removedKilledByUserName(user.getUsername());
        } catch (Exception e) {
            log.warn("Logging out user exception: " + e.getMessage());
        }

        req = req.removeAttr(Attrs.ARG_USER);
        log.debug("Logging user '" + user.getUsername() + "' out and clearing the session storage.");
        return req;
    }

    /**
     * Finishes a login submission. AJAX callers get JSON with title, msg, status and userid (0
     * without a user), plus killsess only when the kill URL is non-empty; status "error" returns
     * 400 and anything else returns 200. Browser callers with an error go back to the login page.
     * On success they follow redirectto only if it is local; a non-local target falls back to "/",
     * or to the user's home page when a user is given.
     */
    public static Result redirectWithFlash(Http.Request req, final String login, String status, String redirectto, String message, String killSessionURL, User user) {

        //Response called from JS it will return JSON reply list that we need to redirect to login page
        if (RequestHelper.isAjax(req)) {

            ObjectNode result = Json.newObject();
            result.put("title", "Login");
            result.put("msg", message);
            // killSessionURL and status must be non-null here, since both are dereferenced
            // directly.
            if (!killSessionURL.isEmpty()) {
                result.put("killsess", killSessionURL);
            }

            if (user != null) {
                result.put("userid", user.getId());
            } else {
                result.put("userid", 0);
            }

            if (status.equals("error")) {
                result.put("status", "error");
                return badRequest(result);
            } else {
                result.put("status", "success");
                return ok(result);
            }
        } else {
            if (status.equals("error")) {
                return displayLogin(req, redirectto, false, message); 
            } else {
                if (redirectto != null && !redirectto.isEmpty() && isLocalRedirect(redirectto)) {
                    log.debug("Redirecting to: " + redirectto);
                } else {
                    if (redirectto != null && !redirectto.isEmpty()) {
                        log.warn("Ignoring non-local redirect target: " + redirectto);
                        redirectto = "/";
                    }
                    if (user != null) {
                        redirectto = redirectUrlForUser(user);
                    }
                }                
                Result result = redirect(redirectto);
                result = result.flashing("success", message);
                return result;
            }
        }
    }

    /**
     * Accepts only relative targets. Protocol-relative "//host" forms and anything with a
     * backslash are rejected first, then any URI with a scheme or authority, so "/reports?id=3"
     * passes while an absolute URL fails. Strings that cannot be parsed count as non-local.
     */
    private static boolean isLocalRedirect(String url) {
        if (url.startsWith("//") || url.contains("\\")) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return uri.getScheme() == null && uri.getAuthority() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Uses the user's saved home page when set. Otherwise users with the data-reports permission
     * get root when that module is present, and everyone else gets the apps page, which is also
     * the fallback if the permission check throws.
     */
    private static String redirectUrlForUser(@NotNull User user) {
        String homePage;

        String userHomePage = user.getDefaults().getHomePage();

        if (userHomePage != null && !userHomePage.isEmpty()) {
            homePage = user.getDefaults().getHomePage();
        } else {
            try {
                //Checking if user has permission for default home (full b2output home page) if yes so set it!!
                if (GlobalController.hasB2Data() && ACLPermissionCheck.permSystemCheck(user, ACLSubject.B2DATA_REPORTS_ACCESS, true)) {
                    homePage = "/";
                } else {
                    homePage = "/b2output/apps";
                }
            } catch (Exception e) {
                //If any error just don't check just set it to B2Output ...
                homePage = "/b2output/apps";
            }
        }
        return homePage;
    }

    @NotNull
    public static String redirectToLoginUrl(String redirectBack) {
        // An empty value, "/" or its encoded form "%2F" yields the bare login URL. A value already
        // containing '%' is treated as encoded and kept as is, so it is not encoded twice; for
        // example "/a b" becomes "%2Fa+b".
        if (redirectBack != null && !redirectBack.isEmpty() && !redirectBack.equals("%2F") && !redirectBack.equals("/")) {
            String encodedUrl = redirectBack;
            if (!redirectBack.contains("%")) {
                encodedUrl = URLEncoder.encode(redirectBack, StandardCharsets.UTF_8);
            }
            return ("/user/login?redirect=" + encodedUrl);
        }
        return "/user/login";
    }

    public static Result redirectToLogin(String redirectBack) {
        return redirect(redirectToLoginUrl(redirectBack));
    }

}

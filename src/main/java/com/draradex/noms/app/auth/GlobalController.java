/*
 * Shared base for Play controllers. It builds JSON responses, checks ACL permissions for the
 * request's user, reads license and add-on flags from system properties, and sets response
 * headers. Both static response methods fill a title, message and status, answering 200 on success
 * and 400 on any error. For permission errors the message is replaced depending on whether the
 * request is logged in. Users come from AuthAction, and permission checks delegate to
 * ACLPermissionCheck, whose ACLNoPermissionException propagates to callers. hasRunPermission
 * combines these pieces to decide whether the current user may see a report run.
 */
package com.draradex.noms.app.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.RequestHelper;
import com.draradex.noms.acls.ACLNoPermissionException;
import com.draradex.noms.acls.ACLPermissionCheck;
import com.draradex.noms.app.auth.action.AuthAction;
import com.draradex.noms.app.auth.action.SessionStorage;
import com.draradex.noms.app.auth.session.UserSession;
import com.draradex.noms.app.helpers.Object2ByteConvert;
import com.draradex.noms.webmodels.SuiteErrorType;
import com.draradex.noms.webmodels.SuiteResponse;
import com.draradex.noms.webmodels.SuiteResponseStatus;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.inject.Singleton;

import models.acl.ACLContainer;
import models.acl.ACLMapper;
import models.acl.UserGroup;
import models.acl.defines.ACLSubject;
import models.reports.run.ReportRun;
import models.system.SettingProperty;
import models.users.User;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

@Singleton
public class GlobalController extends Controller {

	private final static Logger.ALogger logger = Logger.of(GlobalController.class);

	/**
	 * JSON keys written by the ObjectNode variant of response.
	 */
	public static final String STATUS = "status";
	public static final String TITLE = "title";
	public static final String MSG = "msg";

	/**
	 * Values stored under the STATUS key.
	 */
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String WARNING = "warning";

	/**
	 * errorType codes for the ObjectNode response; only ERROR_PERM gets the rewritten message and
	 * its own log line.
	 */
	public static final String ERROR_PERM = "PERMERR";
	public static final String ERROR_INPUT = "INPUT";
	public static final String ERROR_UNKNOWN = "UNKNOWN";
	public static final String ERROR_API = "APIERR";

	public static final String UNAUTH_PERM = "UNAUTH_PERM";

	public static final String NOERROR = "noerr";

	/**
	 * GlobalController public class initialization
	 */
	public GlobalController() {}

	/**
	 * Derives a key that changes whenever the system ACL, the logged-in user's record or groups,
	 * the settings, or the server start time change. Anonymous requests leave out the user part.
	 */
	public long cacheKey(Http.Request req) {
		HashCodeBuilder hashBuilder = new HashCodeBuilder();
		hashBuilder.append(ACLContainer.getSystemDefault().getUpdated());
		if (AuthAction.isLoggedIn(req)) {
			// The user is loaded by the id held in the session, so a logged-in request whose user
			// cannot be loaded fails on the next line.
			User user = User.getuserbyid(SessionStorage.getUserId(req.session()));
			for (UserGroup group : user.getGroups()) {
				hashBuilder.append(group.getUpdated());
			}
			// Appending the count as well as each group's timestamp lets adding or removing a
			// group change the key.
			hashBuilder.append(user.getGroups().size());
			hashBuilder.append(user.getUpdated());
			hashBuilder.append(user.getId());
		}
		hashBuilder.append(SettingProperty.getLastChange());
		hashBuilder.append(System.getProperty("started_time"));

		// The product is an int and wraps on overflow. For example, a hash of 7 gives 7000.
		int hashCode = hashBuilder.toHashCode() * 1000;
		// A negative product such as -7000 becomes 7000, and the int is then widened to long.
		if (hashCode < 0) hashCode = -hashCode;
		return hashCode;
	}

	/**
	 * return JsonNode of User Object
	 *
	 * @param user user
	 * @return Node
	 */
	public ObjectNode getUserJson(User user) {
		// The assert only checks when JVM assertions are enabled.
		final ObjectNode userJsonObject = Object2ByteConvert.User2ObjectNode(user);
		assert userJsonObject != null;
		// Adds an admin flag and drops the password, settings, comment and profile picture before
		// the node goes to the client.
		userJsonObject.put("admin", user.inAdminGroup());
		userJsonObject.remove("profilepic");
		userJsonObject.remove("settings");
		userJsonObject.remove("comment");
		userJsonObject.remove("password");
		return userJsonObject;
	}

	public User getCurrentUser(Http.Request req) {
		return AuthAction.getCurrentUser(req);
	}

	public CompletableFuture<Result> responseAsync(Http.Request req, boolean success, String title, String message, ObjectNode result, String errorType) {
		return CompletableFuture.completedFuture(response(req, success, title, message, result, errorType));
	}
	public CompletableFuture<Result> responseAsync(Http.Request req, boolean success, String title, String message, ObjectNode result, String errorType, final Exception e) {
		return CompletableFuture.completedFuture(response(req, success, title, message, result, errorType, e));
	}


	/**
	 * When e is non-null, logs it with the request method and URI before building the same
	 * response as the variant without an exception.
	 */
	public Result response(Http.Request req, boolean success, String title, String message, ObjectNode result, String errorType, Exception e) {
		String url = req.method() + " " + req.uri();
		if (e != null) logger.error("Json Response Error on '" + url + "': " + title + " - " + message, e);

		return response(req, success, title, message, result, errorType);

	}

	/**
	 * Json Response with a given message and result
	 *
	 * @param success     Result Success
	 * @param title       Result Title
	 * @param message     Result Message
	 * @param result      Result Data
	 * @param errorType   Error Type
	 * @return Action.Result
	 */
	public static Result response(Http.Request req, boolean success, String title, String message, @NotNull ObjectNode result, String errorType) {
		// The caller's node is changed in place: title, msg and status are written into it and it
		// becomes the response body.
		result.put(TITLE, title);
		result.put(MSG, message);
		if (!success) {
			String currentIp = RequestHelper.ipAddress(req);

			result.put(STATUS, ERROR);

			// errorType is only read on failure, and must then be non-null.
			if (errorType.equals(ERROR_PERM)) {
				logger.warn("Json Response Error: " + message);
				// The caller's message is replaced: logged-in users get a message naming their
				// display name, others are told to log in.
				if (AuthAction.isLoggedIn(req))
					result.put(MSG, "User '" + Objects.requireNonNull(AuthAction.getCurrentUser(req)).getDisplayName() + "' don't have permission to this service, you maybe logged in with different user, Refresh your browser to have the latest permissions enabled.");
				else
					result.put(MSG, "You need to login");
				logger.warn("Json Response to '" + currentIp + "': " + title + " - " + result.get(MSG));
				return GlobalController.badRequest(result);
			} else {
				logger.warn("JSON Response IP:" + currentIp + ", Title: '" + title + " - " + result.toString());
				// Non-permission errors keep the caller's message and are also answered with 400.
				return badRequest(result);
			}
		}
		result.put(STATUS, SUCCESS);
		return GlobalController.ok(result);
	}

	/**
	 * Json Response with a given message and result
	 *
	 * @param title       Result Title
	 * @param message     Result Message
	 * @param data        Result Data
	 * @param errorType   Error Type
	 * @return Action.Result
	 */
	public static Result response(Http.Request req, String title, String message, Object data, SuiteErrorType errorType) {

		// Wraps the reply in a SuiteResponse instead of mutating a caller node.
		final SuiteResponse<JsonNode> newResponse = new SuiteResponse<>(title, message);

		// Any type other than NOERROR is an error: the reply is 400 and data is never attached.
		if (!errorType.equals(SuiteErrorType.NOERROR)) {
			String currentIp = RequestHelper.ipAddress(req);

			newResponse.setStatus(SuiteResponseStatus.ERROR);

			if (errorType.equals(SuiteErrorType.PERM)) {
				logger.warn("Json Response Error: " + message);
				if (AuthAction.isLoggedIn(req))
					newResponse.setMsg("User '" + Objects.requireNonNull(AuthAction.getCurrentUser(req)).getDisplayName() + "' don't have permission to this service, you maybe logged in with different user, Refresh your browser to have the latest permissions enabled.");
				else
					newResponse.setMsg("You need to login");
				logger.warn("Json Response to '" + currentIp + "': " + newResponse.getTitle() + " - " + newResponse.getMsg());
				return GlobalController.badRequest(newResponse.toJson());
			} else {
				// Unlike the ObjectNode variant, non-permission errors are logged only at trace
				// level.
				logger.trace("JSON Response IP:" + currentIp + ", Title: '" + newResponse.getTitle() + " - " + newResponse.toString());
				return GlobalController.badRequest(newResponse.toJson());
			}
		}
		// Data is converted with Play's Json.toJson and set only on success.
		newResponse.setData(Json.toJson(data));
		newResponse.setStatus(SuiteResponseStatus.SUCCESS);
		return GlobalController.ok(newResponse.toJson());
	}

	/**
	 * Whether the system is flagged as valid
	 *
	 * @return Is the system valid
	 */
	public static boolean isValidSys() {
		// Each flag method reads a system property. parseBoolean yields true only for "true" in
		// any case, so an unset property means false.
		return Boolean.parseBoolean(System.getProperty("validsys"));
	}

	/**
	 * Does a Smart Engine license exist
	 *
	 * @return Is there a Smart Engine license
	 */
	public static boolean hasMM() {
		return Boolean.parseBoolean(System.getProperty("hasMM"));
	}

	public static boolean isMMExpired() {
		return Boolean.parseBoolean(System.getProperty("mmIsExpired"));
	}

	public static boolean hasb2Win() {
		return Boolean.parseBoolean(System.getProperty("hasB2Win"));
	}

	public static boolean isB2WinExpired() {
		return Boolean.parseBoolean(System.getProperty("b2WinIsExpired"));
	}
	public static boolean hasB2Data() {
		return Boolean.parseBoolean(System.getProperty("hasB2Data"));
	}

	public static boolean isB2DataExpired() {
		return Boolean.parseBoolean(System.getProperty("b2DataIsExpired"));
	}
	public static boolean hasDMS() {
		return Boolean.parseBoolean(System.getProperty("hasDMS"));
	}

	public static boolean isDMSExpired() {
		return Boolean.parseBoolean(System.getProperty("dmsIsExpired"));
	}

	/**
	 * Whether the Migration add-on is enabled
	 *
	 * @return Is Migration is enabled
	 */
	public static boolean hasMigration() {
		return Boolean.parseBoolean(System.getProperty("addon_Migration"));
	}

	public static boolean hasApproval() {
		return Boolean.parseBoolean(System.getProperty("addon_Approval"));
	}


	/**
	 * Remove UserId session stored in the system memory
	 *
	 * @param userid UserId
	 */
	public void removeCache(int userid) {
		// Clears the in-memory session user; any failure, such as an unknown id, is ignored.
		try {
			UserSession.setUser(userid, null);
		} catch (Exception ignored) { }
	}

	/**
	 * A logged-in user is required; the assert guards this only when assertions are enabled.
	 */
	public boolean permCheck(Http.Request req, ACLMapper<?> object, ACLSubject subject) throws ACLNoPermissionException {
		User user = AuthAction.getCurrentUser(req);
		assert user != null;
		return ACLPermissionCheck.permCheck(object, user, subject);
	}

	public boolean permCheck(Http.Request req, ACLContainer acl, String className, ACLSubject subject) throws ACLNoPermissionException {
		return ACLPermissionCheck.permCheck(acl, className, AuthAction.getCurrentUser(req), subject, false);
	}

	public boolean permSystemCheck(Http.Request req, ACLSubject subject, boolean silent) throws ACLNoPermissionException {
		return ACLPermissionCheck.permSystemCheck(AuthAction.getCurrentUser(req), subject, silent);
	}

	public boolean permSystemCheck(User user, ACLSubject subject, boolean silent) throws ACLNoPermissionException {
		return ACLPermissionCheck.permSystemCheck(user, subject, silent);
	}


	/**
	 * Get user session, from the current users list
	 *
	 * @param session Request Session
	 * @return UserSession
	 * @throws Exception when no session is open for the user
	 */
	@NotNull
	static public UserSession getUserSession(Http.Session session) throws Exception {


		// A user id without an online session ends in an exception, so callers never receive null.
		final UserSession userSession = UserSession.getOnlineSession(SessionStorage.getUserId(session));

		if (userSession != null) {
			return userSession;
		}
		throw new Exception("No session is opened for this user!");
	}

	public Result AllowIFRame(@NotNull Result page) {
		// Allows the page to be framed only by pages of the same origin.
		return page.withHeaders("X-Frame-Options", "SAMEORIGIN");
	}

	/**
	 * Checks report read access, then company read access, then admin status, then a mode-specific
	 * license and ownership rule. throwException chooses between rethrowing and returning false
	 * for ACL failures and company-check failures.
	 */
	public boolean hasRunPermission(Http.Request req, @NotNull ReportRun run, boolean throwException) throws Exception {
		try {
			// The returned boolean is not used; a thrown ACLNoPermissionException goes to the
			// outer catch.
			permCheck(req, run.getReport(), ACLSubject.B2OUTPUT_READ);
			if (run.getCompanyObject() != null) {
				// Any exception from the company check is logged with the company id and code,
				// then rethrown or turned into false.
				try {
					permCheck(req, run.getCompanyObject(), ACLSubject.COMPANY_READ);
				} catch (Exception e) {
					logger.warn("Failed while checking permission for company {}:{}", run.getCompanyObject().getId(), run.getCompanyObject().getCode(), e);
					if (throwException) {
						throw e;
					}
					return false;
				}
			}
			User currentUser = AuthAction.getCurrentUser(req);
			assert currentUser != null;
			// Admins skip the mode, license and ownership checks below.
			if (currentUser.inAdminGroup()) return true;

			// B2W runs need the APPLICATIONS system permission, a present and unexpired license,
			// and ownership of the run.
			if (run.isB2WMode() && permSystemCheck(req, ACLSubject.APPLICATIONS, false)) {

				if (!hasb2Win()) {
					logger.error("You don't have a license for B2Output App!");
					return false;
				}
				if (isB2WinExpired()) {
					logger.error("Your B2Output App license has expired");
					return false;
				}

				String userName = run.getLoginUser();
				// The user owns the run if they executed it or their username equals its login
				// user. For example, a run executed by user 5 with login user "a" is denied to
				// user 6 named "b".
				if (!(run.getExecutedby() != null && run.getExecutedby().getId() == currentUser.getId()) && !userName.equals(currentUser.getUsername())) {
					return false;
				}
				return true;
			} else if (run.isMMMode() && permSystemCheck(req, ACLSubject.SMARTENGINE_ACCESS, false)) {
				if (!hasMM()) {
					logger.error("You don't have a license for Smart Engine!");
					return false;
				}
				if (isMMExpired()) {
					logger.error("Your SmartEngine license has expired");
					return false;
				}

				String userName = run.getLoginUser();
				if (!(run.getExecutedby() != null && run.getExecutedby().getId() == currentUser.getId()) && !userName.equals(currentUser.getUsername())) {
					return permCheck(req, run.getReport(), ACLSubject.B2OUTPUT_MOD);
				}
				return true;

			} else {
				// Runs in neither mode, or users lacking the mode's system permission, are denied.
				return false;
			}
		} catch (ACLNoPermissionException e) {
			// ACL failures anywhere above, including from the system checks in the conditions, end
			// here.
			if (throwException) {
				throw e;
			} else {
				logger.warn("You don't have access to subject {}, Report: {}, Message: {}", e.getSubject(), run.getReport().getReport(), e.getMessage(), e);
			}
			return false;
		}
	}

	public Result appendAssetCache(@NotNull Result result) {
		// Uses the configured static cache age as the Cache-Control value.
		return result.withHeader("Cache-Control", AppConfig.static_cache_age);
	}

	public Result noCache(@NotNull Result result) {
		// no-store stops browsers and proxies from keeping any copy.
		return result.withHeader("Cache-Control", "no-store");
	}
}

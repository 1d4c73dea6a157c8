package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.auth.AutoLoginLink;
import com.draradex.noms.app.auth.UserLogoutException;
import com.draradex.noms.app.auth.action.AuthAction;
import com.draradex.noms.app.auth.action.SessionStorage;
import com.draradex.noms.app.auth.session.UserSession;

import io.ebean.DB;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import models.system.Activity;
import models.users.LoginAttempts;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.mvc.Http;
import play.mvc.Result;
import play.test.Helpers;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class LoginControllerTest {

    private static final String PASSWORD = "Right-Pass-1";

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    private static User saveUser(String userName) {
        return SystemAcl.user(userName, PASSWORD);
    }

    private static Result route(Http.RequestBuilder request) {
        return Helpers.route(TestDb.app(), request);
    }

    private static Result postLogin(String login, String password, Map<String, String> cookie) {
        return route(Helpers.fakeRequest("POST", "/user/login").session(cookie)
                .bodyForm(Map.of("login", login, "password", password, "redirect", "/reports")));
    }

    private static Map<String, String> cookie(Result result) {
        return result.session() == null ? Map.of() : result.session().data();
    }

    private static String userId(Result result) {
        return cookie(result).get(SessionStorage.SESSION_USERID);
    }

    @Test
    public void rightPasswordGivesASessionAndLogoutEndsIt() {
        User user = saveUser("loginok");

        Result result = postLogin("loginok", PASSWORD, Map.of());
        assertEquals(Helpers.SEE_OTHER, result.status());
        assertEquals("/reports", result.redirectLocation().orElse(""));
        assertEquals(String.valueOf(user.getId()), userId(result));
        assertEquals(cookie(result).get(SessionStorage.SESSION_UUID), UserSession.getOnlineSession(user.getId()).getUuid().toString());

        Result logout = route(Helpers.fakeRequest("GET", "/user/logout").session(cookie(result)));
        assertEquals("/user/login", logout.redirectLocation().orElse(""));
        assertNull(userId(logout));
        assertNull(UserSession.getOnlineSession(user.getId()));
    }

    @Test
    public void wrongPasswordIsRefusedShownAndLogged() {
        User user = saveUser("loginbad");
        int attempts = LoginAttempts.LoginRetries("127.0.0.1");

        Result result = postLogin("loginbad", "Wrong-Pass-1", Map.of());
        assertEquals("/user/login?redirect=%2Freports", result.redirectLocation().orElse(""));
        assertEquals("Wrong username or password!", result.flash().get("error").orElse(""));
        assertNull(userId(result));
        assertNull(UserSession.getOnlineSession(user.getId()));
        assertEquals(1, DB.find(Activity.class).where().eq("user", user)
                .eq("acttype", ActivityAction.USR_LOGIN_WRONG_PASSWORD).findCount());
        assertEquals(attempts + 1, LoginAttempts.LoginRetries("127.0.0.1"));

        Result form = route(Helpers.fakeRequest("GET", "/user/login?redirect=%2Freports").flash(result.flash().data()));
        assertEquals(Helpers.OK, form.status());
        String html = Helpers.contentAsString(form);
        assertTrue(html.contains("Wrong username or password!"));
        assertTrue(html.contains("name=\"redirect\" value=\"/reports\""));
    }

    @Test
    public void autoLoginLinkLogsInAndATamperedOneIsRefused() {
        User user = saveUser("autouser");
        saveUser("autoother");
        String link = AutoLoginLink.generateLink(false, "", 4711, "autouser", AutoLoginLink.MODE_HOME, "/reports");

        Result tampered = route(Helpers.fakeRequest("GET", link.replace("/autouser?", "/autoother?")));
        assertEquals("/user/login?redirect=%2Freports", tampered.redirectLocation().orElse(""));
        assertNull(userId(tampered));

        Result result = route(Helpers.fakeRequest("GET", link));
        assertEquals("/reports", result.redirectLocation().orElse(""));
        assertEquals(String.valueOf(user.getId()), userId(result));
        assertNotNull(UserSession.getOnlineSession(user.getId()));
    }

    @Test
    public void freedSessionIsLoggedOutAndTheNewLoginGoesIn() throws Exception {
        User user = saveUser("killme");
        Map<String, String> first = cookie(postLogin("killme", PASSWORD, Map.of()));

        Result second = postLogin("killme", PASSWORD, Map.of());
        assertNull(userId(second));
        String killUrl = second.flash().get("killsess").orElse("");
        assertTrue(killUrl, killUrl.startsWith("/session/free/"));

        Result freed = route(Helpers.fakeRequest("GET", killUrl));
        assertEquals("/user/login?redirect=%2Freports", freed.redirectLocation().orElse(""));
        assertNull(UserSession.getOnlineSession(user.getId()));

        // The first browser's next request: AuthAction finds its cookies but no online session.
        Http.Request firstBrowser = Helpers.fakeRequest("GET", "/reports").session(first).build();
        UserLogoutException e = assertThrows(UserLogoutException.class, () -> AuthAction.AddUserLogin(firstBrowser,
                SessionStorage.getUUID(firstBrowser.session()), user, true, ""));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Session killed by User killme"));

        assertEquals(String.valueOf(user.getId()), userId(postLogin("killme", PASSWORD, Map.of())));
    }

    @Test
    public void idleSessionExpiresAndNoLongerHoldsTheLogin() {
        User user = saveUser("idleuser");
        Map<String, String> first = cookie(postLogin("idleuser", PASSWORD, Map.of()));
        UserSession.getOnlineSession(user.getId()).setLastActivity(
                Instant.now().minus(Duration.ofMinutes(AppConfig.login_session_expiration + 1)));

        Map<String, String> second = cookie(postLogin("idleuser", PASSWORD, Map.of()));
        assertEquals(String.valueOf(user.getId()), second.get(SessionStorage.SESSION_USERID));
        assertNotEquals(first.get(SessionStorage.SESSION_UUID), second.get(SessionStorage.SESSION_UUID));
        assertEquals(second.get(SessionStorage.SESSION_UUID), UserSession.getOnlineSession(user.getId()).getUuid().toString());
    }
}

package com.draradex.noms.app.auth.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.security.Passwords;
import com.draradex.noms.app.auth.check.AuthApiCallCheck;
import com.draradex.noms.app.auth.check.AuthJWT;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletionStage;

import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.test.Helpers;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * A signed API call and a bearer JWT each pass the user checks of AuthAction; its licence gate
 * still refuses the request while no licence is present.
 */
public class AuthActionTest {

    private static User user;

    @BeforeClass
    public static void setUp() {
        TestDb.start();
        user = SystemAcl.user("apiuser", "Api-Pass-1");
        user.generateNewApiKeys();
    }

    @Authentication
    private static void guarded() {
    }

    /**
     * AuthAction around a controller method annotated with a plain @Authentication.
     */
    private static Result callGuarded(Http.Request req) throws Exception {
        AuthAction action = new AuthAction();
        action.configuration = AuthActionTest.class.getDeclaredMethod("guarded").getAnnotation(Authentication.class);
        action.delegate = new Action.Simple() {
            @Override
            public CompletionStage<Result> call(Http.Request r) {
                fail("the request passed the licence gate");
                return null;
            }
        };
        return action.call(req).toCompletableFuture().get();
    }

    private static void assertRefusedByLicenceGate(Http.Request req) throws Exception {
        Result result = callGuarded(req);
        assertEquals(Helpers.BAD_REQUEST, result.status());
        assertTrue(Helpers.contentAsString(result).contains("license has been expired"));
    }

    /** A request of this method, with the signature of a GET of /api/reports signed at this time. */
    private static Http.Request signed(String method, long signedAt) {
        String signDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(signedAt));
        return Helpers.fakeRequest(method, "/api/reports").header("X-API-KEY", user.getApikey())
                .header("X-SIGN-DATE", signDate)
                .header("X-SIGN-TOKEN", Passwords.generateSHA1(user.getSecretSignKey() + "-GET-/api/reports-" + signDate).toUpperCase())
                .build();
    }

    @Test
    public void signedApiCallPassesTheUserCheckAndIsStoppedByTheLicenceGate() throws Exception {
        Http.Request req = signed("GET", System.currentTimeMillis());
        assertTrue(AuthApiCallCheck.isApiRequest(req));
        assertEquals(user.getId(), AuthApiCallCheck.isAPICallValid(req).getId());
        assertRefusedByLicenceGate(req);

        assertThrows(Exception.class, () -> AuthApiCallCheck.isAPICallValid(signed("POST", System.currentTimeMillis())));

        // In production, a request signed more than 12 hours ago is refused.
        Http.Request old = signed("GET", System.currentTimeMillis() - 13 * 3_600_000L);
        boolean prod = AppConfig.isProd;
        AppConfig.isProd = true;
        try {
            assertEquals("Got Expired Request!", assertThrows(Exception.class, () -> AuthApiCallCheck.isAPICallValid(old)).getMessage());
        } finally {
            AppConfig.isProd = prod;
        }
    }

    @Test
    public void bearerJwtPassesTheUserCheckAndIsStoppedByTheLicenceGate() throws Exception {
        Http.Request req = Helpers.fakeRequest("GET", "/api/reports")
                .header(AuthJWT.HEADER_AUTH, "Bearer " + AuthJWT.generateToken(user, false)).build();
        assertTrue(AuthJWT.isJWTAuthRequest(req));
        assertEquals(user.getId(), AuthJWT.checkToken(req.header(AuthJWT.HEADER_AUTH).get()).getId());
        assertRefusedByLicenceGate(req);

        int lifeHours = AppConfig.login_expiration;
        AppConfig.login_expiration = -1;
        try {
            String expired = AuthJWT.generateToken(user, false);
            Exception e = assertThrows(Exception.class, () -> AuthJWT.checkToken(expired));
            assertEquals("Token has expired, regenerate a new token.", e.getMessage());
        } finally {
            AppConfig.login_expiration = lifeHours;
        }
    }
}

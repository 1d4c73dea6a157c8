/*
 * Authenticates signed API calls from request headers: the API key selects a user, who must have
 * API access, and the call passes only if the signature token equals a hash of that user's secret
 * sign key, the HTTP method, the path and the signing time. Where the freshness check applies,
 * that signing time must also be under 12 hours old. The one-argument isAPICallValid reads the
 * headers and delegates to the five-argument form, which returns the user or throws.
 */
package com.draradex.noms.app.auth.check;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.RequestHelper;
import com.draradex.core.security.Passwords;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import models.users.User;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Http;

/**
 * Authentication check for signed API calls.
 */
public class AuthApiCallCheck {

    private static final Logger log = LoggerFactory.getLogger(AuthApiCallCheck.class);

    private static final String HEADER_API_KEY = "X-API-KEY";
    private static final String HEADER_SIGN_DATE = "X-SIGN-DATE";
    private static final String HEADER_SIGN_TOKEN = "X-SIGN-TOKEN";

    /**
     * Digest choice for the signature: SHA1 by default, MD5 when the User-Agent contains curl.
     */
    enum HashingType { MD5, SHA1}

    /**
     * A key header that is present but empty still counts as an API request here; isAPICallValid
     * later rejects it with Got empty X-API-KEY.
     */
    public static boolean isApiRequest(Http.Request req) {
        String apiKey = RequestHelper.getHeaderValue(req, HEADER_API_KEY);
        return apiKey != null;
    }

    /**
     * Checks that the API call is completely and correctly signed, and returns the matching user.
     */
    @NotNull
    public static User isAPICallValid(Http.Request req) throws Exception {
        String apiKey = RequestHelper.getHeaderValue(req, HEADER_API_KEY);
        String signToken = RequestHelper.getHeaderValue(req, HEADER_SIGN_TOKEN);
        String signDate = RequestHelper.getHeaderValue(req, HEADER_SIGN_DATE);
        String agent = RequestHelper.getHeaderValue(req, "User-Agent");
        return isAPICallValid(req, apiKey, signToken, signDate, agent);
    }

    @Contract("_, null, _, _, _ -> fail")
    @NotNull
    public static User isAPICallValid(Http.Request req, String apiKey, String signToken, String signDate, String agent) throws Exception {
        // expireAfterHours sets how long a signing time stays valid; the curl branch below
        // replaces the other two defaults.
        HashingType hashingType = HashingType.SHA1;
        String dateFormat = "yyyy-MM-dd HH:mm";
        int expireAfterHours = 12;

        if (apiKey != null) {
            String currentIp = RequestHelper.ipAddress(req);
            log.trace("New H-MAC Auth from {} Agent {}", currentIp, agent);

            if (apiKey.isEmpty()) {
                log.error("API - Got empty " + HEADER_API_KEY + " from IP: " + currentIp);
                throw new Exception("Got empty " + HEADER_API_KEY);
            }

            // The match is case-sensitive on the lowercase text curl; such clients sign with MD5
            // and send the date with single-letter month, hour and minute fields.
            if (agent != null && agent.contains("curl")) {
                hashingType = HashingType.MD5;
                dateFormat = "yyyy-M-dd H:m";
            }

            if (signToken == null || signToken.isEmpty()) {
                log.error("API - Got empty " + HEADER_SIGN_TOKEN + " from IP: " + currentIp);
                throw new Exception("Got empty " + HEADER_SIGN_TOKEN);
            }

            User apiUser = User.getuserbyAPIKey(apiKey);

            if (apiUser == null) {
                log.error("API - Got invalid X-API-Key '{}' from IP: {}, Path: {}",
                        apiKey, currentIp, req.path());
                throw new Exception("Got invalid X-API-Key '" + apiKey + "'");
            }
            if (!apiUser.isApiEnabled()) {
                log.error("API - User '" + apiUser.getId() + ":" + apiUser.getDisplayName() + "', IP: " + currentIp + " - API usage not enabled!");
                throw new Exception("API usage not enabled");
            }

            // Runs only in production when the customer flag in AppConfig is false; otherwise any
            // signing time passes as long as the signature matches.
            if (AppConfig.isProd && !AppConfig.isDraradexCustomer) {
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                try {
                    Date currentTime = new Date();
                    Date signedDateObj = formatter.parse(signDate);
                    // Adds 12 hours in long milliseconds (12 × 3,600,000 = 43,200,000), so a
                    // request signed at 08:00 is accepted until 20:00 and rejected once the
                    // current time is later than that.
                    signedDateObj = new Date(signedDateObj.getTime() + (((long) expireAfterHours) * 3_600_000));
                    if (signedDateObj.before(currentTime)) {
                        log.error("API - Got expired request: {}, From: '{}:{}', IP: {}",
                                signDate, apiUser.getId(), apiUser.getDisplayName(), currentIp);
                        throw new Exception("Got Expired Request!");
                    }
                } catch (ParseException e) {
                    log.error("API - Got expired request:{}, From: '{}:{}', IP: {}",
                            signDate, apiUser.getId(), apiUser.getDisplayName(), currentIp, e);
                    throw new Exception("Got Expired Request!");
                }

            }

            // The signDate string is hashed exactly as received, so the client must hash the same
            // text it put in the header.
            String signature = getHMacSignature(hashingType, apiUser, req, signDate);
            if (MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8),
                    signToken.getBytes(StandardCharsets.UTF_8))) {
                return apiUser;
            } else {
                log.error("API - Got invalid Signed hash from User: '" + apiUser.getId() + ":" + apiUser.getDisplayName() + "', IP: " + currentIp);
                throw new Exception("Got invalid Signed Token!");
            }

        } else {
            throw new Exception("No API key provided!");
        }
    }

    /**
     * Builds secretSignKey-METHOD-path-signDate, e.g. key K, GET, /api/items and signing time S
     * give K-GET-/api/items-S; the SHA1 hex is uppercased, while the MD5 result is returned as
     * Passwords produces it, and the later comparison is case-sensitive.
     */
    private static String getHMacSignature(@NotNull HashingType hashingType, @NotNull User user, @NotNull Http.Request req, String signDate) throws NoSuchAlgorithmException {
        String originalHashString = user.getSecretSignKey()
                + "-" + req.method()
                + "-" + req.path()
                + "-" + signDate;

        if (hashingType.equals(HashingType.MD5)) {
            return Passwords.generateMD5(originalHashString);
        } else {
            return Passwords.generateSHA1(originalHashString).toUpperCase();
        }
    }

}

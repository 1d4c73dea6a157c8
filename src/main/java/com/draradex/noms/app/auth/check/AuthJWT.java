package com.draradex.noms.app.auth.check;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.RequestHelper;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import models.acl.UserGroup;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Http;

/**
 * JWT Authentication handler, Works for UI and API calls.
 */
public class AuthJWT {

    private static final Logger log = LoggerFactory.getLogger(AuthJWT.class);

    public static final String HEADER_AUTH = "Authorization";

    /**
     * Generate new JWT for user using its details
     * @param user User object
     * @param longLife if the token expire after standard time or never expire.
     * @return the new token as string
     */
    public static String generateToken(@NotNull User user, boolean longLife) {
        JwtBuilder jwtBuild = Jwts.builder()
                .signWith(SignatureAlgorithm.HS512, AppConfig.secretKey);

        Claims claims = Jwts.claims();
        List<String> groups = new ArrayList<>();
        for (UserGroup group : user.getGroups())
            groups.add(group.getName());

        claims.put("grps", groups);
        claims.put("admin", user.inAdminGroup());
        claims.put("user", user.getUsername());
        claims.put("lnglife", longLife);

        if (!longLife) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, AppConfig.login_expiration);
            jwtBuild = jwtBuild.setExpiration(calendar.getTime());
            claims.setExpiration(calendar.getTime());
        }

        log.debug("Generating token for user {}, Long: {}", user.getUsername(), longLife);

        return jwtBuild
                .setClaims(claims)
                .setSubject(user.getUsername())
                .compact();
    }

    /**
     * Check if the request is JWT authentication, e.g. the Authorization header exists.
     * Requests from Microsoft Office agents are ignored.
     * @param req the current request
     * @return true if found.
     */
    public static boolean isJWTAuthRequest(Http.Request req) {
        String authValue = RequestHelper.getHeaderValue(req, HEADER_AUTH);
        String agent = RequestHelper.getHeaderValue(req, "User-Agent");
        if (agent != null && agent.toLowerCase().contains("microsoft office")) {
            log.info("Ignored auth from Microsoft agent: {}", agent);
            return false;
        }

        return (authValue != null) && (!authValue.isEmpty());
    }

    /**
     * Check if the token provided is a valid token from the server.
     * @param token the JWT token to parse
     * @return the user object of a valid token; throws if the token is not valid.
     */
    public static User checkToken(String token) throws Exception {
        if (token == null || token.isEmpty()) throw new Exception("Token can't be empty!");

        if (token.startsWith("Bearer ")) {
            token = token.replace("Bearer", "").trim();
        }

        try {
            Jws<Claims> claim = Jwts.parser()
                    .setSigningKey(AppConfig.secretKey)
                    .parseClaimsJws(token);

            Claims claimBody = claim.getBody();
            String userName = claimBody.getSubject();
            if (userName == null || userName.isEmpty()) {
                throw new Exception("Got empty JWT subject, " +
                        "You may forgot to enable API for this user!");
            }
            User currentUser = User.getuserbyusername(userName);
            if (currentUser == null) {
                throw new Exception("Failed to find user: " + userName + ".");
            }

            return currentUser;
        } catch (ExpiredJwtException e) {
            throw new Exception("Token has expired, regenerate a new token.");
        } catch (SignatureException e) {
            throw new Exception("Untrusted JWT, Error: " + e.getMessage());
        } catch (Exception e) {
            log.error("Failed to check JWT Auth token.");
            throw new Exception("Error occurred while checking JWT authentication.", e);
        }
    }
}

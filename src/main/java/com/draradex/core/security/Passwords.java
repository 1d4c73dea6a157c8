package com.draradex.core.security;

import com.draradex.core.helpers.AppConfig;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.crypto.generators.OpenBSDBCrypt;

/**
 * Password hashes, digests and the signed tokens of server links.
 */
public class Passwords {
    private static final int BCRYPT_COST = 10;
    private static final SecureRandom random = new SecureRandom();

    /**
     * How long a link token stays valid. It covers the link caches of stored files (2 h after
     * write for file URLs, 3 h after access for thumbnails) with room to spare.
     */
    public static final long TOKEN_VALIDITY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A salted BCrypt hash of 60 characters.
     */
    public static String createPassword(String plain) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return OpenBSDBCrypt.generate(plain.toCharArray(), salt, BCRYPT_COST);
    }

    /**
     * True when plain matches a hash made by createPassword; false for anything else, including
     * a missing or malformed stored hash.
     */
    public static boolean checkPassword(String plain, String stored) {
        if (plain == null || stored == null || stored.isEmpty()) {
            return false;
        }
        try {
            return OpenBSDBCrypt.checkPassword(stored, plain.toCharArray());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String generateMD5(String text) {
        return DigestUtils.md5Hex(text);
    }

    /** Lowercase hex SHA-1 of the UTF-8 text. */
    public static String generateSHA1(String text) {
        return DigestUtils.sha1Hex(text);
    }

    /**
     * A stable number for a relative file path, used as the id of its download token.
     */
    public static long FilePath2Long(String relativePath) {
        return ByteBuffer.wrap(DigestUtils.sha256(relativePath)).getLong();
    }

    public static SecureToken generateToken(long id) {
        long timestamp = System.currentTimeMillis();
        return new SecureToken(timestamp, mainToken(timestamp, id), "");
    }

    public static SecureToken generateTokenWithLogin(long id, String login) {
        long timestamp = System.currentTimeMillis();
        return new SecureToken(timestamp, mainToken(timestamp, id), userToken(timestamp, login));
    }

    /**
     * True when mainToken was made by generateToken for this id at this timestamp, and the
     * timestamp is within TOKEN_VALIDITY_MILLIS of now.
     */
    public static boolean checkToken(long timestamp, String mainToken, long id) {
        return isFresh(timestamp) && sameToken(mainToken(timestamp, id), mainToken);
    }

    /**
     * As checkToken, and userToken must also match the login.
     */
    public static boolean checkTokenWithLogin(long timestamp, String mainToken, String userToken, long id, String login) {
        return checkToken(timestamp, mainToken, id) && sameToken(userToken(timestamp, login), userToken);
    }

    private static boolean isFresh(long timestamp) {
        return Math.abs(System.currentTimeMillis() - timestamp) <= TOKEN_VALIDITY_MILLIS;
    }

    private static boolean sameToken(String expected, String given) {
        return given != null && MessageDigest.isEqual(
                expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }

    static String mainToken(long timestamp, long id) {
        return hmac("id|" + timestamp + "|" + id);
    }

    private static String userToken(long timestamp, String login) {
        return hmac("login|" + timestamp + "|" + login);
    }

    /**
     * URL-safe Base64 (no padding) of HMAC-SHA256 with the server's secret key.
     */
    private static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AppConfig.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

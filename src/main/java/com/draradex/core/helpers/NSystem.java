package com.draradex.core.helpers;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.security.SecureRandom;

public class NSystem {
    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * A random alphanumeric string of exactly len characters, safe for file names, URLs and keys.
     */
    public static String getRandomIdentifier(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALPHANUM.charAt(random.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    /**
     * Random int between min and max, both included.
     */
    public static int randInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Compares two IP literals by address, so "::1" equals "127.0.0.1" (both loopback) and
     * "::ffff:10.0.0.1" equals "10.0.0.1". Anything that is not an IP literal is compared as text,
     * with no name lookup.
     */
    public static boolean isSameIp(String ip1, String ip2) {
        if (ip1 == null || ip2 == null) {
            return false;
        }
        String a = ip1.trim();
        String b = ip2.trim();
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        if (!TextHelper.validIP(a) || !TextHelper.validIP(b)) {
            return false;
        }
        InetAddress addrA = InetAddresses.forString(a);
        InetAddress addrB = InetAddresses.forString(b);
        return addrA.equals(addrB) || (addrA.isLoopbackAddress() && addrB.isLoopbackAddress());
    }
}

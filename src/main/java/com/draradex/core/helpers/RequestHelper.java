package com.draradex.core.helpers;

import play.mvc.Http;

public class RequestHelper {

    /**
     * The client address. Play already resolves X-Forwarded-For for the configured trusted proxies.
     */
    public static String ipAddress(Http.Request req) {
        return req.remoteAddress();
    }

    /**
     * The header value, or null when the header is absent.
     */
    public static String getHeaderValue(Http.Request req, String name) {
        return req.header(name).orElse(null);
    }

    /**
     * True for requests sent by browser scripts (X-Requested-With: XMLHttpRequest).
     */
    public static boolean isAjax(Http.Request req) {
        return "XMLHttpRequest".equalsIgnoreCase(getHeaderValue(req, "X-Requested-With"));
    }

    public static boolean hasParamNotEmpty(Http.Request req, String name) {
        return !getParamString(req, name).isEmpty();
    }

    /**
     * The query parameter, or "" when it is absent.
     */
    public static String getParamString(Http.Request req, String name) {
        return req.queryString(name).orElse("");
    }
}

package com.draradex.core.helpers;

import org.apache.commons.lang3.StringEscapeUtils;

public class HTMLUtil {

    /**
     * Escapes text for display inside HTML, e.g. {@code "Name" <mail@x>}.
     */
    @SuppressWarnings("deprecation")
    public static String stringToHTMLString(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }
}

package com.draradex.core.defines;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modules a legacy role grants rights on: module key mapped to its label.
 */
public final class Permissions {
    private static final Permissions instance = new Permissions();

    private final Map<String, String> perms;

    private Permissions() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("users", "Users");
        map.put("groups", "Groups");
        map.put("reports", "Reports");
        map.put("runs", "Runs");
        map.put("contacts", "Contacts");
        map.put("companies", "Companies");
        map.put("printers", "Printers");
        map.put("system", "System");
        perms = Collections.unmodifiableMap(map);
    }

    public static Permissions getInstance() {
        return instance;
    }

    public Map<String, String> getPerms() {
        return perms;
    }
}

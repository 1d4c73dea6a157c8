package com.draradex.core.helpers;

public class OSValidator {
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("win");
    }
}

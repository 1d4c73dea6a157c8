package com.draradex.core.helpers;

import com.draradex.core.defines.AdminLogLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin log of a run item, stored as JSON. getLogLines returns the live list, so lines can be
 * changed in place.
 */
public class AdminLog {
    private final List<AdminLogLine> logLines = new ArrayList<>();

    public void AddLog(String type, String msg, long indexid, String status, boolean resolvable) {
        logLines.add(new AdminLogLine(type, msg, indexid, status, resolvable));
    }

    public List<AdminLogLine> getLogLines() {
        return logLines;
    }
}

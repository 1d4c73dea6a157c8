package com.draradex.core.defines;

import lombok.Getter;
import lombok.Setter;

/**
 * One line of a run item's admin log: what was done (type), how it ended (status: success,
 * failed or warning) and the index of the distribution entry it belongs to.
 */
@Getter
@Setter
public class AdminLogLine {
    private String type;
    private String msg;
    private long indexid;
    private String status;
    private boolean resolvable;
    private boolean resolved;

    public AdminLogLine() {
    }

    public AdminLogLine(String type, String msg, long indexid, String status, boolean resolvable) {
        this.type = type;
        this.msg = msg;
        this.indexid = indexid;
        this.status = status;
        this.resolvable = resolvable;
        this.resolved = false;
    }
}

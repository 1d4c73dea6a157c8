/*
 * Checked exception that executeWithCheck throws when the same job is still queued or running.
 */
package com.draradex.noms.app.dbcon.sync;

public class JobRunningException extends Exception {

    private static final long serialVersionUID = 1L;

    public JobRunningException() {
    }

    public JobRunningException(String message) {
        super(message);
    }

}

/*
 * Checked exception that fillTableData throws when reading indexes and foreign keys takes over 50
 * ms.
 */
package com.draradex.noms.app.dbcon.sync;

public class DBSyncSlowException extends Exception {

    private static final long serialVersionUID = 1L;

    public DBSyncSlowException() {
    }

    public DBSyncSlowException(String message) {
        super(message);
    }

}

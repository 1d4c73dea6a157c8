/*
 * Names three kinds of database sync: tables, schemas and status.
 */
package com.draradex.noms.app.dbcon.sync;

public enum DatabaseSyncType {

    TABLES,
    SCHEMAS,
    STATUS

}

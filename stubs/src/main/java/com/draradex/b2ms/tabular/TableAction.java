// Stand-in for the TableAction enum of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves: what the rows do to a named table of the Excel template.
package com.draradex.b2ms.tabular;

public enum TableAction {
    /** No table: the header and rows go below what the sheet already holds. */
    BLANK,
    /** The table's rows are replaced by the new ones. */
    REPLACE,
    /** The new rows are added after the table's rows. */
    APPEND
}

/*
 * The kinds a column can have; ColumnSettings treats every value except REGULAR as extra.
 */
package com.draradex.wizard.models.tabular;

public enum ColumnType {
	REGULAR,
	EXTRA_VAR,
	EXTRA_FORMULA
}

package com.draradex.noms.inmemdb;

import java.sql.Types;

/**
 * Column types of the in-memory tables, as java.sql.Types names them.
 */
public enum FieldDataType {
	BIT, TINYINT, SMALLINT, INTEGER, BIGINT, FLOAT, REAL, DOUBLE, NUMERIC, DECIMAL,
	CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB,
	DATE, TIME, TIMESTAMP, TIME_WITH_TIMEZONE, TIMESTAMP_WITH_TIMEZONE,
	BINARY, VARBINARY, LONGVARBINARY, BLOB, BOOLEAN, OTHER;

	/**
	 * Maps a java.sql.Types code (DatabaseMetaData DATA_TYPE); an unlisted code gives OTHER.
	 */
	public static FieldDataType fromInt(int sqlType) {
		switch (sqlType) {
			case Types.BIT: return BIT;
			case Types.TINYINT: return TINYINT;
			case Types.SMALLINT: return SMALLINT;
			case Types.INTEGER: return INTEGER;
			case Types.BIGINT: return BIGINT;
			case Types.FLOAT: return FLOAT;
			case Types.REAL: return REAL;
			case Types.DOUBLE: return DOUBLE;
			case Types.NUMERIC: return NUMERIC;
			case Types.DECIMAL: return DECIMAL;
			case Types.CHAR: return CHAR;
			case Types.VARCHAR: return VARCHAR;
			case Types.LONGVARCHAR: return LONGVARCHAR;
			case Types.NCHAR: return NCHAR;
			case Types.NVARCHAR: return NVARCHAR;
			case Types.LONGNVARCHAR: return LONGNVARCHAR;
			case Types.CLOB: return CLOB;
			case Types.NCLOB: return NCLOB;
			case Types.DATE: return DATE;
			case Types.TIME: return TIME;
			case Types.TIMESTAMP: return TIMESTAMP;
			case Types.TIME_WITH_TIMEZONE: return TIME_WITH_TIMEZONE;
			case Types.TIMESTAMP_WITH_TIMEZONE: return TIMESTAMP_WITH_TIMEZONE;
			case Types.BINARY: return BINARY;
			case Types.VARBINARY: return VARBINARY;
			case Types.LONGVARBINARY: return LONGVARBINARY;
			case Types.BLOB: return BLOB;
			case Types.BOOLEAN: return BOOLEAN;
			default: return OTHER;
		}
	}
}

/*
 * Lists the kinds of server a record can belong to. Each constant pairs the string that is stored
 * in the database and written to JSON with a label for display.
 */
package models.system;

import com.fasterxml.jackson.annotation.JsonValue;

import io.ebean.annotation.DbEnumValue;

/**
 * Used to categorize the type of the server
 */
public enum InputServerSystemTypes {
	INFOR_LN("INFOR_LN", "Infor LN"),
	BAAN_IV("BAAN_IV", "Baan 4"),
	BAAN_V("BAAN_V", "Baan 5"),
	SAP("SAP", "SAP"),
	INFOR_M3("INFOR_M3", "Infor M3"),

	MANUAL("MANUAL", "Manual"),
	/**
	 * These older lowercase strings let rows that still hold them map to a constant. Some of their
	 * labels repeat those of current entries.
	 */
	@Deprecated
	OLD_INFOR("infor", "Infor"),			// DEPRECATED
	@Deprecated
	OLD_INFORLN("infor LN", "Infor LN"),	// DEPRECATED
	@Deprecated
	OLD_INFORV("infor V", "Infor V"),		// DEPRECATED
	@Deprecated
	OLD_SAP("sap", "SAP"),					// DEPRECATED
	@Deprecated
	OLD_MANUAL("manual", "Manual"),			// DEPRECATED
	@Deprecated
	OLD_MANUAL2("manaul", "Manual"),		// DEPRECATED
	;

	final String dbValue;
	final String display;

	InputServerSystemTypes(final String dbValue, final String display) {
		this.dbValue = dbValue;
		this.display = display;
	}

	/**
	 * One string serves as both the JSON value and the database value, so changing a dbValue
	 * changes what stored rows must contain.
	 */
	@JsonValue
	@DbEnumValue
	public String getValue() {
		return dbValue;
	}

	public String displayName() {
		return this.display;
	}

	/**
	 * Should show companies?
	 */
	public boolean showCompanies() {
		// Only INFOR_LN, BAAN_V and BAAN_IV return true. The deprecated OLD_INFORLN and OLD_INFORV
		// return false.
		return (
				this.equals(INFOR_LN) ||
				this.equals(BAAN_V) ||
				this.equals(BAAN_IV)
		);
	}
}

/*
 * Lists two launch types, each stored by Ebean as the lowercase string that getValue returns.
 */
package models.reports.configs;

import io.ebean.annotation.DbEnumValue;

public enum LaunchType {
	BROWSER("browser"),
	DESKTOP("desktop");


	final String dbValue;

	LaunchType(String dbValue) { this.dbValue = dbValue; }

	@DbEnumValue
	public String getValue() { return dbValue; }

}

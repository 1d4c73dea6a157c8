/*
 * Source of a report run, stored by Ebean as each EnumValue string.
 */
package models.reports.run;

import io.ebean.annotation.EnumValue;

public enum ReportRunSrc {
	@Deprecated
	@EnumValue("builder")
	BUILDER,
	@EnumValue("erp")
	ERP,
	@EnumValue("local")
	LOCAL,
}

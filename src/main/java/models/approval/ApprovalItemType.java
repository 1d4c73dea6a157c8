/*
 * Lists the kinds of approval history steps. Each is stored in the database under its short string
 * code rather than its ordinal.
 */
package models.approval;

import io.ebean.annotation.DbEnumValue;

public enum ApprovalItemType {

	AMOUNT_CHANGED("chgamount"), CURRENCY_CHANGED("chgcurrency"),
	BP_CHANGED("chgbp"),
	BUYER_CHANGED("chgbuyer"),
	VOID_DOC("appvoid"), DENY_DOC("appdenied"), RELEASE_DOC("release"),

	SIGN_DOC("sign"), SIGN_ON_BEHALF_DOC("signonbehalf"), START_PROCESS("startprocess");

	final String dbValue;

	/**
	 * Ebean reads and writes this code for the column.
	 */
	@DbEnumValue
	public String getValue() {
		return this.dbValue;
	}

	private ApprovalItemType(String value) {
		this.dbValue = value;
	}

}

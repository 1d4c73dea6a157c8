/*
 * Carries the Excel-specific options of a generation request; GenParams creates one in its
 * constructor and exposes it through getExcel, and every option here is a plain read and write
 * property with no checks.
 */
package com.draradex.gen;

import com.draradex.b2ms.tabular.TableAction;

public class ExcelParams {
	/**
	 * dateOrder, charMode and language start as null, unlike the other String fields, so readers
	 * must handle null.
	 */
	private String dateOrder;
	private String charMode;
	private String language;
	private String templateFilePath = "";
	private String templateSheet = "";
	private String tableName = "";
	/**
	 * Starts as TableAction.BLANK and keepSheet as false, so a caller that sets nothing gets those
	 * values.
	 */
	private TableAction tableAction = TableAction.BLANK;
	private boolean keepSheet = false;

	public ExcelParams() {
	}
	
	public String getTemplateFilePath() {
		return templateFilePath;
	}

	public void setTemplateFilePath(String templateFilePath) {
		this.templateFilePath = templateFilePath;
	}

	public String getTemplateSheet() {
		return templateSheet;
	}

	public void setTemplateSheet(String templateSheet) {
		this.templateSheet = templateSheet;
	}

	public String getCharMode() {
		return charMode;
	}

	public void setCharMode(String charMode) {
		this.charMode = charMode;
	}

	public String getDateOrder() {
		return dateOrder;
	}

	public void setDateOrder(String dateOrder) {
		this.dateOrder = dateOrder;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String table) {
		this.tableName = table;
	}

	public TableAction getTableAction() {
		return tableAction;
	}

	public void setTableAction(TableAction tableAction) {
		this.tableAction = tableAction;
	}

	public boolean isKeepSheet() {
		return keepSheet;
	}

	public void setKeepSheet(boolean keepSheet) {
		this.keepSheet = keepSheet;
	}
}

package com.draradex.noms.inmemdb;

import java.util.Date;
import java.util.List;

/**
 * What DBOutput prints around a table: company, description, date, column headers and widths.
 */
public class DBOutputMetaData {

	private final String company;
	private final String description;
	private final Date date;
	private final List<String> headerData;
	private final List<Integer> colsWidth;

	public DBOutputMetaData(String company, String description, Date date, List<String> headerData,
		List<Integer> colsWidth) {
		this.company = company;
		this.description = description;
		this.date = date;
		this.headerData = headerData;
		this.colsWidth = colsWidth;
	}

	public String getCompany() {
		return company;
	}

	public String getDescription() {
		return description;
	}

	public Date getDate() {
		return date;
	}

	public List<String> getHeaderData() {
		return headerData;
	}

	public List<Integer> getColsWidth() {
		return colsWidth;
	}
}

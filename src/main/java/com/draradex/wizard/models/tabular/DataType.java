package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The data type chosen for a column or block; tab is the Excel type asked for the table output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataType {

	private String tab;

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}
}

/*
 * Holds a tabular layout's settings: a sortCase flag, a rearranged flag, a list of sort keys and
 * the column list. importFromJson builds an instance from a Jackson tree, and hasExtras checks
 * whether any column's ColumnSettings is of a non-REGULAR type.
 */
package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.helpers.JsonMappedObject;

import java.util.ArrayList;

import play.Logger;
import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TabularSettings extends JsonMappedObject<TabularSettings> {

	private static final Logger.ALogger logger = Logger.of(TabularSettings.class);
	
	private boolean sortCase;
	private boolean rearranged;
	private ArrayList<SortBy> sortBy;
	private ArrayList<b2wColumn> columns;

	/**
	 * Starts with empty lists and both flags false, so hasExtras on a new instance returns false.
	 */
	public TabularSettings() {
		setSortBy(new ArrayList<>());
		setColumns(new ArrayList<>());
		setRearranged(false);
		setSortCase(false);
	}

	/**
	 * Converts the tree with the shared Play Json mapper. Any failure is logged with its message
	 * and then rethrown unchanged, so callers still receive the original exception type.
	 */
	public static TabularSettings importFromJson(JsonNode jsonData) throws Exception {
		try {
			ObjectMapper objectMapper = Json.mapper();
			return objectMapper.treeToValue(jsonData, TabularSettings.class);
		} catch (Exception e) {
			logger.error("TabularSettings - Failed to serialize the Json Object, Error: " + e.getMessage() + "!", e);
			throw e;
		}
	}
	
	/**
	 * Returns true at the first column whose settings exist and report extra, meaning the type is
	 * EXTRA_VAR or EXTRA_FORMULA. Columns with null settings are skipped, and an empty list gives
	 * false.
	 */
	public boolean hasExtras() {
		for (b2wColumn col : columns) {
			if (col.getSettings() != null && col.getSettings().isExtra()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSortCase() {
		return sortCase;
	}

	public void setSortCase(boolean sortCase) {
		this.sortCase = sortCase;
	}

	public boolean isRearranged() {
		return rearranged;
	}

	public void setRearranged(boolean rearranged) {
		this.rearranged = rearranged;
	}

	public ArrayList<SortBy> getSortBy() {
		return sortBy;
	}

	public void setSortBy(ArrayList<SortBy> sortBy) {
		this.sortBy = sortBy;
	}

	public ArrayList<b2wColumn> getColumns() {
		return columns;
	}

	public void setColumns(ArrayList<b2wColumn> columns) {
		this.columns = columns;
	}

}

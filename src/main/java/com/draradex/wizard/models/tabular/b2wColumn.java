package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A column of the table output: where it sits in the converted line (fromPos..toPos), its
 * 1-based output order, "Keep" or "Delete", its header text and type, and its settings (regular,
 * or an extra variable or formula column).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class b2wColumn {

	private ColumnSettings settings = new ColumnSettings();
	private String description;
	private int order;
	private String action = "Keep";
	private String dataType;
	private DataType dataTypeObj;
	private int fromPos;
	private int toPos;
	private boolean removeLeadingSpaces;
	private boolean removeTrailingSpaces;
	private boolean renamed;

	/**
	 * True when the settings make it an extra column.
	 */
	public boolean isExtra() {
		return settings != null && settings.isExtra();
	}

	public ColumnSettings getSettings() {
		return settings;
	}

	public void setSettings(ColumnSettings settings) {
		this.settings = settings;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public DataType getDataTypeObj() {
		return dataTypeObj;
	}

	public void setDataTypeObj(DataType dataTypeObj) {
		this.dataTypeObj = dataTypeObj;
	}

	public int getFromPos() {
		return fromPos;
	}

	public void setFromPos(int fromPos) {
		this.fromPos = fromPos;
	}

	public int getToPos() {
		return toPos;
	}

	public void setToPos(int toPos) {
		this.toPos = toPos;
	}

	public boolean isRemoveLeadingSpaces() {
		return removeLeadingSpaces;
	}

	public void setRemoveLeadingSpaces(boolean removeLeadingSpaces) {
		this.removeLeadingSpaces = removeLeadingSpaces;
	}

	public boolean isRemoveTrailingSpaces() {
		return removeTrailingSpaces;
	}

	public void setRemoveTrailingSpaces(boolean removeTrailingSpaces) {
		this.removeTrailingSpaces = removeTrailingSpaces;
	}

	public boolean isRenamed() {
		return renamed;
	}

	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}
}

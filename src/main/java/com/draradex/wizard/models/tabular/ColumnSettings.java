/*
 * Holds one table column's settings: a column type, a value and a default value, a parameter list,
 * and an ordered list of formula parts that it turns into spreadsheet formula text. Jackson
 * serializes isExtra as "extra" but leaves the formula text out of JSON.
 */
package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.NSystem;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnSettings {

	/**
	 * Defaults to REGULAR, so a new column does not count as extra until its type is changed.
	 */
	private ColumnType type = ColumnType.REGULAR;
	
	private String uid;
	private String value = "";
	private String defaultValue = "";
	private List<ColumnVarParam> params;
	private List<FormulaPart> fItems;

	public ColumnSettings() {
		params = new ArrayList<>();
		fItems = new ArrayList<>();
		// Each new instance gets a fresh six-character random identifier; when Jackson
		// deserializes, it builds through this constructor and then overwrites uid through setUid
		// if the JSON carries one.
		setUid(NSystem.getRandomIdentifier(6));
	}
	
	@JsonProperty("extra")
	public boolean isExtra() {
		return !getType().equals(ColumnType.REGULAR);
	}
	
	/**
	 * Concatenates the parts in list order. A column part holds a 1-based column number as text,
	 * which becomes letters; when i is above zero the row number is appended. With parts "3", "+",
	 * "1", i=5 gives "C5+A5" and i=0 gives "C+A". Every other part is copied unchanged. A column
	 * part that is not numeric makes parseInt throw NumberFormatException.
	 */
	@JsonIgnore
	public String getPOIFormula(int i) {
		String out = "";
		for (FormulaPart p : getfItems()) {
			if (p.isCol()) {
				String getChar = getCharForNumber(Integer.parseInt(p.getPart()));
				if (i > 0) {
					out += getChar + i;
				} else {
					out += getChar;
				}
			} else if (p.isMethod()) {
				out += p.getPart();
			} else {
				out += p.getPart();
			}
		}
		return out;
	}
	
	/**
	 * Maps 1..26 to 'A'..'Z' by adding 64 to the character code, so 3 becomes 'C'. Larger numbers
	 * continue as spreadsheet column letters, so 27 becomes "AA". Zero or a negative number returns null.
	 */
	private static String getCharForNumber(int i) {
	    String x = null;
	    for (int n = i; n > 0; n = (n - 1) / 26) {
	        x = (char) ((n - 1) % 26 + 65) + (x != null ? x : "");
	    }
	    return x;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public ColumnType getType() {
		return type;
	}

	public void setType(ColumnType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<ColumnVarParam> getParams() {
		return params;
	}

	public void setParams(List<ColumnVarParam> params) {
		this.params = params;
	}

	public List<FormulaPart> getfItems() {
		return fItems;
	}

	public void setfItems(List<FormulaPart> fItems) {
		this.fItems = fItems;
	}
	
}

/*
 * Describes one token of a column formula. Flags mark the token as a column reference, a function
 * opener or punctuation, and the token carries the text written into the formula plus a text shown
 * to users. allParts builds a fresh catalogue of the fixed tokens: brackets and operators first,
 * then spreadsheet functions. Each function is written with its opening bracket, so a separate ")"
 * part is needed to close it.
 */
package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.NSystem;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormulaPart {

	/**
	 * Stays 0 unless setId or JSON sets it; no constructor here assigns it.
	 */
	private int id;
	/**
	 * A new six-character random identifier is set for every instance, including each entry that
	 * allParts returns.
	 */
	private String uid;
	/**
	 * The text copied into the formula. For a column part, ColumnSettings.getPOIFormula parses it
	 * as a 1-based column number, so it must be numeric.
	 */
	private String part;
	private String display = "";
	/**
	 * The three flags are independent. getPOIFormula checks col first, so a part that has both col
	 * and method set is treated as a column.
	 */
	private boolean col = false;
	private boolean method = false;
	private boolean punc = false;
	/**
	 * Starts as an empty list, but the full constructor replaces it with whatever argument it
	 * receives, including null.
	 */
	private List<String> params = new ArrayList<>();

	public FormulaPart() {
		setUid(NSystem.getRandomIdentifier(6));
	}
	
	/**
	 * Assigns every field through its setter; passing null for params leaves params null rather
	 * than the empty default.
	 */
	public FormulaPart(String part, boolean col, boolean method, boolean punc, List<String> params, String disp) {
		setUid(NSystem.getRandomIdentifier(6));
		setPart(part);
		setCol(col);
		setMethod(method);
		setPunc(punc);
		setParams(params);
		setDisplay(disp);
	}
	
	/**
	 * Builds a new list on every call, so a caller can change it without affecting later calls. In
	 * each entry the part equals the display text and params is null.
	 */
	public static List<FormulaPart> allParts() {
		List<FormulaPart> withAll = new ArrayList<>();
		// Punctuation entries have only the punc flag set, so getPOIFormula copies their text
		// straight into the formula.
		withAll.add(new FormulaPart("(", false, false, true, null, "("));
		withAll.add(new FormulaPart(")", false, false, true, null, ")"));
		withAll.add(new FormulaPart("+", false, false, true, null, "+"));
		withAll.add(new FormulaPart("-", false, false, true, null, "-"));
		withAll.add(new FormulaPart("/", false, false, true, null, "/"));
		withAll.add(new FormulaPart("%", false, false, true, null, "%"));
		withAll.add(new FormulaPart("*", false, false, true, null, "*"));
		withAll.add(new FormulaPart("*", false, false, true, null, "*"));
		withAll.add(new FormulaPart("*", false, false, true, null, "*"));
		withAll.add(new FormulaPart(":", false, false, true, null, ":"));
		//Methods!
		withAll.add(new FormulaPart("SUM(", false, true, false, null, "SUM("));
		// Function entries have only the method flag set and end with "(", so a closing ")" part
		// must follow their arguments.
		withAll.add(new FormulaPart("MOD(", false, true, false, null, "MOD("));
		withAll.add(new FormulaPart("SQRT(", false, true, false, null, "SQRT("));
		withAll.add(new FormulaPart("INT(", false, true, false, null, "INT("));
		withAll.add(new FormulaPart("FLOOR(", false, true, false, null, "FLOOR("));
		withAll.add(new FormulaPart("ROUND(", false, true, false, null, "ROUND("));
		withAll.add(new FormulaPart("ROUNDDOWN(", false, true, false, null, "ROUNDDOWN("));
		withAll.add(new FormulaPart("ROUNDUP(", false, true, false, null, "ROUNDUP("));
		withAll.add(new FormulaPart("CEILING(", false, true, false, null, "CEILING("));
		withAll.add(new FormulaPart("ABS(", false, true, false, null, "ABS("));
		withAll.add(new FormulaPart("MAX(", false, true, false, null, "MAX("));
		withAll.add(new FormulaPart("MIN(", false, true, false, null, "MIN("));
		// Written complete with both brackets, since RAND takes no arguments and needs no closing
		// part.
		withAll.add(new FormulaPart("RAND()", false, true, false, null, "RAND()"));
		withAll.add(new FormulaPart("LEN(", false, true, false, null, "LEN("));
		withAll.add(new FormulaPart("DAY(", false, true, false, null, "DAY("));
		withAll.add(new FormulaPart("MONTH(", false, true, false, null, "MONTH("));
		withAll.add(new FormulaPart("YEAR(", false, true, false, null, "YEAR("));
		withAll.add(new FormulaPart("DATE(", false, true, false, null, "DATE("));
		withAll.add(new FormulaPart("WEEKDAY(", false, true, false, null, "WEEKDAY("));
		withAll.add(new FormulaPart("CONCATENATE(", false, true, false, null, "CONCATENATE("));
		withAll.add(new FormulaPart("COUNTIF(", false, true, false, null, "COUNTIF("));
		withAll.add(new FormulaPart("SUBSTITUTE(", false, true, false, null, "SUBSTITUTE("));
		withAll.add(new FormulaPart("IF(", false, true, false, null, "IF("));		
		return withAll;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isCol() {
		return col;
	}

	public void setCol(boolean col) {
		this.col = col;
	}

	public boolean isMethod() {
		return method;
	}

	public void setMethod(boolean method) {
		this.method = method;
	}

	public boolean isPunc() {
		return punc;
	}

	public void setPunc(boolean punc) {
		this.punc = punc;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
	
}

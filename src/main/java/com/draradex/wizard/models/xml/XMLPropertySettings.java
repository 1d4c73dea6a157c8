/*
 * Options for one property mapping: whether the value repeats and under which parent node, the
 * date and time patterns of the source, a pair of strings for replacing text, and a pattern family
 * name.
 */
package com.draradex.wizard.models.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XMLPropertySettings {

	private boolean repeated;
	/**
	 * Has no default, so it stays null until set.
	 */
	private String repeatedParentNode;
	private String sourceDateFormat;
	private String sourceTimeFormat;
	/**
	 * These three start as empty strings, so a fresh instance returns "" rather than null for
	 * them.
	 */
	private String replaceOrigStr = "";
	private String replaceWithStr = "";
	private String patternfamily = "";
	
	/**
	 * Jackson builds through this constructor and then applies only the properties present in the
	 * JSON, so omitted fields keep these values. For example, JSON holding only repeated=true
	 * still has the date pattern "MMddyyyy" and the time pattern "hhmm".
	 */
	public XMLPropertySettings() {
		this.repeated = false;
		this.sourceDateFormat = "MMddyyyy";
		this.sourceTimeFormat = "hhmm";
	}
	
	public boolean isRepeated() {
		return repeated;
	}
	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}
	public String getSourceDateFormat() {
		return sourceDateFormat;
	}
	public void setSourceDateFormat(String sourceDateFormat) {
		this.sourceDateFormat = sourceDateFormat;
	}

	public String getReplaceOrigStr() {
		return replaceOrigStr;
	}
	public void setReplaceOrigStr(String replaceOrigStr) {
		this.replaceOrigStr = replaceOrigStr;
	}
	public String getReplaceWithStr() {
		return replaceWithStr;
	}
	public void setReplaceWithStr(String replaceWithStr) {
		this.replaceWithStr = replaceWithStr;
	}
	public String getSourceTimeFormat() {
		return sourceTimeFormat;
	}
	public void setSourceTimeFormat(String sourceTimeFormat) {
		this.sourceTimeFormat = sourceTimeFormat;
	}
	public String getRepeatedParentNode() {
		return repeatedParentNode;
	}
	public void setRepeatedParentNode(String repeatedParentNode) {
		this.repeatedParentNode = repeatedParentNode;
	}

	public String getPatternfamily() {
		return patternfamily;
	}

	public void setPatternfamily(String patternfamily) {
		this.patternfamily = patternfamily;
	}
	
}

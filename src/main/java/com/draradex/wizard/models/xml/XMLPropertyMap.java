/*
 * Maps one schema property, mapTo, to a source value identified by valueType and valueId. Each
 * mapping carries its own settings and a visible flag.
 */
package com.draradex.wizard.models.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XMLPropertyMap {
	
	private XMLPropertyConfig mapTo;

	private XMLValueTypes valueType;
	private String valueId;
	private XMLPropertySettings settings;
	/**
	 * False until set, so a mapping whose JSON omits it is not visible.
	 */
	private boolean visible = false;

	public XMLPropertyMap() {
		// Starts as a fresh XMLPropertySettings with its defaults, so getSettings returns non-null
		// unless JSON or setSettings supplies null.
		this.settings = new XMLPropertySettings();
	}
	
	public XMLValueTypes getValueType() {
		return valueType;
	}

	public void setValueType(XMLValueTypes valueType) {
		this.valueType = valueType;
	}

	public String getValueId() {
		return valueId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public XMLPropertyConfig getMapTo() {
		return mapTo;
	}

	public void setMapTo(XMLPropertyConfig mapTo) {
		this.mapTo = mapTo;
	}

	public XMLPropertySettings getSettings() {
		return settings;
	}

	public void setSettings(XMLPropertySettings settings) {
		this.settings = settings;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
}

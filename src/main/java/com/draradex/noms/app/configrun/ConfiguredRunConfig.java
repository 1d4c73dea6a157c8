/*
 * Holds one configurable run property as read from an element of the configured-run JSON array.
 * The field defaults apply only when the object is built directly.
 */
package com.draradex.noms.app.configrun;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;

public class ConfiguredRunConfig {

	/**
	 * Names used as property keys; ConfiguredRunParse checks DATATYPE_USERNAME to switch the
	 * executing user.
	 */
	public static final String DATATYPE_FORMAT = "Format";
	public static final String DATATYPE_PAPERTYPE = "PaperType";
	public static final String DATATYPE_OUTPUTFILE = "OutputFile";
	public static final String DATATYPE_ARCHIVE = "Archive";
	public static final String DATATYPE_PRINT = "Print";
	public static final String DATATYPE_USERNAME = "Username";
	public static final String DATATYPE_CONTACT = "Contact";
	public static final String DATATYPE_TEMPLATE = "Template";

	public String group = "GLOBAL";
	public String name = "";
	public boolean b2win = true;
	public boolean smartengine = true;
	public String property = "";
	public String datatype = "text";
	public JsonNode values = Json.newArray();
	public JsonNode defval = Json.newObject();
	public JsonNode addOthers = Json.newArray();

	@Deprecated
	public String old;

	/**
	 * Jackson's get returns null for a missing key. A missing group, name, b2win, smartengine,
	 * property or datatype therefore throws NullPointerException, and defval and values are taken
	 * as the node's own subtrees, possibly null. Only old and addOthers have fallbacks.
	 */
	public static ConfiguredRunConfig importFrom(JsonNode node) {
		ConfiguredRunConfig newObj = new ConfiguredRunConfig();
		newObj.group = node.get("group").asText();
		newObj.name = node.get("name").asText();
		newObj.b2win = node.get("b2win").asBoolean();
		newObj.smartengine = node.get("smartengine").asBoolean();
		newObj.property = node.get("property").asText();
		newObj.datatype = node.get("datatype").asText();
		newObj.defval = node.get("defval");
		newObj.old = node.hasNonNull("old") ? node.get("old").asText() : "";
		newObj.values = node.get("values");
		newObj.addOthers = node.hasNonNull("addOthers") ? node.get("addOthers") : Json.newArray();
		return newObj;
	}
}

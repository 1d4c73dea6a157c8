/*
 * A plain bean for one schema element. getSchemaElements builds one from each entry of the schema
 * JSON array, and unknown keys are ignored. It carries an id, a title, a group, a parent id,
 * several path strings, a data type, a default value, a node name and type, and a visible flag,
 * with no logic of its own.
 */
package com.draradex.wizard.models.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XMLPropertyConfig {

	private String id;
	/**
	 * The boolean fields start false, and a JSON entry that omits them leaves them false.
	 */
	private boolean root;
	private String group;
	private String title;
	private String path;
	private String javapath;
	private String typepath;
	/**
	 * With the mapper in getSchemaElements, a datatype string that matches no XMLDataTypes
	 * constant makes treeToValue throw, because none of the features that mapper disables covers
	 * unknown enum values.
	 */
	private XMLDataTypes datatype;
	/**
	 * Kept as a raw JsonNode, so a default can be a string, a number, an object or an array
	 * without a fixed Java type.
	 */
	private JsonNode defaultValue;
	private String nodeName;
	private boolean visible;
	private String nodetype;
	private String parentdatatype;


	/**
	 * Points to another config by its id string; this class never resolves the link.
	 */
	private String parentId;
	
	private String enumdatatype;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String property) {
		this.path = property;
	}

	public XMLDataTypes getDatatype() {
		return datatype;
	}

	public void setDatatype(XMLDataTypes datatype) {
		this.datatype = datatype;
	}

	public JsonNode getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(JsonNode defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getJavapath() {
		return javapath;
	}

	public void setJavapath(String javapath) {
		this.javapath = javapath;
	}

	public String getTypepath() {
		return typepath;
	}

	public void setTypepath(String typepath) {
		this.typepath = typepath;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getNodetype() {
		return nodetype;
	}

	public void setNodetype(String nodetype) {
		this.nodetype = nodetype;
	}

	public String getParentdatatype() {
		return parentdatatype;
	}

	public void setParentdatatype(String parentdatatype) {
		this.parentdatatype = parentdatatype;
	}

	public String getEnumdatatype() {
		return enumdatatype;
	}

	public void setEnumdatatype(String enumdatatype) {
		this.enumdatatype = enumdatatype;
	}
	
}

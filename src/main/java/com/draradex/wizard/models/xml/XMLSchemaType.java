/*
 * Describes one registered XML schema and reads its companion JSON files from the schema
 * directory. "<fileName>.json" holds an array of property configs, and "<fileName>-enums.json"
 * holds enum values. The full constructor requires the main file to exist and records its
 * modification time; the no-argument constructor checks nothing. Property configs are read again
 * on every call, while the enum tree is parsed once and then kept. When serialized, the enums
 * appear under "enums" and the element list is left out.
 */
package com.draradex.wizard.models.xml;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draradex.core.exceptions.NomsException;
import com.draradex.core.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XMLSchemaType {

	private String name;
	private String description;
	private String fileName;
	/**
	 * The package name passed at registration; nothing here uses it.
	 */
	private String pkg;

	/**
	 * Milliseconds since the epoch, taken from File.lastModified when the full constructor ran; it
	 * is 0 for an instance built by the no-argument constructor.
	 */
	private long schemaLastUpdated;
	
	/**
	 * Null until getSchemaEnums first parses the file successfully; a read that fails leaves it
	 * null, so the next call tries again.
	 */
	private JsonNode cachedEnumValues = null;
	
	public XMLSchemaType() {
		
	}

	public XMLSchemaType(String _name, String _description, String _fileName, String _pkg) throws FileNotFoundException {
		setName(_name);
		setDescription(_description);
		setFileName(_fileName);
		setPkg(_pkg);

		File schemaJsonFile = getSchemaFile();
		// Throws before the timestamp is recorded, so every instance built through this
		// constructor had its main file present at that time.
		if (! schemaJsonFile.exists()) { throw new FileNotFoundException("The schema Json file is missing: " + schemaJsonFile.getAbsolutePath()); }

		setSchemaLastUpdated(schemaJsonFile.lastModified());
	}

	/**
	 * For fileName "x", resolves "x.json" inside the directory from XMLSchemaList.getXSDDir.
	 */
	private File getSchemaFile() {
		return new File(FileHelper.combine(XMLSchemaList.getXSDDir(), getFileName() + ".json"));
	}
	
	@JsonIgnore
	public List<XMLPropertyConfig> getSchemaElements() throws FileNotFoundException, NomsException, JsonProcessingException{
		
		// Copies the shared Play mapper, so the relaxed settings below apply only to this local
		// mapper and leave JSON handling elsewhere unchanged.
		ObjectMapper jsonMapper = Json.mapper().copy();
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY, false);
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNRESOLVED_OBJECT_IDS, false);
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
	        jsonMapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);

		File schemaJsonFile = getSchemaFile();
		// Checked again on every call, because the file is read fresh each time rather than taken
		// from the constructor.
		if (! schemaJsonFile.exists()) { throw new FileNotFoundException("The schema Json file is missing: " + schemaJsonFile.getAbsolutePath()); }

		JsonNode fileJsonContent = Json.parse(new FileInputStream(schemaJsonFile.getAbsolutePath()));
		// Only a top-level JSON array is accepted; a file holding an object or a scalar raises
		// NomsException.
		if (! fileJsonContent.isArray()) throw new NomsException("The file is not valid JSON Array!");
		
		List<XMLPropertyConfig> allConfigs = new ArrayList<>();
		// Each array element becomes one config, in file order. An element that cannot be
		// converted makes treeToValue throw, and no partial list is returned.
		for (JsonNode node : fileJsonContent) {
			XMLPropertyConfig xmlPropertyConfig = jsonMapper.treeToValue(node, XMLPropertyConfig.class);
			allConfigs.add(xmlPropertyConfig);
		}
		
		return allConfigs;
	}

	/**
	 * As a Jackson property, this getter runs whenever an instance is serialized, so serializing
	 * reads the enums file, and a missing file makes serialization fail.
	 */
	@JsonProperty("enums")
	public JsonNode getSchemaEnums() throws FileNotFoundException, NomsException, JsonProcessingException{

		//Cache Enums Values!
		if (this.cachedEnumValues == null) {

			ObjectMapper jsonMapper = Json.mapper().copy();
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY, false);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNRESOLVED_OBJECT_IDS, false);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);

			// For fileName "x", reads "x-enums.json" from the same directory as the main schema
			// file.
			File schemaJsonFile = new File(FileHelper.combine(XMLSchemaList.getXSDDir(), getFileName() + "-enums.json"));
			if (! schemaJsonFile.exists()) { throw new FileNotFoundException("The schema Json file is missing: " + schemaJsonFile.getAbsolutePath()); }

			// Stores the parsed tree itself. Later calls return this same object, so any change a
			// caller makes to it is seen by every later caller.
			this.cachedEnumValues = Json.parse(new FileInputStream(schemaJsonFile.getAbsolutePath()));
		}
		
		return this.cachedEnumValues;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public long getSchemaLastUpdated() {
		return schemaLastUpdated;
	}

	public void setSchemaLastUpdated(long lastModified) {
		this.schemaLastUpdated = lastModified;
	}
	
}

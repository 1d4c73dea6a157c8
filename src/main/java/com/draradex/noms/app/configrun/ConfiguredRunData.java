/*
 * Loads configuredrun.json from the conf directory and converts each element of its top-level
 * array into a ConfiguredRunConfig, returned either as a list in file order or as a map keyed by
 * property. Both readers go through getFile and reject JSON whose top level is not an array.
 */
package com.draradex.noms.app.configrun;

import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.exceptions.NomsException;
import com.draradex.core.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import play.libs.Json;

public class ConfiguredRunData {

	public static File getFile() throws NomsException {
		File configRunFile = new File(FileHelper.combine(FileHelper.getConfDir(), "configuredrun.json"));
		// A missing file is reported with its absolute path through NomsException rather than a
		// later FileNotFoundException.
		if (configRunFile.exists())
			return configRunFile;
		else
			throw new NomsException("ConfiguredRun config file is missing from: " + configRunFile.getAbsolutePath());
	}

	public static Map<String, ConfiguredRunConfig> getAsMap() throws NomsException, FileNotFoundException {
		File configRunFile = getFile();
		final JsonNode fileJsonContent = Json.parse(new FileInputStream(configRunFile.getAbsolutePath()));
		if (!fileJsonContent.isArray())
			throw new NomsException("The file is not valid JSON Array!");

		Map<String, ConfiguredRunConfig> allprops = new HashMap<>();
		for (JsonNode node : fileJsonContent) {
			final ConfiguredRunConfig itemObj = ConfiguredRunConfig.importFrom(node);
			// Elements sharing a property value overwrite one another, so the last one in the file
			// wins; getAsArray keeps them all.
			allprops.put(itemObj.property, itemObj);
		}
		return allprops;
	}

	public static List<ConfiguredRunConfig> getAsArray() throws NomsException, FileNotFoundException {
		File configRunFile = getFile();
		final JsonNode fileJsonContent = Json.parse(new FileInputStream(configRunFile.getAbsolutePath()));
		if (!fileJsonContent.isArray())
			throw new NomsException("The file is not valid JSON Array!");

		List<ConfiguredRunConfig> allprops = new ArrayList<>();
		for (JsonNode node : fileJsonContent)
			allprops.add(ConfiguredRunConfig.importFrom(node));
		return allprops;
	}

}

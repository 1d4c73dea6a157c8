/*
 * Applies configured-run overrides to a ReportDefault. Its distribution and transform configs are
 * serialized under "dist" and "trans" into one JSON document, and each override key is used as a
 * JsonPath into that document. The edited document is then read back into BDistribute and
 * BTransform on the same object. A textual Username override changes the executing user instead,
 * and the passed object itself is returned.
 */
package com.draradex.noms.app.configrun;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.Iterator;
import java.util.Map;

import models.reports.configs.BDistribute;
import models.reports.configs.BTransform;
import models.reports.configs.ReportDefault;
import models.users.User;

import play.Logger;
import play.libs.Json;

public class ConfiguredRunParse {

	private static final Logger.ALogger logger = Logger.of(ConfiguredRunParse.class);

	public ReportDefault merge(
			ReportDefault inputDefault, User executedBy,
			Map<String, JsonNode> props, boolean tmpObject
	) throws Exception {

		// With no overrides, the input is returned untouched and the user is not reassigned.
		if (!props.isEmpty()) {
			ObjectMapper mapper = Json.mapper();
			ObjectNode defObjectJson = Json.newObject();
			defObjectJson.set("dist", Json.toJson(inputDefault.getBDistribute()));
			defObjectJson.set("trans", Json.toJson(inputDefault.getBTransform()));

			String defObjectJsonAsStr = mapper.writeValueAsString(defObjectJson);

			// The DocumentContext is built from the serialized text, so edits go to JsonPath's own
			// parsed tree, not to defObjectJson.
			DocumentContext json = JsonPath.parse(defObjectJsonAsStr);

			for (Map.Entry<String, JsonNode> _prop : props.entrySet()) {

				final String _propMap = _prop.getKey();
				final JsonNode value = _prop.getValue();

				if (value.isObject()) {
					// A key ending in "[]" appends the object to the array at the stripped path,
					// so "$.a.b[]" adds to "$.a.b". Without the suffix, the value at the path is
					// replaced. replace strips every "[]" in the key, not only the trailing one.
					if (_propMap.endsWith("[]")) {
						String appendKey = (_propMap).replace("[]", "");
						json.add(appendKey, value, new Predicate[0]);
					} else {
						json.set(_propMap, value, new Predicate[0]);
					}
				} else if (value.isArray()) {
					// Array values are applied one element at a time rather than as a whole array.
					String appendKey = _propMap;
					if (appendKey.endsWith("[]")) {
						appendKey = (_propMap).replace("[]", "");
					}

					if (appendKey.endsWith("from")) { //Paths ending in "from" are set, not appended
						logger.debug("ConfiguredRunParse - Setting object: " + _propMap + ", Value: " + Json.stringify(value));
						// Each element is set in turn over the same path, so only the last element
						// remains.
						for (Iterator iterator1 = value.iterator(); iterator1.hasNext();) {
							JsonNode node2 = (JsonNode)iterator1.next();
							json.set(appendKey, node2, new Predicate[0]);
						}
					} else {
						for (Iterator iterator1 = value.iterator(); iterator1.hasNext();) {
							JsonNode node2 = (JsonNode)iterator1.next();
							json.add(appendKey, node2, new Predicate[0]);
						}
					}
				} else if (value.isTextual()) {
					// With tmpObject true, a Username key is written into the document like any
					// other text value.
					if (!tmpObject && _propMap.equals(ConfiguredRunConfig.DATATYPE_USERNAME)) {
						User newExecutedBy = User.getuserbyusername(value.asText());
						if (newExecutedBy != null)
							executedBy = newExecutedBy;
						else
							throw new Exception("The executedby user that specified in configured run: " + value.asText() + ", is not found in the system.");
					} else
						json.set(_propMap, value.asText(), new Predicate[0]);
				} else if (value.isDouble()) {
					json.set(_propMap, value.asDouble(), new Predicate[0]);
				} else if (value.isInt()) {
					json.set(_propMap, value.asInt(), new Predicate[0]);
				} else if (value.isLong()) {
					json.set(_propMap, value.asLong(), new Predicate[0]);
				} else if (value.isBoolean()) {
					json.set(_propMap, value.asBoolean(), new Predicate[0]);
				} else
					logger.warn("ConfiguredRunParse - Failed to find datatype");
			}

			// A missing "trans" or "dist" keeps the existing config and is only logged.
			final JsonNode repDefaultJsonNode = Json.toJson(json.json());
			if (repDefaultJsonNode.hasNonNull("trans")) {
				BTransform trans = mapper.treeToValue(repDefaultJsonNode.get("trans"), BTransform.class);
				inputDefault.setBTransform(trans);
			} else {
				logger.error("Missing 'trans' property from json!");
			}

			if (repDefaultJsonNode.hasNonNull("dist")) {
				BDistribute dist = mapper.treeToValue(repDefaultJsonNode.get("dist"), BDistribute.class);
				inputDefault.setBDistribute(dist);
			} else {
				logger.error("Missing 'dist' property from json!");
			}

			// This is the passed user unless a Username override replaced it, so any non-null user
			// is applied.
			if (executedBy != null)
				inputDefault.setUser(executedBy);

		}

		return inputDefault;
	}

}

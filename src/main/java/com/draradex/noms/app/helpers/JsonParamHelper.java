/*
 * Reads required values from nested JSON request objects. Each method expects json[_param] to hold
 * a non-null "id" or "code" and throws an Exception naming the parameter when it is absent.
 * getCompanyObject also loads the matching Company and fails when none exists.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.databind.JsonNode;

import models.Company;

public class JsonParamHelper {

	public static  Company getCompanyObject(JsonNode json, String _param) throws Exception {

		if (!json.hasNonNull(_param) || !json.get(_param).hasNonNull("id")) {
			throw new Exception("Missing company " + _param);
		}

		// asInt yields 0 for non-numeric text such as "abc", which then fails the positive-id
		// check below.
		int companyId = json.get(_param).hasNonNull("id") ? json.get(_param).get("id").asInt() : 0;
		if (companyId > 0) {
			Company company = Company.getbyid(companyId);
			if (company == null) {
				throw new Exception("The company '" + companyId + "' is missing!");
			}
			return company;
		} else {
			throw new Exception("You didn't selected a company to copy to!");
		}
	}

	public static String getCompanyCode(JsonNode json, String _param) throws Exception {
		if (!json.hasNonNull(_param) || !json.get(_param).hasNonNull("code")) {
			throw new Exception("Missing company " + _param);
		}
		// asText also turns a numeric code into its text form, for example 12 becomes "12".
		return json.get(_param).hasNonNull("code") ? json.get(_param).get("code").asText() : "";
	}


	public static int getDBConnectionId(JsonNode json, String _param) throws Exception {

		if (!json.hasNonNull(_param) || !json.get(_param).hasNonNull("id")) {
			throw new Exception("Missing DB " + _param);
		}

		// Unlike getCompanyObject, there is no positivity check here, so 0 or negative ids are
		// returned.
		return json.get(_param).hasNonNull("id") ? json.get(_param).get("id").asInt() : 0;
	}
}

package com.draradex.wizard.models.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import play.Logger;
import play.libs.Json;

/**
 * Unknown JSON properties are ignored. Any int field missing from the JSON stays 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransposeColumnGroup {
	private final static Logger.ALogger logger = Logger.of(TransposeColumnGroup.class);

	private int index;
	private int startsAt;
	private int colorFrom;
	private int colorLength;
	private int endsAt;

	/**
	 * Maps a JSON node straight onto a group, with no defaults filled in and no checks on the
	 * values. Errors are logged, then rethrown unchanged.
	 */
	public static TransposeColumnGroup importFromJson(JsonNode jsonData) throws Exception {
		try {
			ObjectMapper objectMapper = play.libs.Json.mapper();
			return objectMapper.treeToValue(jsonData, TransposeColumnGroup.class);
		} catch (Exception e) {
			logger.error("TransposeColumnGroup - Failed to serialize the Json Object, Error: " + e.getMessage() + "!");
			throw e;
		}
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the startsAt
	 */
	public int getStartsAt() {
		return startsAt;
	}

	/**
	 * @param startsAt
	 *            the startsAt to set
	 */
	public void setStartsAt(int startsAt) {
		this.startsAt = startsAt;
	}

	/**
	 * @return the endsAt
	 */
	public int getEndsAt() {
		return endsAt;
	}

	/**
	 * @param endsAt
	 *            the endsAt to set
	 */
	public void setEndsAt(int endsAt) {
		this.endsAt = endsAt;
	}

	/**
	 * @return the colorFrom
	 */
	public int getColorFrom() {
		return colorFrom;
	}

	/**
	 * @param colorFrom
	 *            the colorFrom to set
	 */
	public void setColorFrom(int colorFrom) {
		this.colorFrom = colorFrom;
	}

	/**
	 * @return the colorLength
	 */
	public int getColorLength() {
		return colorLength;
	}

	/**
	 * @param colorLength
	 *            the colorLength to set
	 */
	public void setColorLength(int colorLength) {
		this.colorLength = colorLength;
	}

}

package models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import play.Logger;

/**
* This class is for managing different languages
* with their language code
*/

@Data
@Entity
@Table(name = "languages")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Language extends Model {
	private static final Logger.ALogger logger = Logger.of(Language.class);
	/**
	 * Code for the language
	 * example: en, fr, de
	 */
	@Getter
	@Setter
	@Id
	@JsonProperty("code")
	@Column(length = 3, unique = true)
	private String code;

	/**
	 * Name of the language
	 * example: English, French
	 */
	@Getter
	@Setter
	@Column(length = 64)
	private String name;

	public Language(String name, String code) {
		setName(name);
		setCode(code);
	}
	
	/**
	 * Ebean needs this no-argument constructor to build entities from query rows.
	 */
	public Language() {

	}
	
	/**
	 * Returns a Language Object depending on given Language Code
	 * 
	 */
	public static Language getbyid(String code) {
		Language dblang = DB.find(Language.class, code);
		return dblang;
	}
	
	/**
	 * Returns a Language Object depending on given Language Name
	 * 
	 */
	public static Language getbyname(String name) {
		Language dblang = DB.find(Language.class).where().eq("name", name).findOne();
		return dblang;
	}
	
	public static void addLanguage(String name, String code) {
		Language newLang = new Language(name, code);
		newLang.save();
	}
	
	/**
	 * Checks if the given language code is not yet in the Table.
	 */
	public static boolean is_code_available(String code) {
		// Code is the primary key, so this count is only ever 0 or 1.
		ExpressionList<Language> langs = DB.find(Language.class).where().eq("code", code);
		if (langs.findCount() > 0) {
			// Code is already taken
			return false;
		} else {
			// Code is available
			return true;
		}

	}
	
	/**
	 * Method for adding new Language to DB
	 */
	public static Language addLanguage(ObjectNode object) {
		// Both fields must be present, since a missing one makes get return null and asText throw.
		// Saving a code that is already stored fails on the key.
		Language newlanguage = new Language(object.get("name").asText(), object.get("code").asText());
		newlanguage.save();
		logger.info("Added new Language with name: '" + object.get("name").asText() + "', code: '" + object.get("code").asText() + "'.");
		return newlanguage;
	}
	/**
	 * Updates the Language with the given code from the given object
	 */
	public static Language updateLanguage(String code, ObjectNode object) {
		logger.info("Settings - Updating Language: " + code + " ...");

		// If no row has this code, dblang is null; the resulting exception is logged and null is
		// returned.
		Language dblang = getbyid(code);
		try {
			
			// Only the name changes; the code is the key and stays as given.
			if (object.hasNonNull("name")) {
				dblang.setName(object.get("name").asText());
			}
			
			dblang.save();
		} catch (Exception e) {
			logger.error("Settings - Exception while updating Languages: " + code + ".", e);
			return null;
		}
		return dblang;
	}
	
	public static Map<String, String> listAll() {
		// Keyed by code, and a HashMap drops the name order that getList applies.
		Map<String, String> languages = new HashMap<String, String>();
		List<Language> allQuery = getList();
		for(int i = 0; i < allQuery.size(); i++) {
			languages.put(allQuery.get(i).getCode(), allQuery.get(i).getName());
		}
		
		return languages;
	}
	
	public static List<Language> getList() {
		List<Language> allQuery = DB.find(Language.class).order("name asc").findList();
		
		return allQuery;
	}
	
	public static int getTotal() {
		return DB.find(Language.class).findCount();
	}
}

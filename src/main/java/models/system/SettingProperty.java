package models.system;

import com.draradex.core.helpers.FileHelper;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.Cache;
import io.ebean.annotation.WhenModified;

import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import play.Logger;

/**
 * One system setting (key and value). A key without a row reads as its default: "" for strings,
 * false for booleans and the caller's fallback for integers, except the keys in defaultValue.
 */
@Entity
@Cache
@Table(name = "settings")
@Getter
@Setter
public class SettingProperty extends Model {

	private static final Logger.ALogger logger = Logger.of(SettingProperty.class);

	/**
	 * Time of the last change made with markChanged, or of the start when there was none.
	 */
	private static volatile long lastChange = System.currentTimeMillis();

	@Id
	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "val", length = 4000)
	private String value;

	@WhenModified
	private Instant updated;

	private static String defaultValue(String key) {
		switch (key) {
			case "ApprovalAllowReleaseFor":
				return "releasebyall";
			case "ArchivePath":
				// the same folder FileSystemSecurity.initPaths puts on the white-list
				return FileHelper.combine(FileHelper.getNOMSHomeDir(), "archive");
			case "FontPath":
				return FileHelper.combine(FileHelper.getNOMSHomeDir(), "fonts");
			default:
				return "";
		}
	}

	/**
	 * The stored row of the key, or null when there is none.
	 */
	public static SettingProperty getSettingsObject(String key) {
		return DB.find(SettingProperty.class, key);
	}

	public static String getSettingsString(String key) {
		SettingProperty prop = getSettingsObject(key);
		if (prop == null || prop.getValue() == null) {
			return defaultValue(key);
		}
		return prop.getValue();
	}

	public static boolean getSettingsBoolean(String key) {
		return Boolean.parseBoolean(getSettingsString(key).trim());
	}

	/**
	 * def when the key has no value or the value is not a number.
	 */
	public static int getSettingsInteger(String key, int def) {
		try {
			return Integer.parseInt(getSettingsString(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void setProperty(String key, String value, boolean markChanged) {
		setProperty(key, value, markChanged, true);
	}

	/**
	 * Creates or updates the row. markChanged moves getLastChange on, so views cached under it are
	 * rebuilt; log writes the change to the log.
	 */
	public static void setProperty(String key, String value, boolean markChanged, boolean log) {
		SettingProperty prop = getSettingsObject(key);
		if (prop == null) {
			prop = new SettingProperty();
			prop.setName(key);
		}
		prop.setValue(value);
		prop.save();
		if (markChanged) {
			lastChange = System.currentTimeMillis();
		}
		if (log) {
			logger.info("Settings - " + key + " set to: " + value);
		}
	}

	public static long getLastChange() {
		return lastChange;
	}
}

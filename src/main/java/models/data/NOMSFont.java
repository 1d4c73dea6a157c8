/*
 * Stores font records in the "fonts" table through Ebean and offers static lookups by id, family,
 * file name and name, plus full and "Regular"-only lists. The family and file-name lookups and the
 * family availability check skip rows flagged deleted; the id lookup and the list queries do not
 * filter on that flag. updateMetrics measures the letter "W" with AWT and writes ascent, descent,
 * line spacing and character width into the bean, and getFontSize pairs the cached Courier New row
 * with a size inside a FontConfig for JSON output. Every property read and write goes through
 * _ebean_ accessors that report to one shared EntityBeanIntercept, keyed by the property's
 * position in _ebean_props. equals and hashCode compare a cached identity built from the id.
 */
package models.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaDescription;
import com.kjetland.jackson.jsonSchema.annotations.JsonSchemaTitle;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import models.system.SettingProperty;

import play.Logger;
import play.libs.Json;

/**
 * Persistent font row; fields marked JsonIgnore are left out when Json.toJson serializes an
 * instance, so only name, family, type, style flags, file name and metrics reach JSON clients.
 */
@JsonSchemaTitle("NomsFont")
@JsonSchemaDescription("Application Configuration from server")
@Entity
@Table(name = "fonts")
public class NOMSFont extends Model implements EntityBean {
	
	private final static Logger.ALogger logger = Logger.of(NOMSFont.class);

	/**
	 * Values meant for the type column, which allows 16 characters, so "Bold Italic" at 11 fits;
	 * among the queries here only getRegulars filters on one of them.
	 */
	public static final String FONTTYPE_REGULAR		= "Regular";
	public static final String FONTTYPE_BOLD		= "Bold";
	public static final String FONTTYPE_ITALIC		= "Italic";
	public static final String FONTTYPE_BOLDITALIC	= "Bold Italic";
	
	/**
	 * Process-wide cache filled on first successful lookup; while the lookup fails it stays null
	 * and each call to getCourierNew queries again.
	 */
	private static NOMSFont courierNew = null;

	/**
	 * Routes the path and the four flags through the intercepting setters rather than assigning
	 * fields, so the intercept records them as set on a new bean.
	 */
	public NOMSFont(String fontFilePath) {
		_ebean_set_fontFilePath(fontFilePath);
		_ebean_set_bold(false);
		_ebean_set_italic(false);
		_ebean_set_system(false);
		_ebean_set_deleted(false);
	}

	/**
	 * Lazy cache around getFontByFamily, so a found Courier New row is reused for the life of the
	 * process and later edits to that row are not seen here; a miss is logged and null is
	 * returned.
	 */
	public static NOMSFont getCourierNew() {
		if (courierNew == null) {
			courierNew = NOMSFont.getFontByFamily("Courier New");
			if (courierNew == null) {
				logger.error("Failed to find the font {}", "Courier New");
			}
		}
		return courierNew;
	}

	/**
	 * Primary-key lookup on the fontid column; returns null when no row has that id and, unlike
	 * the family and file lookups, also returns rows marked deleted.
	 */
	public static NOMSFont getbyid(int fontid) {
		return DB.find(NOMSFont.class, fontid);
	}

	/**
	 * Exact match on family among non-deleted rows; findOne expects at most one match, so two live
	 * rows with the same family do not yield a single answer.
	 */
	public static NOMSFont getFontByFamily(String family) {
		return DB.find(NOMSFont.class).where()
				.eq("deleted", false)
				.eq("family", family)
				.findOne();
	}

	/**
	 * Uses like rather than eq, so any SQL wildcard characters in fileName are applied as patterns
	 * against the ffile column; without wildcards it behaves as an exact match.
	 */
	public static NOMSFont getFontByFontFile(String fileName) {
		return DB.find(NOMSFont.class).where()
				.eq("deleted", false)
				.like("ffile", fileName)
				.findOne();
	}

	/**
	 * Returns true when no live row uses the family, so true means the name is free to take; for
	 * example with one non-deleted "Arial" row the count is 1 and the result is false.
	 */
	public static boolean is_family_available(String family) {
		if (DB.find(NOMSFont.class).where()
				.eq("deleted", false)
				.eq("family", family)
				.findCount() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Sorted by name and includes deleted rows, as no deleted filter is applied.
	 */
	public static List<NOMSFont> getAll() {
		return DB.find(NOMSFont.class).order("name asc").findList();
	}

	/**
	 * Filters on the type column against FONTTYPE_REGULAR only, so Bold, Italic and Bold Italic
	 * rows are left out; deleted rows are not excluded.
	 */
	public static List<NOMSFont> getRegulars() {
		return DB.find(NOMSFont.class).where()
				.eq("type", FONTTYPE_REGULAR)
				.order("name asc").findList();
	}

	/**
	 * Exact name match; the order clause only matters when several rows share the name, and they
	 * all sort equal on it.
	 */
	public static List<NOMSFont> getListByName(String name) {
		return DB.find(NOMSFont.class).where()
				.eq("name", name).order("name asc").findList();
	}

	/**
	 * Expects an object with a "fontFile" text field and resolves it through getFontByFontFile; a
	 * missing field or null input raises inside the try, is logged, and the method returns null
	 * instead of throwing.
	 */
	public static NOMSFont getFromJson(JsonNode jsonData) {
		try {
			final String fontFileName = jsonData.get("fontFile").asText();
			logger.debug("Fontfile: " + fontFileName);
			return getFontByFontFile(fontFileName);
		} catch (Exception e) {
			logger.error("Failed to serialize the Json Object, Error: " + e.getMessage() + "!", e);
		}
		return null;
	}

	/**
	 * @throws java.io.IOException
	 * @throws java.io.FileNotFoundException
	 * @throws java.awt.FontFormatException
	 * @param currFont
	 */
	public void updateMetrics(Font currFont) throws FileNotFoundException, FontFormatException, IOException {
		// Metrics are taken from a single wide capital so that cwidth reflects a full-width
		// character cell.
		String text = "W";
		
		AffineTransform affinetransform = new AffineTransform();
		// Identity transform with antialiasing and fractional metrics both on, so widths and
		// heights come back as non-integer values rather than rounded to whole pixels.
		FontRenderContext frc = new FontRenderContext(affinetransform,true,true);
		
		boolean fontBold = this.isBold();
		boolean fontItalic = this.isItalic();
		
		// With no font given, one is built from the stored name at size 1 so the metrics come out
		// per unit of font size; a caller-supplied font is used at its own size and style without
		// this scaling.
		if (currFont == null) {
			// The two flags map to AWT styles: bold and italic give BOLD|ITALIC, bold alone BOLD,
			// italic alone ITALIC, neither PLAIN.
			if (fontBold && fontItalic) {
				currFont = new Font(this.getName(), Font.BOLD | Font.ITALIC, 1);
			} else if (fontBold) {
				currFont = new Font(this.getName(), Font.BOLD, 1);
			} else if (fontItalic) {
				currFont = new Font(this.getName(), Font.ITALIC, 1);
			} else {
				currFont = new Font(this.getName(), Font.PLAIN, 1);
			}
		}

		// Each metric passes through TextHelper.formatDouble with 4, matching the four fraction
		// digits of the Decimal(5,4) columns they are saved to.
		LineMetrics metrics = currFont.getLineMetrics(text, frc);
		this.setAscent(TextHelper.formatDouble(metrics.getAscent(), 4));
		this.setDescent(TextHelper.formatDouble(metrics.getDescent(), 4));
		this.setLineSpacing(TextHelper.formatDouble(metrics.getHeight(), 4));
		// Width is first stored raw from the string bounds, then read back and replaced by its
		// formatted value on the next line, so the final cwidth follows the same 4-digit treatment
		// as the other metrics.
		this.setCwidth(currFont.getStringBounds(text, frc).getWidth());
		this.setCwidth(TextHelper.formatDouble(this.getCwidth(), 4));
	}

	/**
	 * Depends on the Courier New row existing with a non-deleted flag; without it the call fails
	 * with a checked Exception rather than returning an empty node.
	 */
	public static JsonNode getFontSize(int fontsize) throws Exception {
		final NOMSFont courrFont = NOMSFont.getCourierNew();
		
		if (courrFont != null)
			return Json.toJson(new FontConfig(courrFont, fontsize));
		else
			throw new Exception("No font courier New found! You must place it under: fonts dir inside b2Win Home dir, then restart the server!");
	}
	/**
	 * Non-system fonts live in the directory named by the FontPath setting and ignore the stored
	 * path; system fonts use the per-row path column joined with the file name.
	 */
	@JsonIgnore
	public String getFontFullPath() {
		if (!this.isSystem()) {
			String fontsDir = SettingProperty.getSettingsString("FontPath");
			return FileHelper.combine(fontsDir, this.getFontFile());
		}
		return FileHelper.combine(this.getFontFilePath(), this.getFontFile());
	}

	/**
	 * Primary key in column fontid; as a primitive int an unsaved bean holds 0, which
	 * _ebean_getIdentity treats as having no id yet.
	 */
	@Id
	@Column(name = "fontid")
	private int id;
	@Index
	@Column(length = 128, name = "name")
	private String name;
	@Index
	@Column(length = 128, name = "family")
	private String family;
	@JsonIgnore
	@Column(length = 256, name = "description")
	private String description;
	@Index
	@Column(length = 16, name = "type")
	private String type;
	@Column(name = "is_bold")
	private boolean bold;
	@Column(name = "is_italic")
	private boolean italic;
	/**
	 * File name matched by getFontByFontFile and the key received from JSON in getFromJson;
	 * limited to 64 characters.
	 */
	@Index
	@Column(length = 64, name = "ffile")
	private String fontFile;
	/**
	 * Directory used only when system is true; see getFontFullPath.
	 */
	@JsonIgnore
	@Column(length = 256, name = "path")
	private String fontFilePath;
	@JsonIgnore
	@Column(name = "is_system")
	private boolean system;
	/**
	 * The three style-variant ids carry no Column annotation but are listed in _ebean_props and
	 * have intercepting accessors like the annotated fields.
	 */
	@JsonIgnore
	private int boldId;
	@JsonIgnore
	private int italicId;
	@JsonIgnore
	private int boldItalicId;
	/**
	 * Decimal(5,4) keeps four digits after the point and one before, so stored metric values lie
	 * below 10 in magnitude.
	 */
	@Column(columnDefinition = "Decimal(5,4) default '0.00'", name = "ascent")
	private double ascent;
	@Column(columnDefinition = "Decimal(5,4) default '0.00'", name = "descent")
	private double descent;
	@Column(columnDefinition = "Decimal(5,4) default '0.00'", name = "spacing")
	private double lineSpacing;
	/**
	 * Hidden from JSON and never set by updateMetrics; only written through its setter.
	 */
	@JsonIgnore
	private int unitsPerEm;
	@JsonIgnore
	@Column(columnDefinition = "Decimal(5,4) default '0.00'", name = "cwidth")
	private double cwidth;
	/**
	 * Soft-delete flag; the family and file lookups and is_family_available treat rows with it set
	 * as absent, while the list queries and getbyid still return them.
	 */
	@JsonIgnore
	@Column(name = "deleted")
	private boolean deleted;
	/**
	 * Serves both as last-update time and as the optimistic-locking version column, so a save
	 * based on a stale copy of the row conflicts instead of overwriting it.
	 */
	@JsonIgnore
	@UpdatedTimestamp
	@Version
	private Timestamp updated;
	@JsonIgnore
	@CreatedTimestamp
	@Index
	private Timestamp created;

	/**
	 * Also the constructor used by _ebean_newInstance, so every bean Ebean creates starts with the
	 * four flags recorded as set to false.
	 */
	public NOMSFont() {
		_ebean_set_bold(false);
		_ebean_set_italic(false);
		_ebean_set_system(false);
		_ebean_set_deleted(false);
	}

	public int getId() {
		return _ebean_get_id();
	}
	public void setId(int id) {
		_ebean_set_id(id);
	}

	public String getName() {
		return _ebean_get_name();
	}
	public void setName(String name) {
		_ebean_set_name(name);
	}

	public String getFamily() {
		return _ebean_get_family();
	}
	public void setFamily(String family) {
		_ebean_set_family(family);
	}

	public String getDescription() {
		return _ebean_get_description();
	}
	public void setDescription(String description) {
		_ebean_set_description(description);
	}

	public boolean isBold() {
		return _ebean_get_bold();
	}
	public void setBold(boolean bold) {
		_ebean_set_bold(bold);
	}

	public boolean isItalic() {
		return _ebean_get_italic();
	}
	public void setItalic(boolean isItalic) {
		_ebean_set_italic(isItalic);
	}

	public String getFontFile() {
		return _ebean_get_fontFile();
	}
	public void setFontFile(String fontFile) {
		_ebean_set_fontFile(fontFile);
	}

	/**
	 * Kept out of JSON on the getter as well as on the field.
	 */
	@JsonIgnore
	public boolean isSystem() {
		return _ebean_get_system();
	}
	public void setSystem(boolean system) {
		_ebean_set_system(system);
	}

	public int getUnitsPerEm() {
		return _ebean_get_unitsPerEm();
	}
	public void setUnitsPerEm(int unitsPerEm) {
		_ebean_set_unitsPerEm(unitsPerEm);
	}

	public double getCwidth() {
		return _ebean_get_cwidth();
	}
	public void setCwidth(double cwidth) {
		_ebean_set_cwidth(cwidth);
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return _ebean_get_type();
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		_ebean_set_type(type);
	}

	/**
	 * @return the fontFilePath
	 */
	public String getFontFilePath() {
		return _ebean_get_fontFilePath();
	}
	/**
	 * @param fontFilePath the fontFilePath to set
	 */
	public void setFontFilePath(String fontFilePath) {
		_ebean_set_fontFilePath(fontFilePath);
	}

	/**
	 * @return the lineSpacing
	 */
	public double getLineSpacing() {
		return _ebean_get_lineSpacing();
	}
	/**
	 * @param lineSpacing the lineSpacing to set
	 */
	public void setLineSpacing(double lineSpacing) {
		_ebean_set_lineSpacing(lineSpacing);
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return _ebean_get_deleted();
	}
	/**
	 * @param deleted the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		_ebean_set_deleted(deleted);
	}

	public Timestamp getUpdated() {
		return _ebean_get_updated();
	}
	public void setUpdated(Timestamp updated) {
		_ebean_set_updated(updated);
	}

	public Timestamp getCreated() {
		return _ebean_get_created();
	}
	public void setCreated(Timestamp created) {
		_ebean_set_created(created);
	}

	/**
	 * @return the ascent
	 */
	public double getAscent() {
		return _ebean_get_ascent();
	}
	/**
	 * @param ascent the ascent to set
	 */
	public void setAscent(double ascent) {
		_ebean_set_ascent(ascent);
	}

	/**
	 * @return the descent
	 */
	public double getDescent() {
		return _ebean_get_descent();
	}
	/**
	 * @param descent the descent to set
	 */
	public void setDescent(double descent) {
		_ebean_set_descent(descent);
	}

	/**
	 * @return the boldId
	 */
	public int getBoldId() {
		return _ebean_get_boldId();
	}
	/**
	 * @param boldId the boldId to set
	 */
	public void setBoldId(int boldId) {
		_ebean_set_boldId(boldId);
	}

	public int getItalicId() {
		return _ebean_get_italicId();
	}
	public void setItalicId(int italicId) {
		_ebean_set_italicId(italicId);
	}

	/**
	 * @return the boldItalicId
	 */
	public int getBoldItalicId() {
		return _ebean_get_boldItalicId();
	}

	/**
	 * @param boldItalicId the boldItalicId to set
	 */
	public void setBoldItalicId(int boldItalicId) {
		_ebean_set_boldItalicId(boldItalicId);
	}

	// Ebean enhanced fields and methods
	public static String[] _ebean_props = new String[]{"id", "name", "family", "description", "type", "bold", "italic", "fontFile", "fontFilePath", "system", "boldId", "italicId", "boldItalicId", "ascent", "descent", "lineSpacing", "unitsPerEm", "cwidth", "deleted", "updated", "created"};
	/**
	 * _ebean_props order defines the property index used by every switch below and by each
	 * preGetter, preSetter and setLoadedProperty call; for example index 5 is "bold" everywhere,
	 * so adding or reordering a field means updating all of them together.
	 */
	public java.lang.Object _ebean_getField(int i) {
		// Reads the raw field with no intercept call, so an unloaded property is returned as its
		// current default rather than being fetched.
		switch (i) 
		{
		case 0: 
			return this.id;
		case 1: 
			return this.name;
		case 2: 
			return this.family;
		case 3: 
			return this.description;
		case 4: 
			return this.type;
		case 5: 
			return this.bold;
		case 6: 
			return this.italic;
		case 7: 
			return this.fontFile;
		case 8: 
			return this.fontFilePath;
		case 9: 
			return Boolean.valueOf(this.system);
		case 10: 
			return Integer.valueOf(this.boldId);
		case 11: 
			return Integer.valueOf(this.italicId);
		case 12: 
			return Integer.valueOf(this.boldItalicId);
		case 13: 
			return Double.valueOf(this.ascent);
		case 14: 
			return Double.valueOf(this.descent);
		case 15: 
			return Double.valueOf(this.lineSpacing);
		case 16: 
			return Integer.valueOf(this.unitsPerEm);
		case 17: 
			return Double.valueOf(this.cwidth);
		case 18: 
			return Boolean.valueOf(this.deleted);
		case 19: 
			return this.updated;
		case 20: 
			return this.created;
		}
		// Any index outside 0 to 20 is rejected, matching the 21 names in _ebean_props.
		throw new RuntimeException(new StringBuilder().append("Invalid index ").append(i).toString());
	}
	/**
	 * Same index mapping as _ebean_getField but through the intercepting getters, so each read
	 * notifies the intercept first.
	 */
	public java.lang.Object _ebean_getFieldIntercept(int i) {
		switch (i) 
		{
		case 0: 
			return _ebean_get_id();
		case 1: 
			return _ebean_get_name();
		case 2: 
			return _ebean_get_family();
		case 3: 
			return _ebean_get_description();
		case 4: 
			return _ebean_get_type();
		case 5: 
			return Boolean.valueOf(_ebean_get_bold());
		case 6: 
			return Boolean.valueOf(_ebean_get_italic());
		case 7: 
			return _ebean_get_fontFile();
		case 8: 
			return _ebean_get_fontFilePath();
		case 9: 
			return Boolean.valueOf(_ebean_get_system());
		case 10: 
			return Integer.valueOf(_ebean_get_boldId());
		case 11: 
			return Integer.valueOf(_ebean_get_italicId());
		case 12: 
			return Integer.valueOf(_ebean_get_boldItalicId());
		case 13: 
			return Double.valueOf(_ebean_get_ascent());
		case 14: 
			return Double.valueOf(_ebean_get_descent());
		case 15: 
			return Double.valueOf(_ebean_get_lineSpacing());
		case 16: 
			return Integer.valueOf(_ebean_get_unitsPerEm());
		case 17: 
			return Double.valueOf(_ebean_get_cwidth());
		case 18: 
			return Boolean.valueOf(_ebean_get_deleted());
		case 19: 
			return _ebean_get_updated();
		case 20: 
			return _ebean_get_created();
		}
		throw new RuntimeException(new StringBuilder().append("Invalid index ").append(i).toString());
	}
	/**
	 * Uses the setni setters, which assign without recording a change and then mark the property
	 * loaded, the path for filling a bean with values already in the database.
	 */
	public void _ebean_setField(int i, java.lang.Object o) {
		switch (i) 
		{
		case 0: 
			// Casts assume the boxed type that matches the field, so passing for instance a Long
			// for id fails with ClassCastException.
			_ebean_setni_id(((Integer)o).intValue());
			return;
		case 1: 
			_ebean_setni_name((String)o);
			return;
		case 2: 
			_ebean_setni_family((String)o);
			return;
		case 3: 
			_ebean_setni_description((String)o);
			return;
		case 4: 
			_ebean_setni_type((String)o);
			return;
		case 5: 
			_ebean_setni_bold(((Boolean)o).booleanValue());
			return;
		case 6: 
			_ebean_setni_italic(((Boolean)o).booleanValue());
			return;
		case 7: 
			_ebean_setni_fontFile((String)o);
			return;
		case 8: 
			_ebean_setni_fontFilePath((String)o);
			return;
		case 9: 
			_ebean_setni_system(((Boolean)o).booleanValue());
			return;
		case 10: 
			_ebean_setni_boldId(((Integer)o).intValue());
			return;
		case 11: 
			_ebean_setni_italicId(((Integer)o).intValue());
			return;
		case 12: 
			_ebean_setni_boldItalicId(((Integer)o).intValue());
			return;
		case 13: 
			_ebean_setni_ascent(((Double)o).doubleValue());
			return;
		case 14: 
			_ebean_setni_descent(((Double)o).doubleValue());
			return;
		case 15: 
			_ebean_setni_lineSpacing(((Double)o).doubleValue());
			return;
		case 16: 
			_ebean_setni_unitsPerEm(((Integer)o).intValue());
			return;
		case 17: 
			_ebean_setni_cwidth(((Double)o).doubleValue());
			return;
		case 18: 
			_ebean_setni_deleted(((Boolean)o).booleanValue());
			return;
		case 19: 
			_ebean_setni_updated((java.sql.Timestamp)o);
			return;
		case 20: 
			_ebean_setni_created((java.sql.Timestamp)o);
			return;
		}
		throw new RuntimeException(new StringBuilder().append("Invalid index ").append(i).toString());
	}
	/**
	 * Uses the intercepting setters, so each write here is tracked as a change, unlike
	 * _ebean_setField.
	 */
	public void _ebean_setFieldIntercept(int i, java.lang.Object o) {
		switch (i) 
		{
		case 0: 
			_ebean_set_id(((Integer)o).intValue());
			return;
		case 1: 
			_ebean_set_name(((String)o));
			return;
		case 2: 
			_ebean_set_family(((String)o));
			return;
		case 3: 
			_ebean_set_description(((String)o));
			return;
		case 4: 
			_ebean_set_type(((String)o));
			return;
		case 5: 
			_ebean_set_bold(((Boolean)o).booleanValue());
			return;
		case 6: 
			_ebean_set_italic(((Boolean)o).booleanValue());
			return;
		case 7: 
			_ebean_set_fontFile(((String)o));
			return;
		case 8: 
			_ebean_set_fontFilePath(((String)o));
			return;
		case 9: 
			_ebean_set_system(((Boolean)o).booleanValue());
			return;
		case 10: 
			_ebean_set_boldId(((Integer)o).intValue());
			return;
		case 11: 
			_ebean_set_italicId(((Integer)o).intValue());
			return;
		case 12: 
			_ebean_set_boldItalicId(((Integer)o).intValue());
			return;
		case 13: 
			_ebean_set_ascent(((Double)o).doubleValue());
			return;
		case 14: 
			_ebean_set_descent(((Double)o).doubleValue());
			return;
		case 15: 
			_ebean_set_lineSpacing(((Double)o).doubleValue());
			return;
		case 16: 
			_ebean_set_unitsPerEm(((Integer)o).intValue());
			return;
		case 17: 
			_ebean_set_cwidth(((Double)o).doubleValue());
			return;
		case 18: 
			_ebean_set_deleted(((Boolean)o).booleanValue());
			return;
		case 19: 
			_ebean_set_updated(((java.sql.Timestamp)o));
			return;
		case 20: 
			_ebean_set_created(((java.sql.Timestamp)o));
			return;
		}
		throw new RuntimeException(new StringBuilder().append("Invalid index ").append(i).toString());
	}
	/**
	 * Shared by every accessor below; all loaded-state and change tracking for this bean lives in
	 * this one object.
	 */
	protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
	protected int _ebean_get_id() {
		this._ebean_intercept.preGetId();
		return this.id;
	}
	/**
	 * Unlike the other setters, passes false as the first preSetter argument and reads the old id
	 * straight from the field instead of through _ebean_get_id.
	 */
	protected void _ebean_set_id(int _newValue) {
		this._ebean_intercept.preSetter(false, 0, this.id, _newValue);
		this.id = _newValue;
	}
	protected int _ebean_getni_id() {
		return this.id;
	}
	/**
	 * Marks index 0 loaded after assigning, so later reads of id through the intercept see it as
	 * present.
	 */
	protected void _ebean_setni_id(int _newValue) {
		this.id = _newValue;
		this._ebean_intercept.setLoadedProperty(0);
	}
	protected String _ebean_get_name() {
		this._ebean_intercept.preGetter(1);
		return this.name;
	}
	/**
	 * Fetches the old value through the intercepting getter, so the value handed to preSetter is
	 * the one seen after any load that getter performs.
	 */
	protected void _ebean_set_name(String _newValue) {
		this._ebean_intercept.preSetter(true, 1, _ebean_get_name(), _newValue);
		this.name = _newValue;
	}
	protected String _ebean_getni_name() {
		return this.name;
	}
	protected void _ebean_setni_name(String _newValue) {
		this.name = _newValue;
		this._ebean_intercept.setLoadedProperty(1);
	}
	protected String _ebean_get_family() {
		this._ebean_intercept.preGetter(2);
		return this.family;
	}
	protected void _ebean_set_family(String _newValue) {
		this._ebean_intercept.preSetter(true, 2, _ebean_get_family(), _newValue);
		this.family = _newValue;
	}
	protected String _ebean_getni_family() {
		return this.family;
	}
	protected void _ebean_setni_family(String _newValue) {
		this.family = _newValue;
		this._ebean_intercept.setLoadedProperty(2);
	}
	protected String _ebean_get_description() {
		this._ebean_intercept.preGetter(3);
		return this.description;
	}
	protected void _ebean_set_description(String _newValue) {
		this._ebean_intercept.preSetter(true, 3, _ebean_get_description(), _newValue);
		this.description = _newValue;
	}
	protected String _ebean_getni_description() {
		return this.description;
	}
	protected void _ebean_setni_description(String _newValue) {
		this.description = _newValue;
		this._ebean_intercept.setLoadedProperty(3);
	}
	protected String _ebean_get_type() {
		this._ebean_intercept.preGetter(4);
		return this.type;
	}
	protected void _ebean_set_type(String _newValue) {
		this._ebean_intercept.preSetter(true, 4, _ebean_get_type(), _newValue);
		this.type = _newValue;
	}
	protected String _ebean_getni_type() {
		return this.type;
	}
	protected void _ebean_setni_type(String _newValue) {
		this.type = _newValue;
		this._ebean_intercept.setLoadedProperty(4);
	}
	protected boolean _ebean_get_bold() {
		this._ebean_intercept.preGetter(5);
		return this.bold;
	}
	protected void _ebean_set_bold(boolean _newValue) {
		this._ebean_intercept.preSetter(true, 5, _ebean_get_bold(), _newValue);
		this.bold = _newValue;
	}
	protected boolean _ebean_getni_bold() {
		return this.bold;
	}
	protected void _ebean_setni_bold(boolean _newValue) {
		this.bold = _newValue;
		this._ebean_intercept.setLoadedProperty(5);
	}
	protected boolean _ebean_get_italic() {
		this._ebean_intercept.preGetter(6);
		return this.italic;
	}
	protected void _ebean_set_italic(boolean _newValue) {
		this._ebean_intercept.preSetter(true, 6, _ebean_get_italic(), _newValue);
		this.italic = _newValue;
	}
	protected boolean _ebean_getni_italic() {
		return this.italic;
	}
	protected void _ebean_setni_italic(boolean _newValue) {
		this.italic = _newValue;
		this._ebean_intercept.setLoadedProperty(6);
	}
	protected String _ebean_get_fontFile() {
		this._ebean_intercept.preGetter(7);
		return this.fontFile;
	}
	protected void _ebean_set_fontFile(String _newValue) {
		this._ebean_intercept.preSetter(true, 7, _ebean_get_fontFile(), _newValue);
		this.fontFile = _newValue;
	}
	protected String _ebean_getni_fontFile() {
		return this.fontFile;
	}
	protected void _ebean_setni_fontFile(String _newValue) {
		this.fontFile = _newValue;
		this._ebean_intercept.setLoadedProperty(7);
	}
	protected String _ebean_get_fontFilePath() {
		this._ebean_intercept.preGetter(8);
		return this.fontFilePath;
	}
	protected void _ebean_set_fontFilePath(String _newValue) {
		this._ebean_intercept.preSetter(true, 8, _ebean_get_fontFilePath(), _newValue);
		this.fontFilePath = _newValue;
	}
	protected String _ebean_getni_fontFilePath() {
		return this.fontFilePath;
	}
	protected void _ebean_setni_fontFilePath(String _newValue) {
		this.fontFilePath = _newValue;
		this._ebean_intercept.setLoadedProperty(8);
	}
	protected boolean _ebean_get_system() {
		this._ebean_intercept.preGetter(9);
		return this.system;
	}
	protected void _ebean_set_system(boolean _newValue) {
		this._ebean_intercept.preSetter(true, 9, _ebean_get_system(), _newValue);
		this.system = _newValue;
	}
	protected boolean _ebean_getni_system() {
		return this.system;
	}
	protected void _ebean_setni_system(boolean _newValue) {
		this.system = _newValue;
		this._ebean_intercept.setLoadedProperty(9);
	}
	protected int _ebean_get_boldId() {
		this._ebean_intercept.preGetter(10);
		return this.boldId;
	}
	protected void _ebean_set_boldId(int _newValue) {
		this._ebean_intercept.preSetter(true, 10, _ebean_get_boldId(), _newValue);
		this.boldId = _newValue;
	}
	protected int _ebean_getni_boldId() {
		return this.boldId;
	}
	protected void _ebean_setni_boldId(int _newValue) {
		this.boldId = _newValue;
		this._ebean_intercept.setLoadedProperty(10);
	}
	protected int _ebean_get_italicId() {
		this._ebean_intercept.preGetter(11);
		return this.italicId;
	}
	protected void _ebean_set_italicId(int _newValue) {
		this._ebean_intercept.preSetter(true, 11, _ebean_get_italicId(), _newValue);
		this.italicId = _newValue;
	}
	protected int _ebean_getni_italicId() {
		return this.italicId;
	}
	protected void _ebean_setni_italicId(int _newValue) {
		this.italicId = _newValue;
		this._ebean_intercept.setLoadedProperty(11);
	}
	protected int _ebean_get_boldItalicId() {
		this._ebean_intercept.preGetter(12);
		return this.boldItalicId;
	}
	protected void _ebean_set_boldItalicId(int _newValue) {
		this._ebean_intercept.preSetter(true, 12, _ebean_get_boldItalicId(), _newValue);
		this.boldItalicId = _newValue;
	}
	protected int _ebean_getni_boldItalicId() {
		return this.boldItalicId;
	}
	protected void _ebean_setni_boldItalicId(int _newValue) {
		this.boldItalicId = _newValue;
		this._ebean_intercept.setLoadedProperty(12);
	}
	protected double _ebean_get_ascent() {
		this._ebean_intercept.preGetter(13);
		return this.ascent;
	}
	protected void _ebean_set_ascent(double _newValue) {
		this._ebean_intercept.preSetter(true, 13, _ebean_get_ascent(), _newValue);
		this.ascent = _newValue;
	}
	protected double _ebean_getni_ascent() {
		return this.ascent;
	}
	protected void _ebean_setni_ascent(double _newValue) {
		this.ascent = _newValue;
		this._ebean_intercept.setLoadedProperty(13);
	}
	protected double _ebean_get_descent() {
		this._ebean_intercept.preGetter(14);
		return this.descent;
	}
	protected void _ebean_set_descent(double _newValue) {
		this._ebean_intercept.preSetter(true, 14, _ebean_get_descent(), _newValue);
		this.descent = _newValue;
	}
	protected double _ebean_getni_descent() {
		return this.descent;
	}
	protected void _ebean_setni_descent(double _newValue) {
		this.descent = _newValue;
		this._ebean_intercept.setLoadedProperty(14);
	}
	protected double _ebean_get_lineSpacing() {
		this._ebean_intercept.preGetter(15);
		return this.lineSpacing;
	}
	protected void _ebean_set_lineSpacing(double _newValue) {
		this._ebean_intercept.preSetter(true, 15, _ebean_get_lineSpacing(), _newValue);
		this.lineSpacing = _newValue;
	}
	protected double _ebean_getni_lineSpacing() {
		return this.lineSpacing;
	}
	protected void _ebean_setni_lineSpacing(double _newValue) {
		this.lineSpacing = _newValue;
		this._ebean_intercept.setLoadedProperty(15);
	}
	protected int _ebean_get_unitsPerEm() {
		this._ebean_intercept.preGetter(16);
		return this.unitsPerEm;
	}
	protected void _ebean_set_unitsPerEm(int _newValue) {
		this._ebean_intercept.preSetter(true, 16, _ebean_get_unitsPerEm(), _newValue);
		this.unitsPerEm = _newValue;
	}
	protected int _ebean_getni_unitsPerEm() {
		return this.unitsPerEm;
	}
	protected void _ebean_setni_unitsPerEm(int _newValue) {
		this.unitsPerEm = _newValue;
		this._ebean_intercept.setLoadedProperty(16);
	}
	protected double _ebean_get_cwidth() {
		this._ebean_intercept.preGetter(17);
		return this.cwidth;
	}
	protected void _ebean_set_cwidth(double _newValue) {
		this._ebean_intercept.preSetter(true, 17, _ebean_get_cwidth(), _newValue);
		this.cwidth = _newValue;
	}
	protected double _ebean_getni_cwidth() {
		return this.cwidth;
	}
	protected void _ebean_setni_cwidth(double _newValue) {
		this.cwidth = _newValue;
		this._ebean_intercept.setLoadedProperty(17);
	}
	protected boolean _ebean_get_deleted() {
		this._ebean_intercept.preGetter(18);
		return this.deleted;
	}
	protected void _ebean_set_deleted(boolean _newValue) {
		this._ebean_intercept.preSetter(true, 18, _ebean_get_deleted(), _newValue);
		this.deleted = _newValue;
	}
	protected boolean _ebean_getni_deleted() {
		return this.deleted;
	}
	protected void _ebean_setni_deleted(boolean _newValue) {
		this.deleted = _newValue;
		this._ebean_intercept.setLoadedProperty(18);
	}
	protected Timestamp _ebean_get_updated() {
		this._ebean_intercept.preGetter(19);
		return this.updated;
	}
	protected void _ebean_set_updated(Timestamp _newValue) {
		this._ebean_intercept.preSetter(true, 19, _ebean_get_updated(), _newValue);
		this.updated = _newValue;
	}
	protected Timestamp _ebean_getni_updated() {
		return this.updated;
	}
	protected void _ebean_setni_updated(Timestamp _newValue) {
		this.updated = _newValue;
		this._ebean_intercept.setLoadedProperty(19);
	}
	protected Timestamp _ebean_get_created() {
		this._ebean_intercept.preGetter(20);
		return this.created;
	}
	protected void _ebean_set_created(Timestamp _newValue) {
		this._ebean_intercept.preSetter(true, 20, _ebean_get_created(), _newValue);
		this.created = _newValue;
	}
	protected Timestamp _ebean_getni_created() {
		return this.created;
	}
	protected void _ebean_setni_created(Timestamp _newValue) {
		this.created = _newValue;
		this._ebean_intercept.setLoadedProperty(20);
	}
	/**
	 * No embedded properties exist on this bean, so there is nothing to mark loaded here.
	 */
	public void _ebean_setEmbeddedLoaded() {
	}
	/**
	 * Always false for the same reason: there are no embedded values whose state could change.
	 */
	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
	public java.lang.Object _ebean_newInstance() {
		return new NOMSFont();
	}
	/**
	 * Indexes _ebean_props directly; an index outside 0 to 20 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public java.lang.String _ebean_getPropertyName(int i) {
		return _ebean_props[i];
	}
	public EntityBeanIntercept _ebean_getIntercept() {
		return this._ebean_intercept;
	}
	/**
	 * Recreates the intercept when the field is null, so callers of this method always get a
	 * usable instance.
	 */
	public EntityBeanIntercept _ebean_intercept() {
		if (this._ebean_intercept == null) 
		{
			this._ebean_intercept = new EntityBeanIntercept(this);
		}
		return this._ebean_intercept;
	}
	public java.lang.String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}
	/**
	 * Transient cache of the value equals and hashCode compare; excluded from Java serialization.
	 */
	protected transient java.lang.Object _ebean_identity;
	/**
	 * Synchronized so that two threads asking at once cannot each store a different identity
	 * object.
	 */
	private java.lang.Object _ebean_getIdentity() {
		synchronized (this) 
		{
			if (this._ebean_identity != null) 
			{
				return this._ebean_identity;
			}
			// A saved bean's identity is its id boxed as an Integer, so two separate instances
			// loaded with id 7 compare equal.
			if (_ebean_get_id() != 0) 
			{
				return this._ebean_identity = _ebean_get_id();
			}
			// An unsaved bean with id 0 gets a fresh Object, making it equal only to itself;
			// because it is cached, identity and hash stay the same even after the id is later set
			// by a save.
			this._ebean_identity = new java.lang.Object();
			return this._ebean_identity;
		}
	}
	/**
	 * The class check runs before the identity comparison, so a subclass instance never equals a
	 * NOMSFont even with the same id.
	 */
	public boolean equals(Object $obj) {
		if ($obj == null) 
		{
			return false;
		}
		if (!getClass().equals($obj.getClass()))
		{
			return false;
		}
		if ($obj == this) 
		{
			return true;
		}
		return _ebean_getIdentity().equals(((NOMSFont)$obj)._ebean_getIdentity());
	}
	/**
	 * Hashes the same cached identity as equals, so a bean keeps one hash code for its lifetime
	 * and stays findable in hash-based collections after being saved.
	 */
	public int hashCode() {
		return _ebean_getIdentity().hashCode();
	}
}

/*
 * Stores paper sizes as Ebean entities in the papertypes table, each with a name and integer width
 * and height, and offers static helpers to query, create, update, count and export them. Rows are
 * created through addPaperType, which skips names already stored, or addPaperTypeItem, which
 * always saves; the ObjectNode overload reads name, width and height and calls addPaperTypeItem.
 * listAll and generatePaperIniFile both read getList, ordered by name, and render each size as
 * "WIDTHxHEIGHT", the same text getVal exposes to JSON as "val".
 */
package models.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "papertypes")
public class PaperType extends Model {
    private static final Logger log = LoggerFactory.getLogger(PaperType.class);

    public static final String A4 = "A4";
    public static final String LETTER = "Letter";

    @Id
    @Column(name = "id")
    private int id;

    @Index
    @Column(length = 64)
    private String name;

    private int width;
    private int height;

    /**
     * Acts as the optimistic-lock version, so saving a stale copy fails rather than overwriting a
     * newer row; Ebean also refreshes it on each update.
     */
    @Version
    @UpdatedTimestamp
    @JsonIgnore
    private Timestamp updated;

    @CreatedTimestamp
    @JsonIgnore
    private Timestamp created;

    public PaperType() {}

    public PaperType(String name, int width, int height) {
        this.setName(name);
        this.setWidth(width);
        this.setHeight(height);
    }

    public static PaperType getbyid(int id) {
        return DB.find(PaperType.class).where().eq("id", id).findOne();
    }

    public static PaperType getbyname(String name) {
        return DB.find(PaperType.class).where().eq("name", name).findOne();
    }

    /**
     * Several rows can share one size, since nothing here enforces uniqueness, and Ebean's findOne
     * throws rather than picking one when more than one row matches.
     */
    public static PaperType getbyDim(int width, int height) {
        return DB.find(PaperType.class).where().eq("width", width).eq("height", height).findOne();
    }


    /**
     * When the name already exists nothing is saved or logged, and the caller gets no sign of
     * which case happened.
     */
    public static void addPaperType(String name, int width, int height) {
        if (getbyname(name) == null) {
            PaperType newPaperType = new PaperType(name, width, height);
            newPaperType.save();
            log.info("Added new paper type with name: '" + name + "', width: '" + width + "', height: '" + height + "'.");
        }
    }

    /**
     * Skips the duplicate-name check made by addPaperType; the returned entity carries the id
     * assigned on save.
     */
    public static PaperType addPaperTypeItem(String name, int width, int height) {
        PaperType newPaperType = new PaperType(name, width, height);
        newPaperType.save();
        return newPaperType;
    }

    public static PaperType addPaperType(ObjectNode object) throws Exception {
        // A missing key makes get return null and throws a NullPointerException; asInt yields 0
        // for non-numeric text, so {"width":"abc"} stores width 0, while {"width":"148"} stores
        // 148.
        PaperType newPaperType = PaperType.addPaperTypeItem(object.get("name").asText(), object.get("width").asInt(), object.get("height").asInt());
        log.info("Added new paper type with name: '" + object.get("name").asText() + "', width: '" + object.get("width").asInt() + "', height: '" + object.get("height").asInt() + "'.");
        return newPaperType;
    }

    /**
     * True only when no row has this exact name, e.g. false for "A4" once addPaperType("A4", ...)
     * has run.
     */
    public static boolean is_name_available(String name) {
        ExpressionList<PaperType> query = DB.find(PaperType.class).where().eq("name", name);
        if (query.findCount() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keyed by name in a HashMap, so the name order from getList is lost, and if two rows share a
     * name, the one later in that order overwrites the earlier.
     */
    public static Map<String, String> listAll() {
        Map<String, String> paperTypes = new HashMap<>();
        List<PaperType> allQuery = getList();

        for (PaperType paperType : allQuery) {
            paperTypes.put(paperType.getName(), paperType.getWidth() + "x" + paperType.getHeight());
        }

        return paperTypes;
    }

    /**
     * Overwrites the file with one "name = WxH" line per row; any exception, such as an unwritable
     * path, is printed and reported as false.
     */
    public static boolean generatePaperIniFile(String filePath) {
        try {
            try (PrintWriter writer = new PrintWriter(filePath, StandardCharsets.UTF_8)) {
                List<PaperType> allQuery = getList();
                for (PaperType paperType : allQuery) {
                    writer.println(paperType.getName() + " = " + paperType.getWidth() + "x" + paperType.getHeight());
                }
                // The try-with-resources closes and flushes the writer before true reaches the
                // caller.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only keys that are present and non-null are applied. If no row has ptid, the setter call
     * throws, the exception is logged, and null is returned. A failed save is also logged, and
     * null is returned as well.
     */
    public static PaperType updatePaperType(Integer ptid, ObjectNode object) {
        log.info("Settings - Updating PaperType: " + ptid + " ...");
        // getbyid takes an int, so a null ptid fails on unboxing here, outside the try, and
        // propagates instead of returning null.
        PaperType dbpt = getbyid(ptid);
        try {
            if (object.hasNonNull("name")) {
                dbpt.setName(object.get("name").asText());
            }
            if (object.hasNonNull("height")) {
                dbpt.setHeight(object.get("height").asInt());
            }
            if (object.hasNonNull("width")) {
                dbpt.setWidth(object.get("width").asInt());
            }
            dbpt.save();
            log.info("Settings - Finished Updating PaperType: " + ptid + ".");
        } catch (Exception e) {
            log.error("Settings - Exception while updating PaperType: " + ptid + ": " + e.getMessage(), e);
            return null;
        }
        return dbpt;
    }

    public static PaperType importFromJson(JsonNode jsonData) throws Exception {
        try {
            ObjectMapper objectMapper = Json.mapper();
            return objectMapper.treeToValue(jsonData, PaperType.class);
        } catch (Exception e) {
            log.error("PaperType - Failed to serialize the Json Object, Error: " + e.getMessage() + "!", e);
            // Rethrown after logging, so callers still see the mapping failure.
            throw e;
        }
    }

    public static List<PaperType> getList() {
        return DB.find(PaperType.class).order("name asc").findList();
    }

    public static int getTotal() {
        return DB.find(PaperType.class).findCount();
    }

    /**
     * Derived only, never stored: width 100 and height 200 give "100x200".
     */
    @JsonProperty("val")
    public String getVal() {
        return (this.getWidth() + "x" + this.getHeight());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

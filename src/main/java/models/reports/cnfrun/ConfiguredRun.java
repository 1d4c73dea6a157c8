/*
 * Persists named configured runs as Ebean entities in the configuredruns table, each with a run
 * mode and a map of JSON values stored as JSONB. Runs are soft-deleted: the name lookup,
 * availability check, listing, paging and counting queries filter on deleted = false, but the
 * lookup by id does not. Runs come either from JSON files in a config directory or from
 * createEditConfiguredRun. A deprecated byte-array column holds an older JSON blob that
 * AddProperty and GetPropertyString parse and rewrite whole on each call.
 */
package models.reports.cnfrun;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.FileHelper;

import io.ebean.DB;
import io.ebean.Ebean;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.ACLMapper;
import models.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

@Entity
@Table(name = "configuredruns")
public class ConfiguredRun extends ACLMapper<ConfiguredRun> {

	private final static Logger log = LoggerFactory.getLogger(ConfiguredRun.class);

	@Id
	@Column(name = "crid")
	private int id;
	
	@Index
	@Column(name = "name", length = 128)
	private String name;

	@Index
	@Column(length = 8)
	private String runMode;

	@JsonIgnore
	@Deprecated
	@Lob
	@Column(name = "data")
	private byte[] data;

	@DbJsonB
	private Map<String, JsonNode> content;

	@JsonIgnore
	@ManyToOne(optional = true)
	@JoinColumn(name = "owner", referencedColumnName = "userid")
	private User owner;
	
	@JsonIgnore
	@Column(name = "deleted")
	private boolean deleted;

	@Version
	@UpdatedTimestamp
	private Timestamp updated;

	@JsonIgnore
	@CreatedTimestamp
	private Timestamp created;

	public ConfiguredRun() {
		// New runs start in run mode "b2win", not deleted, with an empty mutable content map that
		// addPropertiesFromJson can put into straight away.
		this.setRunMode("b2win");
		this.setDeleted(false);
		this.setContent(new HashMap<>());
	}

	public ConfiguredRun(String name, User owner) {
		this.setRunMode("b2win");
		this.setDeleted(false);
		this.setName(name);
		this.setOwner(owner);
		this.setContent(new HashMap<>());
	}
	

	@Override
	public int getCurrentObjectId() {
		return Math.toIntExact(getId());
	}
	
	public static ConfiguredRun getbyid(int crid) {
		return DB.find(ConfiguredRun.class, crid);
	}

	public static ConfiguredRun getbyname(String name) {
		return DB.find(ConfiguredRun.class).where()
				.eq("deleted", false)
				.eq("name", name)
				.findOne();
	}

	/**
	 * True only when no other non-deleted run has this name; passing the run's own id lets an edit
	 * keep its name, while passing 0, the id of an unsaved run, treats any existing run with the
	 * name as a clash.
	 */
	public static boolean is_name_available(int checkid, String name) {
		return Ebean.find(ConfiguredRun.class).where()
				.eq("deleted", false)
				.eq("name", name)
				.ne("id", checkid)
				.findCount() <= 0;
	}

	/**
	 * Soft delete: calls deleteAclIfUnInherited, then sets the flag and saves, so the row stays
	 * but drops out of the queries that filter on deleted.
	 */
	public static void deleteTempalte(int crid) {
		log.info("Deleting Configured Runt id: " + crid + " ...");
		ConfiguredRun templ = getbyid(crid);
		templ.deleteAclIfUnInherited();
		templ.setDeleted(true);
		templ.save();
		log.info("Finished Deleting Tempalte id: " + crid + ".");
	}

	/**
	 * Imports the configured run files of the given config directory into the DB.
	 *
	 * @param owner User to set as owner of imported config runs
	 */
	public static void importConfigRuns(String configRunsDir, User owner) {
		File configDir = new File(FileHelper.combine(FileHelper.getConfDir(), configRunsDir));
		if (configDir.exists()) {
			// File.list returns null when the path is not a readable directory; requireNonNull
			// then throws outside the per-file try and ends the import, whereas a failure on one
			// file is logged and the loop goes on.
			for (String f : Objects.requireNonNull(configDir.list())) {
				try {
					File configFile = new File(configDir, f);
					importConfiguredRunFile(configFile, owner);
				} catch (Exception e) {
					log.error("Failed while importing config run file {}", f, e);
				}
			}

		} else {
			log.warn("Config dir {} is missing.", configDir);
		}
	}

	private static void importConfiguredRunFile(File configRunFile, User owner) throws Exception {
		if (!configRunFile.exists()) {
			return;
		}
		// " runA.json" gives "runA"; replace drops every ".json" in the name, not only a suffix.
		String configuredRunName = configRunFile.getName().replace(".json","").trim();

		// A name already held by a non-deleted run skips the file without logging, so a repeated
		// import creates no duplicates.
		if (!is_name_available(0, configuredRunName)) return;

		log.info("Opening configured run file {}, with ConfigName: {}", configRunFile, configuredRunName);
		JsonNode data = Json.mapper().readTree(configRunFile);

		if (data != null) {
			ConfiguredRun configRunObj = new ConfiguredRun(configuredRunName, owner);
			configRunObj.setRunMode("b2win");

			// The file's top-level fields go straight into content, without the "content" wrapper
			// that createEditConfiguredRun reads.
			addPropertiesFromJson(configRunObj, data);
			configRunObj.save();
			log.info("Created new configured run {}:{}, From Import file: {}", configRunObj.getId(), configRunObj.getName(), configRunFile);
		}
	}

	/**
	 * crid 0 creates a new run; any other id loads that run, soft-deleted or not, and throws if
	 * none exists. Name and owner are always overwritten.
	 */
	public static ConfiguredRun createEditConfiguredRun(int crid, String name, User owner, JsonNode data) throws Exception {
		ConfiguredRun crObject;
		if (crid == 0) {
			log.info("Creating a new Configured Run with name: " + name);
			crObject = new ConfiguredRun(name, owner);
		} else {
			log.info("Editing Configured Run with name: " + name);
			crObject = ConfiguredRun.getbyid(crid);
			if (crObject == null) {
				log.error("Configured Run - Configured Run with id '" + crid + "' doesn't exists!");
				throw new Exception("Configured Run with id '" + crid + "' doesn't exists!");
			}
		}

		try {
			crObject.setName(name);
			crObject.setOwner(owner);
			if (data != null) {
				// Given data must carry runMode; without it asText is called on null, and the
				// catch logs and rethrows before anything is saved.
				crObject.setRunMode(data.get("runMode").asText());

				// Clearing first makes an edit replace the content map rather than merge into it,
				// so keys missing from the new content are dropped.
				crObject.getContent().clear();
				JsonNode contentJson = data.get("content");
				addPropertiesFromJson(crObject, contentJson);
			}

		} catch (Exception e) {
			log.error("importFromJsonNode - data- Property not supported: '" + data.toString(), e);
			throw e;
		}
		crObject.save();
		return crObject;
	}

	/**
	 * Copies each field of a JSON object into content, skipping empty keys and overwriting
	 * existing ones; a non-object node has no fields, so nothing is added.
	 */
	private static void addPropertiesFromJson(ConfiguredRun crObject, JsonNode contentJson) {
		Iterator<Map.Entry<String, JsonNode>> contentNodeIterator = contentJson.fields();

		while (contentNodeIterator.hasNext()) {
			Map.Entry<String, JsonNode> elt = contentNodeIterator.next();
			try {
				if (!elt.getKey().isEmpty()) {
					crObject.getContent().put(elt.getKey(), elt.getValue());
				}
			} catch (Exception e) {
				log.error("importFromJsonNode - Property not supported: '" + elt.getKey() + "': value: '" + Json.stringify(elt.getValue()) + "'!", e);
			}
		}
	}

	/**
	 * page is 1-based: page 3 with pagelimit 20 starts at row (3 - 1) * 20 = 40. An empty search
	 * lists all non-deleted runs; sortBy and order are joined with a space, e.g. "name desc".
	 */
	public static PagedList<ConfiguredRun> getPage(String search, int page, int pagelimit, String sortBy, String order) {
		Query<ConfiguredRun> q = DB.createQuery(ConfiguredRun.class);
		Junction<ConfiguredRun> junction = q.where().conjunction();
		junction.add(Expr.eq("deleted", false));

		if (!search.isEmpty()) {
			Junction<ConfiguredRun> searchJunction = junction.disjunction();
			searchJunction.add(Expr.icontains("name", search));
		}

		return q.order(sortBy + " " + order)
				.setFirstRow((page - 1) * pagelimit)
				.setMaxRows(pagelimit)
				.findPagedList();
	}

	public static List<ConfiguredRun> getAsList() {
		Query<ConfiguredRun> q = DB.createQuery(ConfiguredRun.class);
		Junction<ConfiguredRun> junction = q.where().conjunction();
		junction.add(Expr.eq("deleted", false));
		return q.order("name ASC").findList();
	}

	public static int getTotalConfiguredRuns() {
		return DB.find(ConfiguredRun.class).where().eq("deleted", false).findCount();
	}


	/**
	 * Deprecated Functions
	 */

	@Deprecated
	public void AddProperty(String name, String value) {
		// Each deprecated setter parses the whole blob, sets one key and writes the blob back; on
		// a serialization error the stack trace is printed and the stored bytes stay as they were.
		try {
			ObjectNode jsonData = getData();
			jsonData.put(name, value);
			setData(jsonData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void AddProperty(String name, boolean value) {
		try {
			ObjectNode jsonData = getData();
			jsonData.put(name, value);
			setData(jsonData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void AddProperty(String name, int value) {
		try {
			ObjectNode jsonData = getData();
			jsonData.put(name, value);
			setData(jsonData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void AddProperty(String name, double value) {
		try {
			ObjectNode jsonData = getData();
			jsonData.put(name, value);
			setData(jsonData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public String GetPropertyString(String name) {
		// A missing key gives an empty string; a stored 5 gives "5".
		ObjectNode jsonData = getData();
		if (jsonData.get(name) != null) {
			return jsonData.get(name).asText();
		}
		return "";
	}

	@JsonIgnore
	@Deprecated
	@JsonProperty("data")
	public ObjectNode getData() {
		ObjectMapper jsonMapper = Json.mapper();
		try {
			// A null blob, a parse error or a non-object root all give a fresh empty object.
			// Changing the returned node stores nothing until setData runs.
			byte[] dataBytes = getDataAsByteArray();
			if (dataBytes != null) {
				return  (ObjectNode)jsonMapper.readTree(dataBytes);
			}
		} catch (Exception e) {
			log.error("Failed to serialize the Configured Run: " + getId() + "!", e);
			return jsonMapper.createObjectNode();
		}
		return jsonMapper.createObjectNode();
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	@Deprecated
	private void setData(ObjectNode jsonData) throws JsonProcessingException {
		ObjectMapper mapper = Json.mapper();
		setDataAsByteArray(mapper.writeValueAsBytes(jsonData));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Deprecated
	private byte[] getDataAsByteArray() {
		return data;
	}

	@Deprecated
	private void setDataAsByteArray(byte[] dataAsByteArray) {
		this.data = dataAsByteArray;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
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

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public Map<String, JsonNode> getContent() {
		// Returns the map itself, so changes made through it are saved with the entity.
		return content;
	}

	public void setContent(Map<String, JsonNode> content) {
		this.content = content;
	}


}

/*
 * Ebean entity for one named domain of a DBSchema, stored in db_schemas_domains with its enum
 * items and format data held as JSONB columns. Static finders look a domain up by schema and name,
 * count a schema's domains, and delete a schema's domains whose modification time is older than a
 * given timestamp. Enum items live in a map keyed by language id and name, and JSON output exposes
 * them as a plain collection.
 */
package models.system.db.dd;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.Indices;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.system.db.DBSchema;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@Indices({
  @Index(columnNames = { "schma", "domain" }),
  @Index(columnNames = { "schma", "updated" })
})
@Entity
@Table(name = "db_schemas_domains")
@Getter
@Setter
public class DBSchemaDomain extends Model {
  
  private static final Logger.ALogger logger = Logger.of(DBSchemaDomain.class);

  @Id
  @Column(name = "id")
  private int id;
  @JsonIgnore
  @ManyToOne()
  @JoinColumn(name = "schma", referencedColumnName = "id")
  private DBSchema schema;
  @Index
  @Column(name = "domain", length = 128)
  private String domain;

  // Keyed by langId + "_" + name, as built in addEnumItem; hidden from JSON because getItemsList
  // writes the values under "items" instead.
  @JsonIgnore
  @DbJsonB
  private Map<String, DBSchemaDomainEnumItem> items;
  @DbJsonB
  private DBSchemaDomainData data;

  // Ebean optimistic-locking version, bumped on each update.
  @JsonIgnore
  @Version
  private long version;
  
  // Set by Ebean on every save; deleteUnUpdatedBefore compares this column against its cutoff.
  @JsonIgnore
  @WhenModified
  private Instant updated;

  @JsonIgnore
  @WhenCreated
  private Instant created;
  
  // Both constructors fill data and items, so addEnumItem and the item readers can use them on a
  // new instance at once.
  public DBSchemaDomain() {
    setData(new DBSchemaDomainData());
    setItems(new HashMap<>());
  }
  public DBSchemaDomain(DBSchema schema, String domain) {
    this.setSchema(schema);
    this.setDomain(domain);
    setData(new DBSchemaDomainData());
    setItems(new HashMap<>());
  }

  // The query filters on the mapped property "schema" (column schma); findOne throws when several
  // rows match, which the catch handles.
  public static DBSchemaDomain getByDomain(DBSchema schema, String domain) {
    try {
      return DB.find(DBSchemaDomain.class)
              .where()
              .eq("schema",schema)
              .eq("domain",domain)
              .findOne();
    } catch (Exception e) {
      // More than one row matched; fall back to the first one
      List<DBSchemaDomain> list = DB.find(DBSchemaDomain.class)
                      .where()
                      .eq("schema",schema)
                      .eq("domain",domain)
                      .findList();
      if (!list.isEmpty())
        return list.get(0);
    }
    // Reached when no row matches, or when the fallback list is empty.
    return null;
  }

  // Counts every domain row of the schema.
  public static int getTotalEnums(DBSchema schema) {
    return DB.find(DBSchemaDomain.class)
              .where()
              .eq("schema", schema)
              .findCount();
  }

  // Loads the matching rows first, so their number is known for the log line; nothing is deleted
  // or logged when the count is 0.
  public static void deleteUnUpdatedBefore(DBSchema schema, Timestamp before) {
    List<DBSchemaDomain> deleteUnupdatedList = DB.find(DBSchemaDomain.class)
            .where()
            .eq("schema", schema)
            .lt("updated", before)
            .findList();
    int count = deleteUnupdatedList.size();
    if (count > 0) {
      DB.deleteAll(deleteUnupdatedList);
      logger.info("Deleted un-updated enums: " + count);
    }
  }
  
  // With langId "en" and name "ON", the key is "en_ON"; adding the same pair again replaces the
  // earlier item.
  public void addEnumItem(String langId, String name, String description, int value) {
    this.getItems().put(langId+"_"+name,
                new DBSchemaDomainEnumItem(langId,name,description,value));
  }

  // Scans every item and ignores langId, so when a name exists in several languages it returns
  // whichever match the HashMap yields first.
  public DBSchemaDomainEnumItem getItemByName(String name) {
    for (DBSchemaDomainEnumItem one : this.getItems().values()) {
      if (one.getName().equals(name)) return one;
    }
    return null;
  }

  @JsonProperty("items")
  public Collection<DBSchemaDomainEnumItem> getItemsList() {
    return this.getItems().values();
  }
  
}

/*
 * Persists a database schema that belongs to a DBConnection, with sync flags, a JSON data payload
 * and soft deletion via a deleted flag. Static finders run Ebean queries that leave out
 * soft-deleted rows, except the lookup for deleted rows by name. Listing and paging can go through
 * the ACL query from ACLMapper when a user is given. Jackson output omits the db reference and
 * instead exposes flattened connection details through the dbId, dbName and related getters, so
 * those need db to be set.
 */
package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.defines.OrderDir;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import models.acl.ACLMapper;
import models.acl.defines.ACLSubject;
import models.system.InputServerSystemTypes;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DB Schema entity bean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
@Table(name = "db_schemas")
public class DBSchema extends ACLMapper<DBSchema> {

  @Id
  @Column(name = "id")
  private int id;

  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "dbid", referencedColumnName = "id")
  @EqualsAndHashCode.Exclude
  @ToString.Exclude
  private DBConnection db;

  @Index
  @Column(name = "name", length = 128)
  private String name;

  @Column(name = "alias", length = 128)
  private String alias;

  @Column(name = "description", length = 1024)
  private String description;

  @Column(name = "catalog", length = 512)
  private String catalog;

  @Column(name = "sys_type", length = 16)
  private InputServerSystemTypes systemType;

  @Index
  @Column(name = "enabled")
  private boolean enabled;

  @DbJsonB
  @ToString.Exclude
  private DBSchemaData data;

  @Column(name = "last_sync")
  private Instant lastSync;

  @Column(name = "synced")
  private boolean synced;

  @Index
  @Column(name = "syncing")
  private boolean syncing;

  @JsonIgnore
  @Index
  @Column(name = "deleted")
  @ToString.Exclude
  private boolean deleted;

  @Version
  @WhenModified
  @EqualsAndHashCode.Exclude
  @ToString.Exclude
  private Instant updated;

  @WhenCreated
  @EqualsAndHashCode.Exclude
  @ToString.Exclude
  private Instant created;

  /**
   * Not persisted; callers fill it from the stored data through initStatus.
   */
  @Transient
  public DBTablesResult status;

  /**
   * Both constructors set data to an empty DBSchemaData, so setSyncing and initStatus can read
   * getData() on a new instance.
   */
  public DBSchema() {
    super();
    this.enabled = false;
    this.synced = false;
    this.syncing = false;
    this.deleted = false;
    this.status = new DBTablesResult();
    this.setSynced(false);
    this.setLastSync(null);
    this.setData(new DBSchemaData());
  }

  public DBSchema(DBConnection db, String schemaName) {
    super();
    this.enabled = false;
    this.synced = false;
    this.syncing = false;
    this.deleted = false;
    this.status = new DBTablesResult();
    this.setDb(db);
    this.setName(schemaName);
    this.setSynced(false);
    this.setLastSync(null);
    this.setData(new DBSchemaData());
  }

  @Override
  public int getCurrentObjectId() {
    return Math.toIntExact(this.getId());
  }

  /**
   * Rebuilds the transient status from the persisted data's syncing flag and last message,
   * replacing any previous status object.
   */
  public void initStatus() {
    this.status = new DBTablesResult();
    this.status.setSyncing(this.getData().isSyncing());
    this.status.setMessage(this.getData().getLastMessage());
  }

  public static @Nullable DBSchema getById(int id) {
    return DB.find(DBSchema.class)
            .where()
            .eq("deleted", false)
            .eq("id", id)
            .findOne();
  }

  /**
   * Several deleted rows can share a db and name, so this reads them all and returns the first
   * instead of expecting one match.
   */
  public static @Nullable DBSchema getByNameDeleted(DBConnection db, String name) {
    return DB.find(DBSchema.class)
            .where()
            .eq("deleted", true)
            .eq("db", db)
            .eq("name", name)
            .findList()
            .stream()
            .findFirst()
            .orElse(null);
  }

  /**
   * The name is matched exactly, so % or _ in it are ordinary characters.
   */
  public static @Nullable DBSchema getByName(DBConnection db, String name) {
    return DB.find(DBSchema.class)
            .where()
            .eq("deleted", false)
            .eq("db", db)
            .eq("name", name)
            .findOne();
  }

  /**
   * With a null user the query skips the ACL filter and returns every non-deleted schema of the
   * connection.
   */
  public static @NotNull List<DBSchema> getList(User user, DBConnection db) {
    Query<DBSchema> q;
    if (user != null) {
      q = DBSchema.createACLQuery(DBSchema.class, user, ACLSubject.DBSCHEMA_READ);
    } else {
      q = DB.find(DBSchema.class);
    }
    return q
            .where()
            .eq("deleted", false)
            .eq("db", db)
            .findList();
  }

  public static @NotNull List<DBSchema> getSyncingSchemas() {
    return DB.find(DBSchema.class)
            .where()
            .eq("deleted", false)
            .eq("syncing", true)
            .findList();
  }

  /**
   * Pages are 1-based: page 3 with pagelimit 20 starts at row 40 and returns up to 20 rows. All
   * filters join into one AND conjunction, and an empty search adds no name filter.
   */
  public static @NotNull PagedList<DBSchema> getPage(User user, @NotNull String search, int page, int pagelimit, String sortBy, OrderDir order, boolean enabledOnly, boolean manualOnly) {
    Query<DBSchema> q = DBSchema.createACLQuery(DBSchema.class, user, ACLSubject.DBSCHEMA_READ);

    var junction = q.where()
            .conjunction();

    junction.add(Expr.eq("deleted", false));

    if (!search.isEmpty()) {
      junction.add(Expr.icontains("name", search));
    }

    if(enabledOnly) {
      junction.add(Expr.eq("enabled", true));
    }

    // Schemas with no system type count as manual along with those marked MANUAL.
    if(manualOnly) {
      junction.add(
              Expr.or(
                  Expr.eq("systemType", InputServerSystemTypes.MANUAL),
                  Expr.eq("systemType", null)
              )
      );
    }

    // Enabled schemas always sort first unless a valid sortBy is given, in which case it sorts
    // first and enabled DESC breaks ties; for example sortBy "name" with ascending order yields
    // "name <order>, enabled DESC".
    String orderBy = "enabled DESC";
    if (isSortableProperty(sortBy)) {
      orderBy = sortBy + " " + order + ", " + orderBy;
    }

    return q
            .setFirstRow((page - 1) * pagelimit)
            .setMaxRows(pagelimit)
            .order(orderBy)
            .findPagedList();
  }

  /**
   * Accepts a dotted path only if each segment names a field, walking the field types: "name"
   * passes, and "db.x" passes only if DBConnection or one of its superclasses declares x.
   */
  private static boolean isSortableProperty(String path) {
    if (path == null || path.isEmpty()) {
      return false;
    }
    Class<?> type = DBSchema.class;
    // The -1 limit keeps empty segments, so "name." or "a..b" yields an empty part that matches no
    // field and fails the check.
    for (String part : path.split("\\.", -1)) {
      Field field = findField(type, part);
      if (field == null) {
        return false;
      }
      type = field.getType();
    }
    return true;
  }

  private static @Nullable Field findField(Class<?> type, String name) {
    // Walks up the superclass chain, so fields declared in ACLMapper or above count, but fields of
    // Object are never searched.
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.getName().equals(name)) {
          return field;
        }
      }
    }
    return null;
  }

  public static int getTotal() {
    return DB.find(DBSchema.class)
            .where()
            .eq("deleted", false)
            .findCount();
  }

  /**
   * Keeps the column flag and the flag inside the JSON data in step; callers that only change one
   * side leave them differing.
   */
  public void setSyncing(boolean syncing) {
    this.syncing = syncing;
    this.getData().setSyncingFromParent(syncing);
  }

  /**
   * A schema without a system type reports false.
   */
  @JsonProperty("showCompanies")
  public boolean showCompanies() {
    InputServerSystemTypes sysType = this.getSystemType();
    if(sysType != null) {
      return sysType.showCompanies();
    }
    return false;
  }

  @JsonProperty("dbId")
  public int getDBId() {
    return this.getDb().getId();
  }
  @JsonProperty("dbName")
  public String getDBName() {
    return this.getDb().getName();
  }
  @JsonProperty("dbType")
  public DBConnectionType getDBType() {
    return this.getDb().getType();
  }
  @JsonProperty("dbServerType")
  public String getDBServerType() {
    return this.getDb().getData().getServerName();
  }
  @JsonProperty("dbVersion")
  public String getDBVersion() {
    return this.getDb().getData().getServerVersion();
  }
  @JsonProperty("dbVersionMajor")
  public int getDBVersionMajor() {
    return this.getDb().getData().getMajorVersion();
  }
  @JsonProperty("dbVersionMinor")
  public int getDBVersionMinor() {
    return this.getDb().getData().getMinorVersion();
  }

}

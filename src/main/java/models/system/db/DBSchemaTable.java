package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.Query;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.system.db.tbldata.DBSchemaTableData;

import play.Logger;

/**
 * One table of a synced schema, with its indexes and foreign keys as JSON and its columns as
 * DBSchemaTableField rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "db_schemas_tables")
@Getter
@Setter
public class DBSchemaTable extends Model {

    private static final Logger.ALogger logger = Logger.of(DBSchemaTable.class);

    @Id
    @Column(name = "id")
    private int id;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "schma", referencedColumnName = "id")
    private DBSchema schema;

    @Index
    @Column(name = "tbl", length = 128)
    private String tbl;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "company", length = 8)
    private String company;

    @DbJsonB
    @Column(name = "data")
    private DBSchemaTableData data;

    /**
     * Loaded once per bean; new fields add themselves, so getTableField and a sync pass over this
     * list see the same instances.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "table", cascade = CascadeType.REMOVE)
    private List<DBSchemaTableField> fields;

    @JsonIgnore
    @Version
    private long version;

    @WhenModified
    private Instant updated;

    @JsonIgnore
    @WhenCreated
    private Instant created;

    public DBSchemaTable() {
    }

    public DBSchemaTable(DBSchema schema, String tbl) {
        this.setSchema(schema);
        this.setTbl(tbl);
        this.setData(new DBSchemaTableData());
    }

    /**
     * The field of this table named so, as held in getFields, or null.
     */
    public DBSchemaTableField getTableField(String field) {
        for (DBSchemaTableField one : this.getFields()) {
            if (one.getField().equals(field)) {
                return one;
            }
        }
        return null;
    }

    public static DBSchemaTable getByName(DBSchema schema, String tbl) {
        return DB.find(DBSchemaTable.class)
                .where()
                .eq("schema", schema)
                .eq("tbl", tbl)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Tables whose name starts with prefix, by name; a limit of 0 returns all of them.
     */
    public static List<DBSchemaTable> getByStartName(DBSchema schema, String prefix, int limit) {
        Query<DBSchemaTable> q = DB.find(DBSchemaTable.class)
                .where()
                .eq("schema", schema)
                .startsWith("tbl", prefix)
                .query()
                .orderBy("tbl");
        if (limit > 0) {
            q.setMaxRows(limit);
        }
        return q.findList();
    }

    public static DBSchemaTable getByStartNameOne(DBSchema schema, String prefix) {
        List<DBSchemaTable> tables = getByStartName(schema, prefix, 1);
        return tables.isEmpty() ? null : tables.get(0);
    }

    /**
     * Deletes the schema's tables (and their fields) not saved since before. The bound is cut to
     * the second, as the database may store the time with less precision.
     */
    public static void deleteUnUpdatedBefore(Instant before, DBSchema schema) {
        if (before == null) {
            return;
        }
        List<DBSchemaTable> tables = DB.find(DBSchemaTable.class)
                .where()
                .eq("schema", schema)
                .lt("updated", before.truncatedTo(ChronoUnit.SECONDS))
                .findList();
        if (!tables.isEmpty()) {
            DB.deleteAll(tables);
            logger.info("Deleted un-updated tables: " + tables.size());
        }
    }
}

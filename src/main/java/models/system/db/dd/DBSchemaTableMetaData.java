/*
 * Stores descriptive metadata for each table of a DBSchema as an Ebean entity in
 * db_schemas_table_metadata, with extra settings kept in a JSONB props object. Static finders
 * query the same entity: one by primary key, one by schema and table name, one by schema with an
 * optional case-insensitive text filter, and one returning a 1-based page of a schema's rows. Both
 * constructors create an empty props object, so new instances never hold a null props.
 */
package models.system.db.dd;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.Query;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import models.system.db.DBSchema;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "db_schemas_table_metadata")
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class DBSchemaTableMetaData extends Model implements Serializable
{

    @Id
    @Column(name = "id")
    private int id;

    // Foreign Schema
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "schma", referencedColumnName = "id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private DBSchema schema;

    @Index
    @Column(name = "tbl", length = 128)
    private String table;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Saved as a JSONB column, and non-null on new objects because both constructors set it.
     */
    @DbJsonB
    private DBSchemaTableMetaDataProps props;

    // Versions & Recorded time & Last Updated
    @JsonIgnore
    @Version
    private long version;

    /**
     * Ebean fills in this timestamp and the created one on save, while the version field gives
     * optimistic locking.
     */
    @WhenModified
    @JsonIgnore
    private Instant updated;

    @WhenCreated
    @JsonIgnore
    private Instant created;

    public DBSchemaTableMetaData()
    {
        this.setProps(new DBSchemaTableMetaDataProps());
    }

    public DBSchemaTableMetaData(DBSchema schema, String table)
    {
        this.setSchema(schema);
        this.setTable(table);
        this.setProps(new DBSchemaTableMetaDataProps());
    }

    public static DBSchemaTableMetaData getbyid(int id)
    {
        return DB.find(DBSchemaTableMetaData.class, id);
    }

    /**
     * Uses like without adding wildcards, so a plain name matches the whole value, while any % or
     * _ in table acts as a pattern; findOne returns null when no row matches.
     */
    public static DBSchemaTableMetaData getByName(DBSchema schema, String table)
    {
        return DB.find(DBSchemaTableMetaData.class)
                 .where()
                 .eq("schema", schema)
                 .like("table", table)
                 .findOne();
    }

    public static List<DBSchemaTableMetaData> getTablesByStartName(
            DBSchema schema, String searchTerm,
            int rowsLimit)
    {
        Query<DBSchemaTableMetaData> q = DB.find(DBSchemaTableMetaData.class);

        Junction<DBSchemaTableMetaData> junction = q.where()
                                                    .conjunction();

        junction.add(Expr.eq("schema", schema));

        // An empty term skips the text filter and returns up to rowsLimit tables of the schema; a
        // null term throws here.
        if (!searchTerm.isEmpty())
        {
            // Nested in the conjunction, this gives schema = ? AND (table contains term OR
            // description contains term), ignoring case, so 'ord' matches a table named 'Orders'.
            Junction<DBSchemaTableMetaData> searchJunction = junction.disjunction();
            searchJunction.add(Expr.icontains("table", searchTerm));
            searchJunction.add(Expr.icontains("description", searchTerm));
        }

        return q.setMaxRows(rowsLimit)
                .findList();
    }


    public static List<DBSchemaTableMetaData> getPage(
            DBSchema schema,
            int page, int pagelimit)
    {
        Query<DBSchemaTableMetaData> q = DB.find(DBSchemaTableMetaData.class);

        Junction<DBSchemaTableMetaData> junction = q.where()
                                                    .conjunction();

        junction.add(Expr.eq("schema", schema));

        // Pages are 1-based: page 3 with pagelimit 20 skips 40 rows and returns rows 41 to 60.
        return q.setFirstRow((page-1)*pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList()
                .getList();
    }

}

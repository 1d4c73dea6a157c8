package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.noms.inmemdb.FieldDataType;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.time.Instant;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.system.db.dd.DBSchemaDomain;
import models.system.db.dd.DBSchemaTableMetaData;

/**
 * One column of a synced table. tbl is the table name the data dictionary knows it by: the
 * table's own name, or for company tables the name without the company (ttadv100 gives ttadv).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "db_schemas_tables_fields")
@Getter
@Setter
public class DBSchemaTableField extends Model {

    @Id
    @Column(name = "id")
    private int id;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "tableid", referencedColumnName = "id")
    private DBSchemaTable table;

    @Index
    @Column(name = "tbl", length = 128)
    private String tbl;

    @Index
    @Column(name = "field", length = 128)
    private String field;

    @Enumerated(EnumType.STRING)
    @Column(name = "datatype", length = 32)
    private FieldDataType dataType;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "domain", length = 128)
    private String domain;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "dbdomain", referencedColumnName = "id")
    private DBSchemaDomain dbDomain;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "related", referencedColumnName = "id")
    private DBSchemaTableMetaData related;

    @DbJsonB
    @Column(name = "data")
    private DBSchemaTableFieldData data;

    /**
     * Set by the sync on each field it meets; fields left unset are deleted at its end.
     */
    @JsonIgnore
    public transient boolean touched;

    @JsonIgnore
    @Version
    private long version;

    @JsonIgnore
    @WhenModified
    private Instant updated;

    @JsonIgnore
    @WhenCreated
    private Instant created;

    public DBSchemaTableField() {
    }

    /**
     * The new field joins the table's field list.
     */
    public DBSchemaTableField(DBSchemaTable table, String field) {
        this.setTable(table);
        this.setTbl(table.getTbl());
        this.setField(field);
        this.setData(new DBSchemaTableFieldData());
        table.getFields().add(this);
    }

    public static boolean doesFieldExists(DBSchema schema, String tbl, String field) {
        return DB.find(DBSchemaTableField.class)
                .where()
                .eq("table.schema", schema)
                .eq("tbl", tbl)
                .eq("field", field)
                .exists();
    }

    public static List<DBSchemaTableField> getFieldsByTableName(DBSchema schema, String tbl, String field) {
        return DB.find(DBSchemaTableField.class)
                .where()
                .eq("table.schema", schema)
                .eq("tbl", tbl)
                .eq("field", field)
                .findList();
    }

    public static List<DBSchemaTableField> getFieldsByStartFieldName(DBSchema schema, String tbl, String prefix) {
        return DB.find(DBSchemaTableField.class)
                .where()
                .eq("table.schema", schema)
                .eq("tbl", tbl)
                .startsWith("field", prefix)
                .findList();
    }

    public static DBSchemaTableField getTableField(DBSchema schema, String tbl, String field) {
        return DB.find(DBSchemaTableField.class)
                .where()
                .eq("table.schema", schema)
                .eq("tbl", tbl)
                .eq("field", field)
                .setMaxRows(1)
                .findOne();
    }
}

package models.reports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

/**
 * A query variable, of one report or (with no report) global.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "reports_variables")
@Getter
@Setter
public class Variable extends Model {

    @Id
    @Column(name = "id")
    private int id;

    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "reportid", referencedColumnName = "reportid")
    private Report report;

    @Column(name = "name", length = 64)
    private String name;

    @DbJsonB
    @Column(name = "data")
    private VariableData data;

    @JsonIgnore
    @Version
    private long version;

    @JsonIgnore
    @WhenModified
    private Timestamp updated;

    @JsonIgnore
    @WhenCreated
    private Timestamp created;

    public Variable() {
        this.setData(new VariableData());
    }

    /**
     * The variables of the report, or the global ones for null, in a list the caller may extend.
     */
    public static List<Variable> getReportVars(Report report) {
        if (report == null) {
            return new ArrayList<>(DB.find(Variable.class).where().isNull("report").findList());
        }
        return new ArrayList<>(DB.find(Variable.class).where().eq("report", report).findList());
    }

    /**
     * Saves and returns a copy of this variable for the other report.
     */
    public Variable createCopy(Report toReport) {
        Variable copy = new Variable();
        copy.setReport(toReport);
        copy.setName(this.getName());
        copy.getData().setQuery(this.getData().getQuery());
        copy.getData().setDbId(this.getData().getDbId());
        copy.save();
        return copy;
    }
}

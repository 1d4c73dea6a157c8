/*
 * Persists each recorded migration run as a row of the migration table through Ebean. A row holds
 * the run's name, description, application build version, timing, outcome, last error text and log
 * file path. addMigration builds, saves and logs a row in one step, and getbyid, getByName,
 * applied and getAll read rows back. The two-argument constructor stamps the current build
 * version. The no-argument one leaves every field unset for Ebean to fill when it loads a row.
 */
package models.system;

import com.draradex.core.helpers.AppConfig;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Version;

import models.system.utils.MigrationTiming;

import play.Logger;

/**
 * Migration versions and details
 */
@Entity
@Table(
		name = "migration"
)
public class Migration extends Model {
    private static final Logger.ALogger logger = Logger.of(Migration.class);
    @Id
    @Column(name = "id")
    private int id;
    @Index
    @Column (name = "name", length = 128)
    private String name;
    @Column(name = "description", length = 512)
    private String description;
    @Column(name = "version", length = 128)
    private String version;
    /**
     * addMigration always sets this to POST. A row built through either constructor keeps null
     * here until setTiming is called.
     */
    @Column(name = "timing")
    private MigrationTiming timing;
    @Column(name = "success")
    private boolean success;
    @Column (name = "last_problem")
    @Lob
    private String lastProblem;
    @Column(name = "logfile", length = 128)
    private String logfile;

    /**
     * Ebean treats this as the optimistic-lock version and refreshes it on each update. Saving an
     * instance loaded before another update therefore fails instead of silently overwriting that
     * update.
     */
    @Version
    @WhenModified()
    private Timestamp updated;
    /**
     * Ebean fills this once, when the row is first inserted.
     */
    @WhenCreated()
    private Timestamp created;

    public Migration(String name, String description) {
        // Records the build the migration ran under. The value is read from the static build info
        // at the moment the object is constructed.
        setVersion(AppConfig.BuildInfo.version);
        setName(name);
        setDescription(description);
    }

    public Migration() {
    }

    /**
     * Every row this adds is saved at once. It never looks for an earlier row with the same name,
     * so repeated calls add rows. getByName then returns the newest of them, and applied counts
     * any that succeeded.
     */
    public static Migration addMigration(
            String name,
            String description,
            boolean success,
            String lastProblem,
            String logFileRelativePath
    ) {
        Migration migObject = new Migration(name, description);
        migObject.setSuccess(success);
        migObject.setLastProblem(lastProblem);
        migObject.setLogfile(logFileRelativePath);
        migObject.setTiming(MigrationTiming.POST);
        migObject.save();
        // The id is read after save, so the logged value is the one the database assigned.
        logger.info("Added new migration line: " + migObject.getId());
        return migObject;
    }

    /**
     * Looks the row up by primary key. Ebean returns null when no row has that id.
     */
    public static Migration getbyid(int id) {
        return DB.find(Migration.class, id);
    }


    /**
     * Returns null when nothing matches. addMigration never checks for an existing name, so
     * several rows can share one: the latest of them is returned.
     */
    public static Migration getByName(String name) {
        return DB
                .find(Migration.class)
                .where()
                .eq("name", name)
                .orderBy("id desc").setMaxRows(1)
                .findOne();
    }

    /**
     * Check if migration applied
     */
    public static boolean applied(String name) {
        return DB
                .find(Migration.class)
                .where()
                .eq("name", name)
                .eq("success", true)
                .findCount() > 0;
    }


    /**
     * Loads every row, with no ordering and no limit.
     */
    public static List<Migration> getAll() { return DB.find(Migration.class).findList();}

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getLastProblem() {
        return lastProblem;
    }

    public void setLastProblem(String lastProblem) {
        this.lastProblem = lastProblem;
    }

    public String getLogfile() {
        return logfile;
    }

    public void setLogfile(String logfile) {
        this.logfile = logfile;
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

    public MigrationTiming getTiming() {
        return timing;
    }

    public void setTiming(MigrationTiming timing) {
        this.timing = timing;
    }
}

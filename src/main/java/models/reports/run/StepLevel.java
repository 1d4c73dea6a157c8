/*
 * Represents one approval step: a level name plus the manager and backup user ids that Jackson
 * stores. The matching User objects are excluded from JSON and fetched by id on first use.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.users.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StepLevel {
    
    private String level;

    @JsonIgnore
    private User manager = null;

    @JsonIgnore
    private User backup = null;

    private long managerid;
    
    private long backupid;
    
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Caches the lookup result; if the lookup gives null, nothing is cached and each later call
     * looks up again.
     */
    public User getBackup() {
        if (backup == null) {
            backup = User.getuserbyid(backupid);
        }
        return backup;
    }

    public void setBackup(User backup) {
        this.backup = backup;
    }

    public User getManager() {
        if (manager == null) {
            manager = User.getuserbyid(managerid);
        }
        return manager;
    }

    /**
     * Changes only the cached object, not managerid, so the id written to JSON can differ from
     * this user.
     */
    public void setManager(User manager) {
        this.manager = manager;
    }

    public long getManagerid() {
        return managerid;
    }

    public void setManagerid(long managerid) {
        this.managerid = managerid;
    }

    public long getBackupid() {
        return backupid;
    }

    public void setBackupid(long backupid) {
        this.backupid = backupid;
    }    
}

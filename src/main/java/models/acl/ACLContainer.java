/*
 * Persists access-control containers, each tied to a target by an object type and numeric object
 * id, and reads their permission rows and per-user cached permission rows through Ebean queries.
 * Most lookups skip containers flagged deleted, so removal is a soft delete: deleteContainer
 * hard-deletes the child rows and then flags the container. loadView must run before the container
 * is serialised, because it fills the transient viewedPermissions list that permissionsView
 * exposes as the JSON field "perms". Permission decisions themselves come from ACLPermissionCheck,
 * and isAllowed only reads the allow flag of the row it returns.
 */
package models.acl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.noms.acls.ACLPermissionCheck;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.Cache;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.i18n.Messages;

@Entity
@Cache
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "acls")
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
public class ACLContainer extends Model {
    private final static Logger log = LoggerFactory.getLogger(ACLContainer.class);

    @Id
    @Column(name = "id")
    private UUID    id;

    /**
     * Together with objectId, this locates the container for a target; getACLContainer filters on
     * both plus the deleted flag.
     */
    @Index
    private ACLObjectType   type;
    @Index
    private int             objectId;

    /**
     * Loaded lazily on first access, so getPermissionsBySubject triggers a query if the list has
     * not been fetched yet.
     */
    @OneToMany(mappedBy = "parent", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    private List<ACLPermission> permissions;

    @OneToMany(mappedBy = "parent", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @OrderBy("index asc")
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    private List<ACLPermCache> permsCached;

    @Column(name = "display")
    private String  display;

    /**
     * Soft-delete flag: the static finders and getPage exclude rows where it is true, but getTotal
     * and getById do not.
     */
    @Column(name = "deleted")
    @JsonIgnore
    private boolean deleted;

    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name="createdby", referencedColumnName="userid")
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    private User    createdBy;

    /**
     * Ebean's optimistic-lock column, checked and bumped on update, such as the one in
     * deleteContainer.
     */
    @Version
    private long version;

    @WhenModified
    @EqualsAndHashCode.Exclude
    private Timestamp updated;

    @WhenCreated
    private Timestamp created;

    /**
     * Not persisted; it holds only what the last loadView call built and starts empty in both
     * constructors.
     */
    @Transient
    private transient List<ACLPermissionView> viewedPermissions;

    public ACLContainer() {
        this.setDeleted(false);
        this.viewedPermissions = new ArrayList<>();
    }

    public ACLContainer(User user, ACLObjectType type, int objectId, String display) {
        this.setDeleted(false);
        this.viewedPermissions = new ArrayList<>();

        this.setType(type);
        this.setObjectId(objectId);
        this.setDisplay(display);
        this.setCreatedBy(user);
    }

    public static ACLContainer getById(UUID id) {
        return DB.find(ACLContainer.class, id);
    }

    /**
     * Ebean's findOne returns null when no live container matches, and it fails if more than one
     * row matches.
     */
    public static ACLContainer getACLContainer(ACLObjectType type, int objectId) {
        return DB.find(ACLContainer.class)
            .where()
            .eq("type", type)
            .eq("objectId", objectId)
            .eq("deleted", false)
            .findOne();
    }

    /**
     * The system-wide container is the SYSTEM type with object id 0, the same pair deleteContainer
     * refuses to remove.
     */
    public static ACLContainer getSystemDefault() {
        return ACLContainer.getACLContainer(ACLObjectType.SYSTEM, 0);
    }

    public static @NotNull List<ACLContainer> getAllByType(ACLObjectType type) {
        return DB.find(ACLContainer.class)
            .where()
            .eq("type", type)
            .eq("deleted", false)
            .findList();
    }

    public static @NotNull
    List<ACLContainer> getAll() {
        return DB.find(ACLContainer.class)
            .where()
            .eq("deleted", false)
            .findList();
    }

    /**
     * Filters the container's own permission collection in memory by subject equality, keeping the
     * collection's order, and returns a new list that is empty when nothing matches.
     */
    public List<ACLPermission> getPermissionsBySubject(ACLSubject subject) {
        List<ACLPermission> foundPerms = new ArrayList<>();
        for (ACLPermission permission : this.getPermissions()) {
            if (permission.getSubject().equals(subject)) {
                foundPerms.add(permission);
            }
        }
        return foundPerms;
    }

    /**
     * Counts every row, including soft-deleted ones.
     */
    public static int getTotal() {
        return DB.find(ACLContainer.class).findCount();
    }

    /**
     * Builds one view entry per subject that loadType reports, including subjects with no matching
     * permission, so the view lists every subject. Each call replaces the previous list rather
     * than appending to it.
     */
    public void loadView(Messages messages, @NotNull ACLObjectType loadType) {
        this.viewedPermissions = new ArrayList<>();

        List<ACLSubject> subjects = loadType.getSubjects(true, false);
        for (ACLSubject subject : subjects) {
            List<ACLPermission> permsFound = getPermissionsBySubject(subject);
            ACLPermissionView newViewSubject = new ACLPermissionView(messages, subject, null);
            if (!permsFound.isEmpty()) {
                for (ACLPermission perm : permsFound) {
                    newViewSubject.addEntry(perm);
                }
            }
            this.viewedPermissions.add(newViewSubject);
        }
    }

    /**
     * page is 1-based: page 3 with pagelimit 20 starts at row 40 and returns at most 20
     * containers, oldest first. A null type returns every live container.
     */
    public static @NotNull
    PagedList<ACLContainer> getPage(int page, int pagelimit, ACLObjectType type) {
        Query<ACLContainer> q = DB.createQuery(ACLContainer.class);
        Junction<ACLContainer> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));
        if (type != null) junction.add(Expr.eq("type", type));

        return q.setFirstRow(((page - 1) * pagelimit))
            .setMaxRows(pagelimit)
            .order("created ASC").findPagedList();
    }

    /**
     * Rows are sorted by idx ascending, which getUserPermissionCache relies on to pick the first
     * row.
     */
    public List<ACLPermCache> getUserPermissionCacheList(ACLSubject subject, User user) {
        Query<ACLPermCache> q = DB.createQuery(ACLPermCache.class);

        Junction<ACLPermCache> junction = q.where().conjunction();
        junction.add(Expr.eq("parent", this));
        junction.add(Expr.eq("subject", subject));
        junction.add(Expr.eq("user", user));

        return q.orderBy()
            .asc("idx")
            .findList();
    }

    @JsonIgnore
    public List<ACLPermission> getPermissionsQuery(UserGroup group) {
        Query<ACLPermission> q = DB.createQuery(ACLPermission.class);
        Junction<ACLPermission> junction = q.where().conjunction();
        junction.add(Expr.eq("parent", this));
        if (group != null) junction.add(Expr.eq("group", group));

        return q.orderBy()
            .desc("type")
            .findList();
    }

    @JsonIgnore
    public List<ACLPermCache> getPermissionsCachedQuery() {
        Query<ACLPermCache> q = DB.createQuery(ACLPermCache.class);
        Junction<ACLPermCache> junction = q.where().conjunction();
        junction.add(Expr.eq("parent", this));

        return q.orderBy()
            .asc("idx")
            .findList();
    }

    /**
     * Returns the lowest-idx cached row for this subject and user, or null when none exists.
     */
    public ACLPermCache getUserPermissionCache(ACLSubject subject, User user) {
        List<ACLPermCache> list = getUserPermissionCacheList(subject, user);

        return (!list.isEmpty() ? list.get(0) : null);
    }

    /**
     * Unlike getUserPermissionCacheList, this does not filter by subject, so it returns the user's
     * cached rows for all subjects in idx order.
     */
    public List<ACLPermCache> getUserAclPerms(User user) {
        Query<ACLPermCache> q = DB.createQuery(ACLPermCache.class);
        Junction<ACLPermCache> junction = q.where().conjunction();
        junction.add(Expr.eq("parent", this));
        junction.add(Expr.eq("user", user));

        return q.orderBy()
            .asc("idx")
            .findList();
    }

    /**
     * A missing cached row counts as denied; access is granted only when a row exists and its
     * allow flag is set.
     */
    public boolean isAllowed(User user, ACLSubject subject) {
        ACLPermCache perm = ACLPermissionCheck.getPermCached(this, user, subject);
        return (perm != null && perm.isAllow());
    }

    public void deleteContainer() {
        // Containers with a non-positive object id or of SYSTEM type are left untouched and only
        // an error is logged.
        if ((this.getObjectId() > 0) && (!ACLObjectType.SYSTEM.equals(this.getType()))) {
            // Permissions go first, then the cached rows; each row is deleted one at a time, and
            // the counts are logged after each pass.
            List<ACLPermission> allPermissions = ACLPermission.getByContainer(this);
            for (ACLPermission permission : allPermissions) {
                permission.delete();
            }
            log.info("ACLContainer {}:{} finished deleting {} permissions.", this.getId(), this.getDisplay(), allPermissions.size());

            List<ACLPermCache> allPermissionsCached = ACLPermCache.getByContainer(this);
            for (ACLPermCache permCache : allPermissionsCached) {
                permCache.delete();
            }
            log.info("ACLContainer {}:{} finished deleting {} cached permissions.", this.getId(), this.getDisplay(), allPermissionsCached.size());

            // The container row itself is kept and only flagged, so getById can still find it
            // while the other finders cannot.
            this.setDeleted(true);
            this.update();
            log.info("ACLContainer {}:{} marked as deleted.", this.getId(), this.getDisplay());
        } else {
            log.error("Can't delete {} system permission!", this.getId());
        }
    }

    // Containers holding at least one permission for the given group, one row per container.
    public static @NotNull List<ACLContainer> getContainersWithGroup(@NotNull UserGroup group) {
        // The join yields one row per matching permission, and grouping by acls.id collapses these
        // so a container holding several of the group's permissions appears once.
        String sql = "select acls.* from acls join acls_perms AS perms ON acls.id = perms.parent " +
            "where perms.groupid = ? " +
            " group by acls.id";

        Query<ACLContainer> query = DB.findNative(ACLContainer.class, sql);
        // Native query parameters are positional and start at 1, matching the single ? in the SQL.
        query.setParameter(1, group.getId());
        return query.findList();
    }

    @JsonProperty("perms")
    public List<ACLPermissionView> permissionsView() {
        return this.viewedPermissions;
    }

    @Override
    public String toString() {
        // Expects type to be set, since name() is called on it directly.
        return "{#:" + this.getId() + ":" + this.getType().name() + ": " + this.getDisplay() +"}";
    }

}

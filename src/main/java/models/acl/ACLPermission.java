package models.acl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Model;

import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.NotNull;

/**
 * One grant or deny of a subject, on one container, to a group or to a single user. ACLPermCache
 * holds the same rows spread over the users of each group.
 */
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "acls_perms")
@Getter
@Setter
public class ACLPermission extends Model {

    @Id
    @Column(name = "id")
    private UUID id;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "parent", referencedColumnName = "id")
    private ACLContainer parent;

    @ManyToOne
    @JoinColumn(name = "groupid", referencedColumnName = "id")
    private UserGroup group;

    @ManyToOne
    @JoinColumn(name = "userid", referencedColumnName = "userid")
    private User user;

    private ACLSubject subject;

    private ACLPermType type;

    @Column(name = "regex", length = 256)
    private String regEx;

    /**
     * Set on the grants that the system makes for its groups.
     */
    @Column(name = "is_system")
    private boolean system;

    public ACLPermission() {
    }

    public ACLPermission(ACLContainer parent, UserGroup group, ACLSubject subject, ACLPermType type, boolean system) {
        setParent(parent);
        setGroup(group);
        setSubject(subject);
        setType(type);
        setSystem(system);
    }

    public ACLPermission(ACLContainer parent, User user, ACLSubject subject, ACLPermType type) {
        setParent(parent);
        setUser(user);
        setSubject(subject);
        setType(type);
    }

    /**
     * A copy of the permission on another container.
     */
    public ACLPermission(ACLContainer parent, @NotNull ACLPermission from) {
        setParent(parent);
        setGroup(from.getGroup());
        setUser(from.getUser());
        setSubject(from.getSubject());
        setType(from.getType());
        setRegEx(from.getRegEx());
        setSystem(from.isSystem());
    }

    @NotNull
    public static List<ACLPermission> getByContainer(ACLContainer container) {
        return DB.find(ACLPermission.class).where().eq("parent", container).findList();
    }

    @Override
    public String toString() {
        String holder = getGroup() != null ? "Group: " + getGroup().getName() : "User: " + (getUser() != null ? getUser().getUsername() : "");
        return "{ID: " + getId() + ", " + getSubject() + ", " + holder + ", Type: " + getType() + "}";
    }
}

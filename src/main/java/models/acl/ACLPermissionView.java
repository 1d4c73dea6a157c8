package models.acl;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.users.UserCard;

import play.i18n.Messages;

/**
 * The permission editor's view of one subject of a container: its translated title and the users
 * and groups it is allowed or denied to.
 */
@Getter
public class ACLPermissionView {

    private final String subject;
    private final String title;
    private final List<ACLEntity> allowed = new ArrayList<>();
    private final List<ACLEntity> denied = new ArrayList<>();

    /**
     * @param permissions entries to add at once; may be null.
     */
    public ACLPermissionView(Messages messages, ACLSubject subject, List<ACLPermission> permissions) {
        this.subject = subject.getValue();
        this.title = messages.at(subject.getTitle());
        if (permissions != null) {
            permissions.forEach(this::addEntry);
        }
    }

    public void addEntry(ACLPermission permission) {
        ACLEntity entry = permission.getGroup() != null
            ? new UserGroupCard(permission.getGroup(), permission.isSystem())
            : new UserCard(permission.getUser());
        (ACLPermType.DENY.equals(permission.getType()) ? denied : allowed).add(entry);
    }
}

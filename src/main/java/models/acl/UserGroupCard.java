package models.acl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.AppConfig;

/**
 * The group counterpart of UserCard.
 */
public class UserGroupCard extends ACLEntity {

    private final String id;
    private final String name;
    private final boolean system;

    public UserGroupCard(UserGroup group, boolean system) {
        this.id = group.getId();
        this.name = group.getName();
        this.system = system;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    @JsonProperty("type")
    public String getType() {
        return "group";
    }

    /**
     * Groups have no picture.
     */
    @Override
    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        return AppConfig.defaultImage;
    }

    @Override
    public boolean isSystemPerm() {
        return system;
    }
}

package models.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;

import java.util.List;
import java.util.stream.Collectors;

import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;

public class UserGroupTest {

    private static final List<String> DEFAULT_GROUPS = List.of(UserGroup.ALL_USERS, UserGroup.ADMINISTRATORS,
        UserGroup.B2DATA_MANAGERS, UserGroup.B2DATA_DEVELOPERS, UserGroup.B2Output, UserGroup.SMARTENGINE_MODS,
        UserGroup.SMARTENGINE_RUNONLY, UserGroup.B2DATA_RUN_ONLY);

    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        admin = SystemAcl.admin();
    }

    @Test
    public void theDefaultGroupsAreMadeOnceWithTheAdminInEach() {
        int groups = UserGroup.allGroups().size();
        UserGroup.createDefaultGroup(admin);

        assertEquals(groups, UserGroup.allGroups().size());
        for (String name : DEFAULT_GROUPS) {
            UserGroup group = UserGroup.findByName(name);
            assertTrue(name, group.isSystem() && group.groupHasUser(admin));
        }
        assertTrue(admin.inAdminGroup());
    }

    @Test
    public void membersAreAddedOnceListedAndRemoved() {
        UserGroup group = new UserGroup("ug-test-members");
        group.save();
        User user = SystemAcl.user("ug-test-member");
        User other = SystemAcl.user("ug-test-other");

        UserGroup.addUserToGroup(user, group);
        UserGroup.addUserToGroup("ug-test-members", user, false);

        assertTrue(group.groupHasUser(user));
        assertFalse(group.groupHasUser(other));
        assertTrue(UserGroup.userInGroup("ug-test-members", user));
        assertEquals(List.of("ug-test-member"), group.listGroupUsers("member", 1, 10, "u.username", "asc")
            .getList().stream().map(User::getUsername).collect(Collectors.toList()));
        assertEquals(List.of("ug-test-members"), User.getuserbyid(user.getId()).getGroups().stream()
            .map(UserGroup::getName).collect(Collectors.toList()));

        UserGroup.deleteUserFromGroup(user, group);
        assertFalse(group.groupHasUser(user));
        assertFalse(UserGroup.userInGroup("ug-test-members", user));
    }

    @Test
    public void pagesFindGroupsByPartOfTheName() {
        new UserGroup("ug-test-page-a").save();
        new UserGroup("ug-test-page-b").save();
        assertEquals(List.of("ug-test-page-b", "ug-test-page-a"), UserGroup.getPage("TEST-PAGE", 1, 10, "name", OrderDir.DESC)
            .getList().stream().map(UserGroup::getName).collect(Collectors.toList()));
    }

    @Test
    public void theDevelopersCountNeedsTheLicence() {
        assertThrows(NumberFormatException.class, () -> UserGroup.findByName(UserGroup.B2DATA_DEVELOPERS).numOfDevs());
        assertEquals(1, UserGroup.findByName(UserGroup.ALL_USERS).numOfDevs());
    }
}

package models.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.Permissions;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.TestDb;

public class RoleTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    @Test
    public void aRoleHoldsOnePermPerKeyAndAnEditRevokesWhatItOmits() throws Exception {
        Role role = Role.CreateEditRole(0, "role-test", "", Json.parse("{\"users\": {\"canView\": true, \"canUpdate\": true}}"), true);

        Role found = Role.findByRoleName("role-test");
        assertEquals(role.getId(), found.getId());
        assertEquals(Permissions.getInstance().getPerms().size(), found.getPermissions().size());
        RolePerm users = found.getPermByKey("users");
        assertTrue(users.isCanView() && users.isCanUpdate() && !users.isCanDelete());
        assertFalse(found.getPermByKey("groups").isCanView());
        assertFalse(Role.is_name_available("role-test"));

        Role.CreateEditRole(role.getId(), "role-test", "", null, false);
        assertFalse(Role.getrolebyid(role.getId()).getPermByKey("users").isCanView());

        Role.deleteRole(role.getId());
        assertNull(Role.findByRoleName("role-test"));
        assertTrue(Role.is_name_available("role-test"));
    }
}

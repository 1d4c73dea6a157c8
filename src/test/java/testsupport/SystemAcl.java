package testsupport;

import com.draradex.noms.acls.ACLPermissionCreator;
import com.draradex.noms.acls.ACLPreDefined;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;

import models.acl.ACLContainer;
import models.acl.UserGroup;
import models.users.User;

/**
 * The default groups and system permissions, made once per JVM as the start makes them for the
 * user "admin" (saved here when missing), with the predefined groups' grants on top.
 */
public class SystemAcl {

    private static User admin;

    public static synchronized User admin() throws Exception {
        TestDb.start();
        if (admin == null) {
            User found = User.getuserbyusername(User.ADMIN_USERNAME);
            if (found == null) {
                found = new User();
                found.setUsername(User.ADMIN_USERNAME);
                found.setEmail("admin@localhost");
                found.save();
            }
            UserGroup.createDefaultGroup(found);
            UserGroup adminGroup = UserGroup.findByName(UserGroup.ADMINISTRATORS);
            ACLPermissionCreator.createSystemPermission(found, adminGroup, ACLContainer.getSystemDefault() == null);
            ACLPermissionCreator.rebuildMissing(adminGroup);
            new ACLPreDefined().addGroupsToPermissions(false);
            ACLRebuildCacheExecutor.waitForActiveFinish();
            admin = found;
        }
        return admin;
    }

    /** A new user, saved directly (creating one through User.create needs the user licence). */
    public static User user(String username) {
        User user = new User();
        user.setUsername(username);
        user.setEmail(username + "@localhost");
        user.setFirstname(username);
        user.setLastname("Test");
        user.save();
        return user;
    }

    /** As user(username), activated, with this password. */
    public static User user(String username, String password) {
        User user = user(username);
        user.setPassword(password);
        user.setActivated(true);
        user.save();
        return user;
    }
}

package models.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.fasterxml.jackson.databind.JsonNode;

import io.ebean.DB;

import java.io.File;

import java.util.List;
import java.util.stream.Collectors;

import models.acl.UserGroup;
import models.system.Activity;
import models.system.StoredFile;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;

public class UserTest {

    @BeforeClass
    public static void setUp() throws Exception {
        SystemAcl.admin();
    }

    @Test
    public void creatingAUserIsRefusedWithoutAUserLicence() {
        assertThrows(NumberFormatException.class, () -> User.create("user-test-new", "user-test-new@localhost", "Secret-1",
            "New", "User", "", null, "", false));
        assertThrows(NumberFormatException.class, () -> User.createUser(Json.newObject()
            .put("username", "user-test-new").put("email", "user-test-new@localhost").put("password", "Secret-1")));
        assertNull(User.getuserbyusername("user-test-new"));
    }

    @Test
    public void settingsAndDefaultsChangeOnlyForAnEditorAllowedToChangeThem() throws Exception {
        User target = SystemAcl.user("user-test-target");
        User outsider = SystemAcl.user("user-test-outsider");
        User editor = SystemAcl.user("user-test-editor");
        UserGroup.addUserToGroup(UserGroup.ALL_USERS, editor, true);
        ACLRebuildCacheExecutor.waitForActiveFinish();
        JsonNode changes = Json.parse("{\"firstname\": \"Changed\","
            + " \"settings\": {\"dateOrder\": \"yyyymmdd\", \"thouSepOutput\": \".\", \"sendType\": \"smtp\","
            + " \"smtpHost\": \"127.0.0.1\", \"smtpPort\": 2525, \"smtpPassNew\": \"mail-secret\","
            + " \"signType\": \"regular\", \"signPasswordNew\": \"sign-secret\"},"
            + " \"defaults\": {\"homePage\": \"/runs\", \"b2DataAutoSave\": false}}");

        User.updateUser(outsider, target.getId(), changes);
        User read = User.getuserbyid(target.getId());
        assertEquals("Changed", read.getFirstname());
        assertNull(read.getSettings().getDateOrder());
        assertEquals("", read.getDefaults().getHomePage());

        User.updateUser(editor, target.getId(), changes);
        read = User.getuserbyid(target.getId());
        UserSettings settings = read.getSettings();
        assertEquals("yyyymmdd", settings.getCurrentDateOrder());
        assertEquals(".", settings.getCurrentThouSepOutput());
        assertEquals("smtp", read.getSendType());
        assertEquals(2525, settings.getSmtpPort());
        assertNotEquals("mail-secret", settings.getSmtpPass());
        assertEquals("mail-secret", settings.getSmtpPassDecrypted());
        assertEquals(UserSettings.SIGNTYPE_REGULAR, settings.getSignType());
        assertEquals("sign-secret", settings.getSignPassDecrypted());
        // A password stored before encryption reads back as stored.
        settings.setSmtpPass("plainOld");
        assertEquals("plainOld", settings.getSmtpPassDecrypted());
        assertEquals("/runs", read.getDefaults().getHomePage());
        assertFalse(read.getDefaults().isB2DataAutoSave());
    }

    @Test
    public void aUserWhosePictureIsRemovedGetsTheDefaultOne() throws Exception {
        User user = SystemAcl.user("user-test-picture");
        StoredFile own = StoredFile.createTmpFile();
        user.setProfilepic(own);
        user.save();

        User.updateUser(user, user.getId(), Json.newObject().put("lastname", "Pictured"));
        assertEquals(own.getId(), User.getuserbyid(user.getId()).getProfilepic().getId());
        assertFalse(StoredFile.getbyid(own.getId()).isDeleted());

        User.updateUser(user, user.getId(), Json.newObject().put("lastname", "Pictureless").putNull("profilepic"));

        StoredFile picture = User.getuserbyid(user.getId()).getProfilepic();
        assertEquals("default.jpg", picture.getFileName());
        assertTrue(new File(picture.getFileFullPath()).length() > 0);
        assertTrue(StoredFile.getbyid(own.getId()).isDeleted());
    }

    @Test
    public void aDeletedUserLeavesItsGroupsAndItsName() {
        UserGroup group = new UserGroup("user-test-group");
        group.save();
        User user = SystemAcl.user("user-test-deleted");
        UserGroup.addUserToGroup(user, group);

        User.deleteUser(user.getId());

        assertTrue(User.getuserbyid(user.getId()).isDeleted());
        assertNull(User.getuserbyusername("user-test-deleted"));
        assertTrue(User.is_username_available("user-test-deleted"));
        assertFalse(group.groupHasUser(user));
    }

    @Test
    public void lookupsAndTheAvailabilityCheckIgnoreTheCase() {
        User user = SystemAcl.user("user-test-lookup");
        assertEquals(user.getId(), User.getuserbyusername("User-Test-Lookup").getId());
        assertFalse(User.is_username_available("USER-TEST-LOOKUP"));
    }

    @Test
    public void pagesSearchUsersAndFilterByGroup() {
        UserGroup group = new UserGroup("user-test-pg-in");
        group.save();
        UserGroup other = new UserGroup("user-test-pg-other");
        other.save();
        User member = SystemAcl.user("user-test-pg-a");
        User twoGroups = SystemAcl.user("user-test-pg-b");
        SystemAcl.user("user-test-pg-c");
        UserGroup.addUserToGroup(member, group);
        UserGroup.addUserToGroup(twoGroups, group);
        UserGroup.addUserToGroup(twoGroups, other);

        assertEquals(List.of("user-test-pg-c", "user-test-pg-b", "user-test-pg-a"),
            User.getPage("user-test-pg", 1, 10, "username", OrderDir.DESC).getList().stream()
                .map(User::getUsername).collect(Collectors.toList()));
        assertEquals(List.of("user-test-pg-a", "user-test-pg-b"), names(User.getPageGroup("user-test-pg", 1, 10,
            "username", OrderDir.ASC, group.getId(), null).getList()));
        assertEquals(List.of("user-test-pg-c"), names(User.getPageGroup("user-test-pg", 1, 10,
            "username", OrderDir.ASC, null, group.getId()).getList()));
    }

    private static List<String> names(List<UserCard> cards) {
        return cards.stream().map(UserCard::getUserName).collect(Collectors.toList());
    }

    @Test
    public void credentialsAreStoredAndFound() {
        User user = SystemAcl.user("user-test-keys");
        String passKey = user.generateNewPassKey();
        user.generateNewApiKeys();

        User read = User.getuserbyAPIKey(user.getApikey());
        assertEquals(user.getId(), read.getId());
        assertEquals(passKey, read.getNewpasskey());
        assertTrue(read.isApiEnabled());
        assertEquals(64, read.getSecretSignKey().length());
    }

    @Test
    public void activitiesAreLoggedForSavedUsersOnly() {
        User user = SystemAcl.user("user-test-activity");
        user.addActivity(ActivityAction.USR_CREATED, 0, user.getId(), "first");

        List<Activity> rows = DB.find(Activity.class).where().eq("user", user).findList();
        assertEquals(1, rows.size());
        assertEquals(ActivityAction.USR_CREATED, rows.get(0).getActtype());
        assertEquals(user.getId(), rows.get(0).getToid());
        assertEquals(List.of("first"), rows.get(0).getParams());
        assertThrows(IllegalArgumentException.class, () -> new User().addActivity(ActivityAction.USR_CREATED, 0));
    }
}

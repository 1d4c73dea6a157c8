package models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.system.FileSystemSecurity;

import models.approval.ApprovalPermission;
import models.users.User;
import models.users.UserSettings;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

public class SettingPropertyTest {

    @BeforeClass
    public static void startDb() {
        TestDb.start();
    }

    @Test
    public void missingKeysReadAsTheirDefaultsAndStoredValuesAsStored() {
        assertEquals("default", new User().getSendType());
        assertEquals("ddmmyyyy", new UserSettings().getCurrentDateOrder());
        assertTrue(ApprovalPermission.isReleaseAll());

        SettingProperty.setProperty("SendMode", "client", false);
        assertEquals("client", new User().getSendType());
        // Other tests of this JVM's application mail from the server.
        SettingProperty.setProperty("SendMode", "default", false);
    }

    @Test
    public void whiteListPathsAreStoredOnce() {
        // The start has white-listed the archive folder.
        String before = SettingProperty.getSettingsString("whitepaths");
        FileSystemSecurity.addPath("/srv/out");
        FileSystemSecurity.addPath("/srv/out");
        FileSystemSecurity.addPath("/srv/in");
        assertEquals(before + "\n/srv/out\n/srv/in", SettingProperty.getSettingsString("whitepaths"));
        assertEquals(before.split("\n").length + 2, FileSystemSecurity.getPaths().length);
    }
}

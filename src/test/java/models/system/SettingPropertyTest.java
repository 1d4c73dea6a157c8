package models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void missingKeysReadAsTheirDefaults() {
        assertNull(SettingProperty.getSettingsObject("SendMode"));
        assertEquals("default", new User().getSendType());
        assertEquals("", SettingProperty.getSettingsString("smtpHost"));
        assertEquals("ddmmyyyy", new UserSettings().getCurrentDateOrder());
        assertFalse(SettingProperty.getSettingsBoolean("TwoLevelBP"));
        assertEquals(23, SettingProperty.getSettingsInteger("smtpPort", 23));
        assertTrue(ApprovalPermission.isReleaseAll());
    }

    @Test
    public void storedValuesAreReadBackInEachForm() {
        long before = SettingProperty.getLastChange();
        SettingProperty.setProperty("SendMode", "client", false);
        assertEquals(before, SettingProperty.getLastChange());
        assertEquals("client", new User().getSendType());
        // Other tests of this JVM's application mail from the server.
        SettingProperty.setProperty("SendMode", "default", false);

        SettingProperty.setProperty("B2MSExtXmx", "512", true);
        assertEquals(512, SettingProperty.getSettingsInteger("B2MSExtXmx", 0));
        SettingProperty.setProperty("B2MSExtXmx", "lots", true);
        assertEquals(0, SettingProperty.getSettingsInteger("B2MSExtXmx", 0));

        SettingProperty.setProperty("ReportRunDebug", "true", false);
        assertTrue(SettingProperty.getSettingsBoolean("ReportRunDebug"));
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

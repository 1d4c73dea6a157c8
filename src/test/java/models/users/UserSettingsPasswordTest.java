package models.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

public class UserSettingsPasswordTest {

    @Test
    public void smtpPasswordIsStoredEncryptedAndReadBack() {
        UserSettings settings = new UserSettings();
        ObjectNode json = JsonNodeFactory.instance.objectNode().put("smtpPassNew", "mail-Pa$$");
        settings.initData(json);
        assertNotEquals("mail-Pa$$", settings.getSmtpPass());
        assertEquals("mail-Pa$$", settings.getSmtpPassDecrypted());
    }

    @Test
    public void unencryptedPasswordIsReturnedAsStored() {
        UserSettings settings = new UserSettings();
        settings.setSmtpPass("plainOld");
        assertEquals("plainOld", settings.getSmtpPassDecrypted());
    }
}

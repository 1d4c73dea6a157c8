package com.draradex.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.LocalStorageType;
import com.draradex.noms.app.auth.ldap.AuthLDAPUser;
import com.typesafe.config.ConfigFactory;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;

public class AppConfigTest {

    @After
    public void reload() {
        AppConfig.load(ConfigFactory.load());
    }

    @Test
    public void keyGivenSetsItsFieldOthersKeepTheirDefault() {
        AppConfig.load(ConfigFactory.parseString("ldap_enabled = true\nlocalStorageType = Spark\nlogin_expiration = 5"));
        assertTrue(AuthLDAPUser.isEnabled());
        assertFalse(AuthLDAPUser.isFallBack());
        assertEquals(LocalStorageType.Spark, AppConfig.localStorageType);
        assertEquals(5, AppConfig.login_expiration);
        assertEquals("", AppConfig.ldap_url);
    }

    @Test
    public void applicationConfLoadsWithASigningKeyAndNoLicenceFlag() {
        AppConfig.load(ConfigFactory.load());
        assertTrue(Base64.getDecoder().decode(AppConfig.secretKey).length >= 64);
        assertFalse(AppConfig.isDraradexCustomer);
        assertEquals(LocalStorageType.H2, AppConfig.localStorageType);
    }
}

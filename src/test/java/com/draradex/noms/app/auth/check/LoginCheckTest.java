package com.draradex.noms.app.auth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.auth.ldap.LDAPLoginException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class LoginCheckTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
        SystemAcl.user("ldapfall", "Secret-42");
    }

    @After
    public void ldapOff() {
        AppConfig.ldap_enabled = false;
        AppConfig.ldap_fallback = false;
        AppConfig.ldap_url = "";
    }

    @Test
    public void unreachableLdapFallsBackToTheOwnPasswordOnlyWhenAllowed() throws Exception {
        AppConfig.ldap_enabled = true;
        AppConfig.ldap_domain = "example.local";
        // Nothing listens on port 1 of this machine.
        AppConfig.ldap_url = "ldap://127.0.0.1:1";

        AppConfig.ldap_fallback = true;
        assertEquals("ldapfall", LoginCheck.check("ldapfall", "Secret-42", "127.0.0.1", "test").getUsername());

        AppConfig.ldap_fallback = false;
        assertThrows(LDAPLoginException.class, () -> LoginCheck.check("ldapfall", "Secret-42", "127.0.0.1", "test"));
    }
}

package com.draradex.noms.app.auth.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.auth.check.LoginCheck;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import io.ebean.DB;

import java.net.InetAddress;

import models.system.Activity;
import models.users.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

/**
 * Log in against a directory served on this machine that takes user@domain bind names and
 * sAMAccountName searches, as Active Directory does.
 */
public class AuthLDAPUserTest {

    private static final String BASE = "ou=people,dc=example,dc=local";

    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.start();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=local");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                SimpleBindRequest bind = request.getRequest();
                String name = bind.getBindDN();
                if (name.endsWith("@example.local")) {
                    request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + "," + BASE,
                            bind.getPassword().getValue()));
                }
            }
        });
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=local", "objectClass: domain", "dc: example");
        directory.add("dn: " + BASE, "objectClass: organizationalUnit", "ou: people");
        addPerson("ldapjoe", "Joe", "Directory");
        addPerson("ldapnew", "New", "Person");
        directory.startListening();

        AppConfig.ldap_url = "ldap://127.0.0.1:" + directory.getListenPort();
        AppConfig.ldap_domain = "example.local";
        AppConfig.ldap_query = BASE;

        User joe = new User();
        joe.setUsername("ldapjoe");
        joe.setEmail("old@example.local");
        joe.setPassword("Own-Password-1");
        joe.setFirstname("Old");
        joe.setLastname("Name");
        joe.setActivated(true);
        joe.save();
    }

    private static void addPerson(String name, String first, String last) throws Exception {
        directory.add("dn: cn=" + name + "," + BASE, "objectClass: person", "objectClass: user", "objectCategory: user",
                "cn: " + name, "sAMAccountName: " + name, "userPassword: Dir-Password-1", "givenName: " + first,
                "sn: " + last, "mail: " + name + "@dir.example.local");
    }

    @AfterClass
    public static void tearDown() {
        AppConfig.ldap_enabled = false;
        AppConfig.ldap_autocreate = false;
        AppConfig.ldap_url = "";
        AppConfig.ldap_query = "";
        directory.shutDown(true);
    }

    @Test
    public void directoryUserLogsInAndIsUpdatedFromTheDirectory() throws Exception {
        AppConfig.ldap_enabled = true;
        AppConfig.ldap_autocreate = true;

        assertThrows(LDAPLoginException.class, () -> LoginCheck.check("ldapjoe", "Own-Password-1", "127.0.0.1", "test"));
        User joe = LoginCheck.check("ldapjoe", "Dir-Password-1", "127.0.0.1", "test");

        joe = User.getuserbyid(joe.getId());
        assertEquals("ldapjoe@dir.example.local", joe.getEmail());
        assertEquals("Joe", joe.getFirstname());
        assertEquals("Directory", joe.getLastname());
        assertTrue(DB.find(Activity.class).where().eq("user", joe).eq("acttype", ActivityAction.USER_LDAP_LOGIN).exists());
    }

    @Test
    public void newDirectoryUserIsCreatedOnlyWithinTheUserLicence() {
        AppConfig.ldap_enabled = true;
        AppConfig.ldap_autocreate = true;

        // No licence is present, so User.create refuses the new user (numOfUsers is unset).
        LDAPLoginException e = assertThrows(LDAPLoginException.class,
                () -> LoginCheck.check("ldapnew", "Dir-Password-1", "127.0.0.1", "test"));
        assertTrue(e.getMessage(), e.getMessage().contains("Failed while auto create user"));
        assertNull(User.getuserbyusername("ldapnew"));
    }
}

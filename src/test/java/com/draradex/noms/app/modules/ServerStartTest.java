package com.draradex.noms.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorSystem;

import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.draradex.noms.app.dbcon.DBConnectionLoader;
import com.typesafe.config.Config;

import models.acl.ACLContainer;
import models.acl.UserGroup;
import models.data.Country;
import models.data.Encoding;
import models.data.NOMSFont;
import models.data.PaperType;
import models.users.User;
import models.users.UserClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Environment;
import play.api.db.evolutions.DynamicEvolutions;
import play.inject.ApplicationLifecycle;
import play.inject.Injector;

import testsupport.TestDb;

public class ServerStartTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    @AfterClass
    public static void tearDown() {
        ACLRebuildCacheExecutor.waitForActiveFinish();
    }

    @Test
    public void startRunsItsStepsAndARestartKeepsTheData() throws Exception {
        // The application's start on a new DB.
        assertNotNull(System.getProperty("started_time"));
        assertNotNull(NOMSFont.getCourierNew());
        assertEquals(595, PaperType.getbyname(PaperType.A4).getWidth());
        assertNotNull(Encoding.getbycode("utf-8"));

        // Another test of this JVM may have saved the user admin already.
        User admin = User.getuserbyusername(User.ADMIN_USERNAME);
        if (admin == null) {
            admin = new User();
            admin.setUsername(User.ADMIN_USERNAME);
            admin.setEmail("admin@localhost");
            admin.save();
        }
        UserClient client = UserClient.createClient(admin.getId(), "client-1", "Linux", "pc", "pc1", "/tmp", "127.0.0.1");
        int countries = Country.getTotal();

        // A restart on the same DB.
        Injector injector = TestDb.app().injector();
        new ServerStart(injector.instanceOf(Config.class), injector.instanceOf(Environment.class),
                injector.instanceOf(ApplicationLifecycle.class), injector.instanceOf(ActorSystem.class),
                injector.instanceOf(DBConnectionLoader.class), injector.instanceOf(DynamicEvolutions.class));

        assertEquals("offline", UserClient.getbyid(client.getId()).getStatus());
        assertEquals(countries, Country.getTotal());
        UserGroup admins = UserGroup.findByName(UserGroup.ADMINISTRATORS);
        assertTrue(admins.groupHasUser(admin));
        assertNotNull(UserGroup.findByName(UserGroup.ALL_USERS));
        assertNotNull(ACLContainer.getSystemDefault());
    }
}

package models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.AppConfig;

import models.system.utils.MigrationTiming;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

public class MigrationTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    @Test
    public void aMigrationCountsAsAppliedOnlyOnceItSucceeded() {
        Migration failed = Migration.addMigration("mig-split-logs", "split the run logs", false, "disk full", "logs/mig.log");

        Migration read = Migration.getbyid(failed.getId());
        assertEquals(MigrationTiming.POST, read.getTiming());
        assertEquals(AppConfig.BuildInfo.version, read.getVersion());
        assertEquals("disk full", read.getLastProblem());
        assertEquals(failed.getId(), Migration.getByName("mig-split-logs").getId());
        assertFalse(Migration.applied("mig-split-logs"));

        Migration succeeded = Migration.addMigration("mig-split-logs", "split the run logs", true, "", "logs/mig.log");
        assertTrue(Migration.applied("mig-split-logs"));
        assertEquals(succeeded.getId(), Migration.getByName("mig-split-logs").getId());
    }
}

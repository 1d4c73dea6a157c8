package com.draradex.noms.acls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.db.ReportMode;

import io.ebean.DB;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import models.acl.ACLContainer;
import models.acl.ACLPermission;
import models.acl.UserGroup;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.data.Encoding;
import models.reports.Report;
import models.system.InputServer;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;

public class ACLPermissionCreatorTest {

    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        admin = SystemAcl.admin();
    }

    @Test
    public void aDemoReportKeepsTheDemoGroupsGrantsAsTheUsersOwn() throws Exception {
        UserGroup demo = UserGroup.findByName(UserGroup.DEMO_DEVELOPERS);
        if (demo == null) {
            demo = new UserGroup(UserGroup.DEMO_DEVELOPERS);
            demo.save();
        }
        User user = SystemAcl.user("creator-demo-user");
        InputServer server = new InputServer();
        server.setName("creator-demo-server");
        server.save();
        ACLPermissionCreator.createInputServerPermission(server, admin);
        new ACLPermission(server.getAcl(), demo, ACLSubject.B2OUTPUT_READ, ACLPermType.ALLOW, true).save();

        Encoding encoding = new Encoding("creator-demo", "UTF-8", "");
        encoding.save();
        Report report = new Report(ReportMode.REPORT, "creator-demo-report", DB.find(InputServer.class, server.getId()), "creator-demo");
        report.setEncoding(encoding);
        report.setCreatedby(user);
        report.setUpdatedby(user);
        report.save();
        ACLPermissionCreator.createReportPermission(report, user, true);

        List<ACLPermission> saved = ACLPermission.getByContainer(report.getAcl());
        assertTrue(saved.stream().allMatch(p -> p.getGroup() == null ? p.getUser().getId() == user.getId() : p.getGroup().isAdmin()));
        assertEquals(List.of(ACLSubject.B2OUTPUT_READ), saved.stream().filter(p -> p.getGroup() == null)
            .map(ACLPermission::getSubject).collect(Collectors.toList()));
        assertTrue(ACLPermissionCheck.permCheck(report, user, ACLSubject.B2OUTPUT_READ));
    }

    @Test
    public void rebuildMissingGivesTheAdminGroupEverySubjectOfAContainer() throws Exception {
        ACLContainer container = new ACLContainer(admin, ACLObjectType.LOGO, 900001, "creator-missing");
        container.save();
        UserGroup adminGroup = UserGroup.findByName(UserGroup.ADMINISTRATORS);

        ACLPermissionCreator.rebuildMissing(adminGroup);
        ACLRebuildCacheExecutor.waitForActiveFinish();

        Set<ACLSubject> granted = container.getPermissionsQuery(adminGroup).stream()
            .map(ACLPermission::getSubject).collect(Collectors.toSet());
        assertEquals(Set.copyOf(ACLObjectType.LOGO.getSubjects(false, true)), granted);
        assertTrue(ACLPermissionCheck.permCheck(container, "", admin, ACLSubject.LOGO_MOD, true));
    }
}

package com.draradex.noms.acls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.db.ReportMode;

import java.util.Set;
import java.util.TreeSet;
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

/**
 * Permissions a user gets through the default groups, on the system container and on a report
 * whose ACL is made from its input server's.
 */
public class GroupPermissionsTest {

    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        admin = SystemAcl.admin();
    }

    private static Set<String> allowedSystemSubjects(User user) throws Exception {
        Set<String> allowed = new TreeSet<>();
        for (ACLSubject subject : ACLObjectType.SYSTEM.getSubjects(true, true)) {
            if (ACLPermissionCheck.permSystemCheck(user, subject, true)) {
                allowed.add(subject.name());
            }
        }
        return allowed;
    }

    private static Set<String> subjects(java.util.List<ACLPermission> permissions) {
        return permissions.stream().filter(p -> p.getType() == ACLPermType.ALLOW)
            .map(p -> p.getSubject().name()).collect(Collectors.toCollection(TreeSet::new));
    }

    private static Report report(InputServer server, String name) {
        Encoding encoding = new Encoding(name, "UTF-8", "");
        encoding.save();
        Report report = new Report(ReportMode.REPORT, name, server, name);
        report.setEncoding(encoding);
        report.setCreatedby(admin);
        report.setUpdatedby(admin);
        report.save();
        return report;
    }

    @Test
    public void aMemberGetsExactlyTheGroupsPermissionsUntilRemoved() throws Exception {
        User user = SystemAcl.user("grp-perm-member");
        UserGroup group = UserGroup.findByName(UserGroup.B2Output);
        Set<String> groupSubjects = subjects(ACLContainer.getSystemDefault().getPermissionsQuery(group));
        assertTrue(groupSubjects.contains("ANALYTICS_VIEW"));
        assertEquals(Set.of(), allowedSystemSubjects(user));

        UserGroup.addUserToGroup(UserGroup.B2Output, user, true);
        ACLRebuildCacheExecutor.waitForActiveFinish();
        assertEquals(groupSubjects, allowedSystemSubjects(user));

        // The report's ACL is a copy of its input server's, made by the first commit's calls.
        InputServer server = new InputServer();
        server.setName("grp-perm-server");
        server.save();
        ACLPermissionCreator.createInputServerPermission(server, admin);
        Report report = ACLPermissionCreator.createReportPermission(report(server, "grp-perm-report"), admin, false);
        ACLContainer serverAcl = server.getAcl();
        ACLContainer reportAcl = Report.getbyid(report.getId()).getAcl();
        assertNotEquals(serverAcl.getId(), reportAcl.getId());
        assertEquals(ACLObjectType.B2OUTPUT, reportAcl.getType());
        Set<String> b2Output = ACLObjectType.B2OUTPUT.getSubjects(true, true).stream().map(Enum::name).collect(Collectors.toSet());
        Set<String> inherited = subjects(serverAcl.getPermissionsQuery(group));
        inherited.retainAll(b2Output);
        assertEquals(inherited, subjects(reportAcl.getPermissionsQuery(group)));
        assertTrue(ACLPermissionCheck.permCheck(report, user, ACLSubject.B2OUTPUT_EXECUTE));
        assertThrows(ACLNoPermissionException.class, () -> ACLPermissionCheck.permCheck(report, user, ACLSubject.B2OUTPUT_CHGPERM));

        // Cache rows a rebuild saw within its last second are kept, so the removal comes later.
        Thread.sleep(1100);
        UserGroup.deleteUserFromGroup(user, group);
        ACLRebuildCacheExecutor.rebuildCacheForGroup(group);
        ACLRebuildCacheExecutor.waitForActiveFinish();
        assertEquals(Set.of(), allowedSystemSubjects(user));
        assertThrows(ACLNoPermissionException.class, () -> ACLPermissionCheck.permCheck(report, user, ACLSubject.B2OUTPUT_EXECUTE));
    }

    @Test
    public void aPersonalDenyBeatsTheGroupsAllowAndItsChildren() throws Exception {
        User user = SystemAcl.user("grp-perm-denied");
        UserGroup.addUserToGroup(UserGroup.B2Output, user, false);
        ACLContainer system = ACLContainer.getSystemDefault();
        new ACLPermission(system, user, ACLSubject.APPLICATIONS, ACLPermType.DENY).save();

        ACLRebuildCacheExecutor.rebuildAllCached();
        ACLRebuildCacheExecutor.waitForActiveFinish();

        assertFalse(ACLPermissionCheck.permSystemCheck(user, ACLSubject.APPLICATIONS, true));
        // ANALYTICS_VIEW depends on APPLICATIONS.
        assertFalse(ACLPermissionCheck.permSystemCheck(user, ACLSubject.ANALYTICS_VIEW, true));
        assertTrue(ACLPermissionCheck.permSystemCheck(user, ACLSubject.LOGO_READ, true));
        ACLNoPermissionException denied = assertThrows(ACLNoPermissionException.class,
            () -> ACLPermissionCheck.permSystemCheck(user, ACLSubject.APPLICATIONS, false));
        assertEquals("grp-perm-denied have Deny access to SYSTEM #0 -> " + ACLSubject.APPLICATIONS.getValue(), denied.getMessage());
    }

    @Test
    public void aSystemSubjectCannotBeCheckedOnAnObject() {
        assertThrows(ACLNoPermissionException.class,
            () -> ACLPermissionCheck.permCheck(new InputServer(), admin, ACLSubject.APPLICATIONS));
    }
}

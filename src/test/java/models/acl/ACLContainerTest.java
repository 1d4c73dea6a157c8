package models.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.i18n.Lang;
import play.i18n.MessagesApi;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class ACLContainerTest {

    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        admin = SystemAcl.admin();
    }

    @Test
    public void theViewListsEveryVisibleSubjectWithItsHolders() {
        ACLContainer system = ACLContainer.getSystemDefault();
        system.loadView(TestDb.app().injector().instanceOf(MessagesApi.class).preferred(List.of(Lang.forCode("en"))),
            ACLObjectType.SYSTEM);

        List<ACLPermissionView> view = system.permissionsView();
        assertEquals(ACLObjectType.SYSTEM.getSubjects(true, false).stream().map(ACLSubject::getValue).collect(Collectors.toList()),
            view.stream().map(ACLPermissionView::getSubject).collect(Collectors.toList()));
        ACLPermissionView settings = view.stream()
            .filter(v -> v.getSubject().equals(ACLSubject.USER_SETTINGS_MOD.getValue())).findFirst().get();
        List<String> holders = settings.getAllowed().stream().map(e -> ((UserGroupCard) e).getName()).collect(Collectors.toList());
        assertTrue(holders.toString(), holders.containsAll(List.of(UserGroup.ADMINISTRATORS, UserGroup.ALL_USERS)));
    }

    @Test
    public void deletingAnObjectsContainerDropsItsRowsButNeverTheSystemOne() {
        ACLContainer container = new ACLContainer(admin, ACLObjectType.LOGO, 900002, "container-delete");
        container.save();
        ACLPermission permission = new ACLPermission(container, admin, ACLSubject.LOGO_READ, ACLPermType.ALLOW);
        permission.save();
        new ACLPermCache(container, 0, "", admin, permission).save();
        assertEquals(container.getId(), ACLContainer.getACLContainer(ACLObjectType.LOGO, 900002).getId());

        container.deleteContainer();
        ACLContainer.getSystemDefault().deleteContainer();

        assertNull(ACLContainer.getACLContainer(ACLObjectType.LOGO, 900002));
        assertTrue(ACLContainer.getById(container.getId()).isDeleted());
        assertTrue(ACLPermission.getByContainer(container).isEmpty());
        assertTrue(ACLPermCache.getByContainer(container).isEmpty());
        assertFalse(ACLContainer.getSystemDefault().isDeleted());
    }
}

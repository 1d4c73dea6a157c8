package models.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.db.ReportMode;
import com.draradex.noms.acls.ACLPermissionCreator;

import io.ebean.DB;

import java.util.List;
import java.util.stream.Collectors;

import models.AddressBook;
import models.Background;
import models.Company;
import models.Group;
import models.Logo;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.data.Encoding;
import models.reports.LangMessage;
import models.reports.Report;
import models.reports.cnfrun.ConfiguredRun;
import models.reports.configs.items.Design;
import models.reports.configs.items.Macro;
import models.system.InputServer;
import models.system.db.DBConnection;
import models.system.db.DBSchema;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * ACLMapper's subclasses: Logo, Background and Design are enhanced by hand, the others by the
 * build; all of them share ACLMapper's hand-written plumbing.
 */
public class ACLMapperTest {

    private static User user;
    private static InputServer server;

    @BeforeClass
    public static void startDb() {
        TestDb.start();
        user = SystemAcl.user("acl-mapper-test");
        server = new InputServer();
        server.setName("acl-mapper-test");
        server.save();
    }

    private static ACLContainer container(ACLObjectType type, int objectId) {
        ACLContainer container = new ACLContainer(user, type, objectId, "acl-mapper-test");
        container.save();
        return container;
    }

    private static Company company(String name, ACLContainer acl) {
        Company company = new Company(server, name, name);
        company.setAcl(acl);
        company.save();
        return company;
    }

    @Test
    public void everySubclassSavesAndReadsBackItsAcl() {
        ACLContainer acl = container(ACLObjectType.INPUTSERVER, server.getId());

        Logo logo = new Logo("logo");
        logo.setCreatedby(user);
        Background background = new Background("background");
        background.setCreatedby(user);
        Company company = new Company(server, "company", "C1");
        company.setAcl(acl);
        company.save();
        AddressBook addressBook = new AddressBook("book");
        addressBook.setCompany(company);
        Encoding encoding = new Encoding("acl-mapper-test", "UTF-8", "");
        encoding.save();
        Report report = new Report(ReportMode.REPORT, "report", server, "acl-mapper-test");
        report.setEncoding(encoding);
        report.setCreatedby(user);
        report.setUpdatedby(user);
        report.setAcl(acl);
        report.save();
        Design design = new Design("design");
        design.setReport(report);
        design.setCreatedby(user);
        design.setUpdatedby(user);
        Macro macro = new Macro("macro");
        macro.setOwner(user);
        DBConnection connection = new DBConnection();
        connection.setName("connection");
        connection.setAcl(acl);
        connection.save();
        DBSchema schema = new DBSchema(connection, "schema");

        List<ACLMapper<?>> beans = List.of(logo, background, design, company, addressBook, new Group(),
                server, schema, new ConfiguredRun("run", user), macro, report, new LangMessage(), connection);
        for (ACLMapper<?> bean : beans) {
            bean.setAcl(acl);
            bean.save();
            ACLMapper<?> read = DB.find(bean.getClass(), DB.beanId(bean));
            assertEquals(bean.getClass().getSimpleName(), acl.getId(), read.getAcl().getId());
        }

        // A change of the acl alone is tracked and written.
        ACLContainer other = container(ACLObjectType.LOGO, logo.getId());
        logo.setAcl(other);
        logo.save();
        assertEquals(other.getId(), Logo.getbyid(logo.getId()).getAcl().getId());
    }

    @Test
    public void aclQueryKeepsObjectsWhoseFirstCachedEntryAllows() {
        ACLContainer allowed = container(ACLObjectType.INPUTSERVER, 0);
        ACLContainer deniedFirst = container(ACLObjectType.INPUTSERVER, 0);
        ACLContainer noEntry = container(ACLObjectType.INPUTSERVER, 0);
        cache(allowed, 0, ACLPermType.ALLOW);
        cache(deniedFirst, 0, ACLPermType.DENY);
        cache(deniedFirst, 1, ACLPermType.ALLOW);
        company("allowed", allowed);
        company("deniedFirst", deniedFirst);
        company("noEntry", noEntry);

        List<String> names = Company.getPage(user, server).stream().map(Company::getName).collect(Collectors.toList());

        assertEquals(List.of("allowed"), names);
    }

    private static void cache(ACLContainer container, int index, ACLPermType type) {
        ACLPermission permission = new ACLPermission(container, user, ACLSubject.COMPANY_READ, type);
        new ACLPermCache(container, index, "", user, permission).save();
    }

    @Test
    public void rebuildChildrenMovesCompaniesToTheNewContainer() {
        ACLContainer from = container(ACLObjectType.INPUTSERVER, 0);
        ACLContainer to = container(ACLObjectType.INPUTSERVER, 0);
        Company first = company("first", from);
        Company second = company("second", from);

        ACLPermissionCreator.rebuildChildren(ACLObjectType.INPUTSERVER, 0, from, to);

        assertEquals(to.getId(), Company.getbyid(first.getId()).getAcl().getId());
        assertEquals(to.getId(), Company.getbyid(second.getId()).getAcl().getId());
    }

    @Test
    public void deletingACompanyDropsOnlyItsOwnContainer() {
        // The inherited container has the company's id as its objectId, but another type.
        Company sharing = company("sharing", null);
        ACLContainer inherited = container(ACLObjectType.INPUTSERVER, sharing.getId());
        sharing.setAcl(inherited);
        sharing.save();
        Company owning = company("owning", inherited);
        ACLContainer own = container(ACLObjectType.COMPANY, owning.getId());
        owning.setAcl(own);
        owning.save();

        sharing.deleteCompany();
        owning.deleteCompany();

        assertFalse(ACLContainer.getById(inherited.getId()).isDeleted());
        assertTrue(ACLContainer.getById(own.getId()).isDeleted());
    }
}

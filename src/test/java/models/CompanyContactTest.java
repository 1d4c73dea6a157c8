package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.noms.app.helpers.NOMSContact;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;

import models.acl.ACLContainer;
import models.acl.ACLPermCache;
import models.acl.ACLPermission;
import models.acl.defines.ACLObjectType;
import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.bps.BP;
import models.contacts.Contact;
import models.system.InputServer;
import models.system.SettingProperty;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.SystemAcl;
import testsupport.TestDb;

/**
 * Companies of an input server, their logical tables and contact numbering, and contacts.
 */
public class CompanyContactTest {

    private static User user;

    @BeforeClass
    public static void startDb() {
        TestDb.start();
        user = SystemAcl.user("company-contact-test");
    }

    private static InputServer server(String name) {
        InputServer server = new InputServer();
        server.setName(name);
        server.save();
        return server;
    }

    @Test
    public void companiesOfAnInputServerAreCreatedFoundPagedAndDeleted() throws Exception {
        InputServer server = server("cc-companies");
        ACLContainer acl = new ACLContainer(user, ACLObjectType.INPUTSERVER, server.getId(), "cc-companies");
        acl.save();
        new ACLPermCache(acl, 0, "", user, new ACLPermission(acl, user, ACLSubject.COMPANY_READ, ACLPermType.ALLOW)).save();
        server.setAcl(acl);
        server.save();

        Company global = Company.CreateGlobal(server);
        assertThrows(Exception.class, () -> Company.CreateGlobal(server));

        ObjectNode data = Json.newObject();
        data.put("name", "Acme");
        data.put("address", "1 Main St");
        data.putObject("currency").put("code", "EUR");
        data.putObject("language").put("code", "fr");
        data.putObject("data").put("contactPrefix", "K");
        Company acme = Company.CreateEdit(0, "Acme", "AC1", server, data, true);
        Company.CreateEdit(acme.getId(), "Acme", "AC1", server, Json.newObject().put("address", "2 Side St"), false);

        Company read = Company.getbyid(acme.getId());
        assertEquals("2 Side St", read.getAddress());
        assertEquals("EUR", read.getCurrency().getCode());
        assertEquals("fr", read.getLanguage().getCode());
        assertEquals("K", read.getData().getContactPrefix());
        assertEquals(acl.getId(), read.getAcl().getId());
        assertEquals(global.getId(), Company.getGlobalCompany(server.getId()).getId());
        assertEquals(Company.GENERAL_CODE, Company.getGlobalCompany(server.getId()).getCode());
        assertEquals(acme.getId(), Company.getCompanyByCode(server.getId(), "AC1").getId());
        assertEquals(acme.getId(), Company.findByName(server.getId(), "Acme").getId());
        assertFalse(Company.is_code_available(server.getId(), "AC1"));
        assertTrue(Company.is_code_available(server.getId(), Company.GENERAL_CODE));
        assertEquals(List.of("Acme", Company.GENERAL_NAME), names(Company.getInputServerCompanies(server)));
        assertEquals(List.of("Acme"), names(Company.getPage(user, server.getId(), "side", 1, 10, "name", OrderDir.ASC).getList()));

        Company.deleteCompany(acme.getId());

        assertFalse(names(Company.getList()).contains("Acme"));
        assertEquals(List.of(Company.GENERAL_NAME), names(Company.getInputServerCompanies(server)));
        assertEquals(List.of(Company.GENERAL_NAME), names(Company.getPage(user, server.getId(), "", 1, 10, "name", OrderDir.ASC).getList()));
    }

    private static List<String> names(List<Company> companies) {
        return companies.stream().map(Company::getName).sorted().collect(Collectors.toList());
    }

    @Test
    public void logicalTablesHoldTheContactsAndTheirNumbers() throws Exception {
        InputServer server = server("cc-logical");
        Company main = new Company(server, "Main", "M1");
        main.getData().setContactPrefix("q");
        main.getData().setContactFreeNum(41);
        main.save();
        Company branch = new Company(server, "Branch", "B1");
        branch.getData().setContCompId(main.getId());
        branch.getData().setAddBookCompId(main.getId());
        branch.save();

        assertEquals(main.getId(), branch.getContLogicalTable().getId());
        assertEquals(main.getId(), branch.getABLogicalTable().getId());
        assertEquals(branch.getId(), branch.getBPLogicalTable().getId());

        SettingProperty.setProperty("TwoLevelBP", "true", false);
        try {
            // The next number is already taken by a contact given its code: it is skipped.
            Contact.CreateEdit(main, 0, "Taken", Json.newObject().put("code", "Q00000042"), true);
            Contact generated = Contact.CreateEdit(branch, 0, "Generated", Json.newObject().put("type", Contact.TYPE_ADDRESS), true);

            assertEquals("Q00000043", generated.getCode());
            assertEquals(Contact.TYPE_CONTACT, generated.getType());
            assertEquals(main.getId(), Contact.getbyid(generated.getId()).getCompany().getId());
            assertEquals(43, Company.getbyid(main.getId()).getData().getContactFreeNum());
            assertEquals(generated.getId(), Contact.getByCodeAndType("q00000043", branch, Contact.TYPE_CONTACT).getId());
        } finally {
            SettingProperty.setProperty("TwoLevelBP", "false", false);
        }
    }

    @Test
    public void contactsAreFoundPagedAndDeletedOnlyWhenUnlinked() throws Exception {
        InputServer server = server("cc-contacts");
        Company home = new Company(server, "Contacts Home", "CH1");
        home.save();
        // Its contacts are kept in the table of the home company.
        Company comp = new Company(server, "Contacts Co", "CC1");
        comp.getData().setContCompId(home.getId());
        comp.save();

        ObjectNode annaData = Json.newObject();
        annaData.put("code", "ab12");
        annaData.put("name", "Anna Bell");
        annaData.put("email", "anna@example.com;ab@example.com");
        annaData.putObject("country").put("code", "FR");
        Contact anna = Contact.CreateEdit(comp, 0, "", annaData, true);
        Contact bob = Contact.CreateEdit(comp, 0, "Bob", Json.newObject().put("code", "BO1").put("email", "bob@example.com"), true);
        Contact.CreateEdit(comp, anna.getId(), "", Json.newObject().put("address", "Rue 1"), true);

        Contact read = Contact.getByCodeAndType("ab12", comp, Contact.TYPE_CONTACT);
        assertEquals(anna.getId(), read.getId());
        assertEquals("AB12", read.getCode());
        assertEquals("Rue 1", read.getAddress());
        assertEquals("FR", read.getCountryCode());
        assertFalse(Contact.is_code_available("ab12", comp));
        assertFalse(Contact.is_code_and_type_available("ab12", comp, Contact.TYPE_CONTACT));
        assertTrue(Contact.is_code_and_type_available("AB12", comp, Contact.TYPE_ADDRESS));
        assertEquals(List.of(anna.getId()), ids(Contact.getPage(comp, "bell", 1, 10, "name", "asc").getList()));
        assertEquals(List.of("anna@example.com", "ab@example.com"), Contact.getContactsList(comp, 1, 10, "bell")
                .stream().map(NOMSContact::getVal).collect(Collectors.toList()));

        AddressBook book = AddressBook.CreateEdit(comp, 0, "Contacts book", null, true);
        BP bp = new BP();
        bp.setCompany(comp);
        bp.setCode("BP-CC");
        bp.setName("Partner");
        bp.save();
        LinkContact.CreateEdit(0, bp, book, anna, true, true);
        assertEquals(List.of(anna.getId()), ids(Contact.getPage(comp.getId(), book.getId(), "Bell", 1, 10).getList()));

        assertThrows(Exception.class, () -> Contact.deleteContact(anna.getId()));
        Contact.deleteContact(bob.getId());

        assertNull(Contact.getByCodeAndType("BO1", comp, Contact.TYPE_CONTACT));
        assertTrue(Contact.is_code_available("BO1", comp));
        assertEquals(1, Contact.getTotalContactsPerComp(comp.getId()));
    }

    private static List<Integer> ids(List<Contact> contacts) {
        return contacts.stream().map(Contact::getId).collect(Collectors.toList());
    }
}

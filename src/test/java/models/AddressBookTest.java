package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;

import java.util.List;
import java.util.stream.Collectors;

import models.bps.BP;
import models.contacts.Contact;
import models.system.InputServer;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.TestDb;

/**
 * Address books and the links of their BPs and contacts.
 */
public class AddressBookTest {

    private static InputServer server;

    @BeforeClass
    public static void startDb() {
        TestDb.start();
        server = new InputServer();
        server.setName("address-book-test");
        server.save();
    }

    private static Company company(String code) {
        Company company = new Company(server, code, code);
        company.save();
        return company;
    }

    private static BP bp(Company company, String code) {
        BP bp = new BP();
        bp.setCompany(company);
        bp.setCode(code);
        bp.setName(code);
        bp.save();
        return bp;
    }

    private static Contact contact(Company company, String code) throws Exception {
        return Contact.CreateEdit(company, 0, code, Json.newObject().put("code", code), true);
    }

    @Test
    public void addressBooksLiveInTheLogicalTableAndDropTheirLinksOnDelete() throws Exception {
        Company main = company("AB-MAIN");
        Company branch = new Company(server, "AB-BRANCH", "AB-BRANCH");
        branch.getData().setAddBookCompId(main.getId());
        branch.save();

        AddressBook book = AddressBook.CreateEdit(branch, 0, "Suppliers",
                Json.newObject().put("name", "x").put("description", "All suppliers"), true);
        AddressBook.CreateEdit(branch, book.getId(), "Suppliers EU", Json.newObject().put("name", "x"), false);

        AddressBook read = AddressBook.findByName("Suppliers EU", branch);
        assertEquals(book.getId(), read.getId());
        assertEquals(main.getId(), read.getCompany().getId());
        assertEquals("All suppliers", read.getDescription());
        assertFalse(AddressBook.is_name_available("Suppliers EU", main));
        assertEquals(List.of(book.getId()), AddressBook.getPage(branch, "eu", 1, 10, "name", OrderDir.ASC).getList()
                .stream().map(AddressBook::getId).collect(Collectors.toList()));
        assertEquals(1, AddressBook.getTotalBooksPerComp(branch.getId()));

        LinkContact.CreateEdit(0, bp(main, "AB-BP1"), book, contact(main, "AB-C1"), false, true);
        assertEquals(1, LinkContact.contacts_in_ab(book.getId()));

        AddressBook.deleteAddressBook(book.getId());

        assertTrue(LinkContact.isAddressBookEmpty(book.getId()));
        assertNull(AddressBook.findByName("Suppliers EU", branch));
        assertEquals(0, AddressBook.getPage(branch, "", 1, 10, "id", OrderDir.ASC).getTotalCount());
    }

    @Test
    public void aBpHasOnePrimaryContactPerBook() throws Exception {
        Company comp = company("AB-LINKS");
        BP bp = bp(comp, "AB-BP2");
        AddressBook book = AddressBook.CreateEdit(comp, 0, "Invoices", null, true);
        AddressBook other = AddressBook.CreateEdit(comp, 0, "Orders", null, true);
        Contact first = contact(comp, "AB-FIRST");
        Contact second = contact(comp, "AB-SECOND");
        Contact third = contact(comp, "AB-THIRD");

        LinkContact firstLink = LinkContact.CreateEdit(0, bp, book, first, true, true);
        LinkContact secondLink = LinkContact.CreateEdit(0, bp, book, second, true, true);
        LinkContact thirdLink = LinkContact.CreateEdit(0, bp, other, third, true, true);

        assertFalse(LinkContact.getbyid(firstLink.getId()).isPrimary());
        assertTrue(LinkContact.getbyid(thirdLink.getId()).isPrimary());
        assertEquals("AB-SECOND", LinkContact.getPrimaryContactforBP(book.getId(), bp.getId()));

        // Editing the first link makes it the primary one again.
        LinkContact.CreateEdit(firstLink.getId(), null, null, null, true, true);
        assertEquals("AB-FIRST", LinkContact.getPrimaryContactforBP(book.getId(), bp.getId()));
        assertFalse(LinkContact.getbyid(secondLink.getId()).isPrimary());

        assertEquals(List.of("AB-FIRST", "AB-SECOND", "AB-THIRD"), secondLink.findAllBPContacts().stream()
                .map(Contact::getCode).sorted().collect(Collectors.toList()));
        assertEquals(secondLink.getId(), LinkContact.findByName("AB-SECOND").getId());
        assertFalse(LinkContact.is_name_available("AB-THIRD"));
        assertTrue(LinkContact.ConnectionExists(bp.getId(), third.getId()));
        assertEquals(bp.getId(), LinkContact.is_contact_linked(third.getId(), 0));
        assertEquals(2, LinkContact.getPage("", 1, 10, "id", OrderDir.ASC, book.getId(), bp.getId()).getTotalCount());
        assertEquals(List.of(secondLink.getId()), LinkContact.getPage("second", 1, 10, "id", OrderDir.ASC, book.getId(), 0)
                .getList().stream().map(LinkContact::getId).collect(Collectors.toList()));
    }
}

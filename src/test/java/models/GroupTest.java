package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draradex.noms.app.helpers.NOMSContact;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import models.bps.BP;
import models.contacts.Contact;
import models.system.InputServer;
import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

import testsupport.TestDb;

/**
 * Mail groups and their members, and the recipient forms of users, groups, address books and
 * contacts.
 */
public class GroupTest {

    private static InputServer server;

    @BeforeClass
    public static void startDb() {
        TestDb.start();
        server = new InputServer();
        server.setName("group-test");
        server.save();
    }

    private static Company company(String code) {
        Company company = new Company(server, code, code);
        company.save();
        return company;
    }

    @Test
    public void mailGroupsKeepTheirMembersUntilEmptiedAndDeleted() {
        Company comp = company("GRP-1");
        Group group = Group.createUpdateGroup(0, comp, Json.newObject().put("name", "Sales Team").put("description", "Sales"));
        GroupContact ann = group.AddContact("Ann", "ann@example.com", "test");
        GroupContact ben = group.AddContact("Ben", "ben@example.com", "test");

        assertEquals(2, Group.getbyid(group.getId()).getTotalContacts());
        assertEquals(group.getId(), Group.getGroupByName(comp, "Sales Team").getId());
        assertFalse(Group.is_name_available(comp, "Sales Team"));
        assertFalse(Group.is_email_available(group.getId(), "ann@example.com"));
        // A group without a company is listed for every company.
        Group shared = Group.createUpdateGroup(0, null, Json.newObject().put("name", "Sales shared"));
        JsonNode page = Json.toJson(Group.getPage(comp, "sales", 1, 10, "name", "asc").getList());
        assertEquals(2, page.size());
        assertEquals(Map.of(group.getId(), comp.getId(), shared.getId(), 0), Map.of(
                page.get(0).get("id").asInt(), page.get(0).get("companyId").asInt(),
                page.get(1).get("id").asInt(), page.get(1).get("companyId").asInt()));
        assertEquals(List.of(ann.getId()), GroupContact.getPage(group.getId(), "ann", 1, 10, "id", "asc").getList()
                .stream().map(GroupContact::getId).collect(Collectors.toList()));

        Group.createUpdateGroup(group.getId(), comp, Json.newObject().put("name", "Sales"));
        assertEquals("", Group.getbyid(group.getId()).getDescription());
        assertEquals("Sales", Group.getbyid(group.getId()).getName());

        GroupContact.deleteContact((int) ben.getId());
        assertEquals(List.of("Ann"), GroupContact.getContactsList(group.getId(), 1, 10, "").stream()
                .map(NOMSContact::getName).collect(Collectors.toList()));
        Group stored = Group.getbyid(group.getId());
        stored.emptyGroup();
        assertEquals(0, GroupContact.getPage(group.getId(), "", 1, 10, "id", "asc").getTotalCount());

        Group.deleteGroup(group.getId());
        assertNull(Group.getGroupByName(comp, "Sales"));
        assertTrue(Group.is_name_available(comp, "Sales"));
    }

    private static NOMSContact recipient(long id, String type) {
        ObjectNode json = Json.newObject();
        json.put("id", id).put("type", type).put("name", "as sent").put("val", "sent@example.com");
        return NOMSContact.JsonNode2Object(json);
    }

    @Test
    public void recipientsTakeTheFormOfTheirSource() throws Exception {
        Company comp = company("GRP-2");
        User user = new User();
        user.setUsername("group-test");
        user.setFirstname("Gail");
        user.setLastname("Roe");
        user.setEmail("gail@example.com");
        user.save();
        Group group = Group.createUpdateGroup(0, comp, Json.newObject().put("name", "Recipients"));
        GroupContact member = group.AddContact("Max", "max@example.com", "test");
        AddressBook book = AddressBook.CreateEdit(comp, 0, "Recipients book", null, true);
        BP bp = new BP();
        bp.setCompany(comp);
        bp.setCode("GRP-BP");
        bp.save();
        Contact contact = Contact.CreateEdit(comp, 0, "Carla",
                Json.newObject().put("code", "GRP-C").put("email", "carla@example.com,c2@example.com"), true);
        LinkContact.CreateEdit(0, bp, book, contact, true, true);

        NOMSContact fromUser = recipient(user.getId(), NOMSContact.USER);
        assertEquals("\"Gail Roe\" <gail@example.com>", fromUser.display());
        assertEquals("Group: Recipients", recipient(group.getId(), NOMSContact.GROUP).display());
        NOMSContact fromMember = recipient(member.getId(), NOMSContact.GROUPCONTACT);
        assertEquals("\"Max\" <max@example.com>", fromMember.display());
        NOMSContact fromBook = recipient(book.getId(), NOMSContact.ADDRESSBOOK);
        assertEquals("Address Book: Recipients book", fromBook.display());
        assertEquals("\"as sent\" <sent@example.com>", recipient(0, NOMSContact.CUSTOM).display());

        assertEquals("gail@example.com", fromUser.convertToCustomContact(null, user).get(0).address().getAddress());
        assertEquals("max@example.com", fromMember.convertToCustomContact(null, user).get(0).address().getAddress());
        List<NOMSContact> bookRecipients = fromBook.convertToCustomContact(bp, user);
        assertEquals("carla@example.com,c2@example.com", NOMSContact.getEmailStringList(bookRecipients));

        // Groups without a company are listed for every company.
        assertTrue(Group.getContactsList(comp, 1, 10, "").stream().anyMatch(c -> "Recipients".equals(c.getName())));
        assertEquals(List.of("Recipients book"), AddressBook.getContactsList(comp, 1, 10).stream()
                .map(NOMSContact::getName).collect(Collectors.toList()));
        assertEquals("Recipients book", Json.toJson(AddressBook.getAddressesList(comp, "")).get(0).get("name").asText());
        assertEquals(List.of("gail@example.com"), User.getContactsList(1, 10, "group-test").stream()
                .map(NOMSContact::getVal).collect(Collectors.toList()));
    }
}

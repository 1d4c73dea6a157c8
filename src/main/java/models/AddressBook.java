/*
 * Persists address books as soft-deletable entities tied to a company and serves lookup, paging,
 * counting and deletion for them. Every company-scoped query first swaps the given company for the
 * one returned by its getABLogicalTable(), so lookups, saves and counts all run against that
 * company rather than the caller's own. Most finders also require deleted = false, while getbyid
 * and deleteAllAddressBooks do not filter on that flag. Contacts are held through LinkContact rows
 * in the addressbooks_contacts table, which the bulk deletes clear with raw SQL before the books
 * themselves are flagged or removed.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.Views;
import com.draradex.core.exceptions.NomsException;
import com.draradex.noms.app.helpers.NOMSContact;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.SqlUpdate;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.plugin.BeanType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.ACLMapper;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "addressbooks")
public class AddressBook extends ACLMapper<AddressBook> {

    private final static Logger.ALogger logger = Logger.of(AddressBook.class);
    public static final String USERDEFAULT = "User-Default";
    @Id
    @Column(name = "bookid")
    private int id;

    @Column(name = "src", length = 128)
    @Index
    private String src;

    @Column(name = "name", length = 128)
    private String name;

    @Column(name = "description", length = 512)
    private String description;

    /**
     * Lazily loaded and kept out of JSON; removing a book through the ORM cascades to these link
     * rows.
     */
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "addressBook", fetch = FetchType.LAZY)
    public List<LinkContact> contacts;

    @ManyToOne(optional = false)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    /**
     * Stored as a JSONB column and emitted only when serialising with the EXPORT view.
     */
    @JsonView(Views.EXPORT.class)
    @Column(name = "data")
    @DbJsonB
    private AddressBookData data;

    /**
     * Soft-delete flag: deleteAddressBook sets it instead of removing the row, and the finders
     * exclude flagged rows.
     */
    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    /**
     * Doubles as the optimistic-locking version, so a save from a stale copy of the row is
     * rejected.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @JsonIgnore
    @CreatedTimestamp
    private Timestamp created;


    @Override
    public int getCurrentObjectId() {
        return Math.toIntExact(this.getId());
    }


    /**
     * Starts as not deleted with empty data but leaves contacts unset; the name constructor below
     * also starts contacts as an empty list.
     */
    public AddressBook() {
        this.setDeleted(false);
        this.setData(new AddressBookData());
    }

    public AddressBook(String name) {
        this.setDeleted(false);
        this.setName(name);
        this.setContacts(new ArrayList<>());
        this.setData(new AddressBookData());
    }


    public static AddressBook getbyid(long id) {
        return DB.find(AddressBook.class, id);
    }

    /**
     * Returns null when no live book has this name in the logical company; findOne fails if more
     * than one does.
     */
    public static AddressBook findByName(String name, Company comp) {
        Company logicComp = comp.getABLogicalTable();
        return DB.find(AddressBook.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("name", name)
                .findOne();
    }

    public static AddressBook findBySrc(String src, Company comp) {
        Company logicComp = comp.getABLogicalTable();
        return DB.find(AddressBook.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("src", src)
                .findOne();
    }

    @Deprecated
    public static boolean is_name_available(String name, Company comp) {
        Company logicComp = comp.getABLogicalTable();
        return DB.find(AddressBook.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("name", name)
                .findCount() <= 0;
    }

    /**
     * With isCreation true a new book is built from name, otherwise bookid must name an existing
     * book or a NomsException is thrown. Only keys present and non-null in data change the book: a
     * "description" key sets the description from data. The company is always reset to the logical
     * one before saving.
     */
    @Deprecated
    public static AddressBook CreateEdit(Company comp, Integer bookid, String name, JsonNode data, boolean isCreation) throws Exception {
        AddressBook addressBookObj;
        Company logicComp = comp.getABLogicalTable();
        if (logicComp == null) {
            logger.info("Cannot create a addressbook without a company!");
            throw new Exception("AddressBook - Cannot create a addressbook without a company!");
        }
        if (isCreation) {
            logger.info("Creating a new address book with name: " + name);
            addressBookObj = new AddressBook(name);
        } else {
            logger.info("Editing address book with name: " + name);
            addressBookObj = getbyid(bookid);
            if (addressBookObj == null) {
                logger.error("Address Book with id '" + bookid + "' doesn't exists!");
                throw new NomsException("AddressBook with id '" + bookid + "' doesn't exists!");
            }
        }
        if (data != null) {
            if (data.hasNonNull("name")) {
                addressBookObj.setName(name);
            }
            if (data.hasNonNull("description")) {
                addressBookObj.setDescription(data.get("description").asText());
            }
        }

        addressBookObj.setCompany(logicComp);
        addressBookObj.save();
        if (isCreation) {
            logger.info("new Address Book with name: " + name + ", created successfully.");
        } else {
            logger.info("Address Book with name: " + name + ", edited successfully.");
        }
        return addressBookObj;
    }

    /**
     * Order matters: link rows are removed first, then the ACL hook runs, then the row is flagged
     * deleted and saved, so the book stays in the table but drops out of every deleted = false
     * query.
     */
    public static void deleteAddressBook(int bookid) throws Exception {
        if (!LinkContact.isAddressBookEmpty(bookid)) {
            deleteAllLinksinAddressBook(bookid);
        }
        logger.info("Deleting Address Book: " + bookid + " ...");
        // Soft delete: the row is kept and only flagged as deleted
        AddressBook addressBook = getbyid(bookid);
        addressBook.deleteAclIfUnInherited();
        addressBook.setDeleted(true);
        addressBook.save();
        logger.info("Finished Deleting Address Book: " + bookid + ".");
    }

    /**
     * Unlike deleteAddressBook this removes rows outright, including ones already flagged deleted,
     * after first clearing each book's contact links.
     */
    public static void deleteAllAddressBooks(Company comp) {
        Company logicComp = comp.getABLogicalTable();

        List<AddressBook> returnList = DB.find(AddressBook.class).where()
                .eq("company", logicComp)
                .findList();
        for (AddressBook addressBook : returnList) {
            deleteAllLinksinAddressBook(addressBook.getId());
        }
        SqlUpdate abDown = DB.sqlUpdate("DELETE FROM addressbooks WHERE company = " + logicComp.getId());
        abDown.execute();
    }

    /**
     * Removes link rows directly in SQL, bypassing the entity cascade and the loaded contacts
     * list.
     */
    public static void deleteAllLinksinAddressBook(int bookid) {
        SqlUpdate down = DB.sqlUpdate("DELETE FROM addressbooks_contacts WHERE bookid = " + bookid);
        down.execute();
        logger.info("Purging AddressBook (" + bookid + ").");
    }

    /**
     * A null comp lists books of all companies. search must be non-null; an empty string skips the
     * name/description filter. page is 1-based: page 3 with pagelimit 20 starts at row 40 and
     * returns up to 20 rows.
     */
    public static PagedList<AddressBook> getPage(Company comp, String search, int page, int pagelimit, String sortBy, OrderDir order) {
        Company logicComp = null;
        if (comp != null) {
            logicComp = comp.getABLogicalTable();
            logger.debug("Company: " + comp.getCode() + ", Logical Company: " + logicComp.getCode() + ".");
        }

        Query<AddressBook> q = DB.createQuery(AddressBook.class);

        Junction<AddressBook> junction = q.where().conjunction();

        junction.add(Expr.eq("deleted", false));

        if (logicComp != null) {
            junction.add(Expr.eq("company", logicComp));
        }

        if (!search.isEmpty()) {
            // Match the search text against either name or description
            Junction<AddressBook> searchJunction = junction.disjunction();
            searchJunction.add(Expr.icontains("name", search));
            searchJunction.add(Expr.icontains("description", search));
        }

        return q.order(sortProperty(sortBy) + " " + order.getValue())
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();
    }

    /**
     * Accepts sortBy only if it resolves to a property path of the entity, so an unknown or null
     * name sorts by id instead of reaching the order clause.
     */
    private static String sortProperty(String sortBy) {
        BeanType<AddressBook> beanType = DB.getDefault().pluginApi().beanType(AddressBook.class);
        if (sortBy != null && beanType.expressionPath(sortBy) != null) {
            return sortBy;
        }
        return "id";
    }

    /**
     * Any compId of -1 or below counts live books across all companies, matching getTotalBooks;
     * otherwise the company is loaded and mapped to its logical company first.
     */
    public static int getTotalBooksPerComp(int compId) {
        if (compId > -1) {
            Company logicComp = Company.getbyid(compId).getABLogicalTable();
            return DB.find(AddressBook.class).where().eq("deleted", false).eq("company", logicComp).findCount();
        } else {
            return DB.find(AddressBook.class).where().eq("deleted", false).findCount();
        }
    }

    public static int getTotalBooks() {
        return DB.find(AddressBook.class).where().eq("deleted", false).findCount();
    }

    /**
     * Returns at most the first 150 matching books, ordered by id ascending, with the contacts
     * reference cleared on each returned book.
     */
    public static List<AddressBook> getAddressesList(Company comp, String searchStr) {
        List<AddressBook> returnList = new ArrayList<>();
        PagedList<AddressBook> addressBooks = getPage(comp, searchStr, 1, 150, "id", OrderDir.ASC);
        List<AddressBook> listAll = addressBooks.getList();
        for (AddressBook address : listAll) {
            address.setContacts(null);
            returnList.add(address);
        }
        return returnList;
    }

    @Deprecated
    public static List<NOMSContact> getContactsList(Company comp, int page, int limit) {
        List<NOMSContact> returnList = new ArrayList<>();
        PagedList<AddressBook> contacts = AddressBook.getPage(comp, "", page, limit, "id", OrderDir.ASC);
        List<AddressBook> listall = contacts.getList();
        for (AddressBook addressBook : listall) {
            returnList.add(ObjectToContact(addressBook, 0));
        }
        return returnList;
    }

    /**
     * A positive totalContacts is passed as a string count; zero or a negative value uses the
     * constructor without a count.
     */
    public static NOMSContact ObjectToContact(AddressBook addressBook, int totalContacts) {
        if (totalContacts > 0) {
            return new NOMSContact(addressBook.getId(), addressBook.getName(), "addressbook", Integer.toString(totalContacts));
        } else {
            return new NOMSContact(addressBook.getId(), addressBook.getName(), "addressbook");
        }
    }

    @JsonIgnore
    public List<LinkContact> getContactsList(boolean includeBP, boolean includeAddressBook) {
        List<LinkContact> returnList = new ArrayList<>();
        List<LinkContact> listall = this.getContacts();

        for (LinkContact contact : listall) {
            if (!includeBP) {
                contact.setBp(null);
            }
            if (!includeAddressBook) {
                contact.setAddressBook(null);
            }
            returnList.add(contact);
        }
        return returnList;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<LinkContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<LinkContact> contacts) {
        this.contacts = contacts;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public AddressBookData getData() {
        return data;
    }

    public void setData(AddressBookData data) {
        this.data = data;
    }

    @JsonProperty("contactsCount")
    public int getContactsCount() {
        return this.getContacts().size();
    }

    @JsonProperty("companyId")
    public int getCompanyId() {
        return this.getCompany().getId();
    }

    @Override
    public String toString() {
        return "AddressBook(" +
                "id=" + getId() +
                ", src=" + getSrc() +
                ", name=" + getName() +
                ", description=" + getDescription() +
                ", data=" + getData() +
                ", deleted=" + isDeleted() +
                ", updated=" + getUpdated() +
                ", created=" + getCreated() +
                ')';
    }


}

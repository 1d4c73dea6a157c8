/*
 * Ebean entity for the addressbooks_contacts table, where each row links a BP, a Contact and an
 * AddressBook and carries a primary flag, a source string and a JSONB data object. Static finders
 * query either by raw id columns (bookid, bpid, contactid) or by associated objects. CreateEdit
 * either builds a new row or locks an existing one, then applies the given associations. When a
 * row is marked primary, setUniquePrimaryTrue clears the flag on other rows with the same book and
 * BP. getPage turns optional book and BP ids and a search string into one paged query.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.Views;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.DbDefault;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.bps.BP;
import models.contacts.Contact;

import play.Logger;

/**
 * Composite index on bookid, contactid and bpid serves the finders below, which filter on these
 * columns.
 */
@Entity
@Index(columnNames = {"bookid","contactid","bpid"})
@Table(name = "addressbooks_contacts")
public class LinkContact extends Model {

    private static final Logger.ALogger logger = Logger.of(LinkContact.class);


    // New links start non-primary and with an empty data object, so the JSONB column is not null
    // on first save.
    public LinkContact() {
        primary = false;
        setData(new LinkContactData());
    }

    // Returns true when no row has this bookid, because a count of zero fails the "> 0" test.
    public static boolean isAddressBookEmpty(int bookid){
        return (DB.find(LinkContact.class)
                .where().eq("bookid", bookid)
                .findCount() > 0 ? false : true);
    }

    // Filters on whichever ids are positive. Both positive requires that exact pair; one positive
    // checks that side alone. If neither is positive it returns false without querying. Example:
    // bpid 0, contactid 5 is true if contact 5 is linked to any BP.
    public static boolean ConnectionExists(int bpid, int contactid){
        if((bpid > 0) && (contactid > 0)){
            return (DB.find(LinkContact.class)
                    .where()
                    .eq("bpid", bpid)
                    .eq("contactid", contactid)
                    .findCount() > 0);
        }else if(bpid > 0){
            return DB.find(LinkContact.class).where().eq("bpid", bpid).exists();
        }else if(contactid > 0){
            return DB.find(LinkContact.class).where().eq("contactid", contactid).exists();
        }
        return false;
    }


    @Id
    @Column(name = "abcid")
    private int id;

    // Returns null when no row has this abcid.
    public static LinkContact getbyid(int abcid) {
        return DB.find(LinkContact.class).where().eq("abcid",abcid).findOne();
    }

    public static LinkContact findByName(String name){
        // Matches through the contact association's name column, not a column of this table.
        return DB.find(LinkContact.class).where().eq("contact.name", name).findOne();
    }
    // Counts links, not contacts, so a name is unavailable as soon as any link points to a contact
    // with that name.
    public static boolean is_name_available(String name){
        return (DB.find(LinkContact.class).where().eq("contact.name",name).findCount() > 0 ? false:true);
    }

    // All three associations must match the same row.
    public static boolean hasConnection(BP bp, Contact contact, AddressBook addressBook){
        return (DB
                .find(LinkContact.class)
                .where()
                .eq("addressBook", addressBook)
                .eq("contact", contact)
                .eq("bp", bp)
                .findCount() > 0);
    }

    public static LinkContact getAddressConnection(BP bp, Contact contact, AddressBook addressBook) {
        return DB
                .find(LinkContact.class)
                    .where()
                .eq("addressBook", addressBook)
                .eq("contact", contact)
                .eq("bp", bp)
                .findOne();
    }

    // Id-column variant of the object-based lookup above, returning null when no row matches the
    // triple.
    public static LinkContact getAddressConnection(int bpid, int contactid, int bookid) {
        return DB
                .find(LinkContact.class)
                    .where()
                        .eq("bookid", bookid)
                        .eq("contactid", contactid)
                        .eq("bpid", bpid)
                .findOne();
    }


    public static int contacts_in_ab(int bookid) {
        return DB
                .find(LinkContact.class)
                    .where()
                        .eq("bookid",bookid)
                    .findCount();
    }


    // True when the book and BP already have a link to a contact other than contactid. Example:
    // with book 3, BP 7 and contact 10 stored, contactid 10 gives false and contactid 11 gives
    // true.
    public static boolean is_contact_exists(int bookid,int bpid, int contactid) {
        return DB
                .find(LinkContact.class)
                    .where()
                    .eq("bookid",bookid)
                    .eq("bpid",bpid)
                    .ne("contactid",contactid)
                .findCount() > 0;
    }

    @ManyToOne
    @JoinColumn(name = "bookid", referencedColumnName = "bookid")
    private AddressBook addressBook;

    // abcid 0 builds a new link; any other value loads the row and throws when it is absent. Null
    // association arguments keep the current values, but primary is always overwritten. With save
    // false the caller must persist this row, although setUniquePrimaryTrue may already have saved
    // other rows.
    public static LinkContact CreateEdit(
        int abcid, BP bpObject, AddressBook addressBook,
        Contact  conObj, boolean primary, boolean save
    ) throws Exception {
        // get exist or use new object
        LinkContact abcObj;
        if (abcid == 0) {
            abcObj = new LinkContact();
        } else {
            // forUpdate takes a row lock for the surrounding transaction, so concurrent edits of
            // the same link are serialized.
            abcObj = DB.find(LinkContact.class).where().eq("abcid", abcid).forUpdate().findOne();
            if (abcObj == null) {
                logger.error("LinkContact - id '" + abcid + "' doesn't exists!");
                throw new Exception("LinkContact with id '" + abcid + "' doesn't exists!");
            }
        }

        if (bpObject != null) abcObj.setBp(bpObject);
        if (addressBook != null) abcObj.setAddressBook(addressBook);
        if (conObj != null) abcObj.setContact(conObj);

        abcObj.setPrimary(primary);
        // Runs before this row is saved and needs bp and addressBook already set, because
        // findAllBPAddresses reads both ids.
        if(primary) abcObj.setUniquePrimaryTrue();
        if (save) {
            abcObj.save();
            if(abcid ==0 ) logger.info("LinkContact - new LinkContact (" + abcObj.getId() + "), created successfully.");
        }
        return abcObj;
    }

    @ManyToOne
    @JoinColumn(name = "bpid", referencedColumnName = "bpid")
    private BP bp;

    public BP getBp() {
        return bp;
    }

    public void setBp(BP bp) {
        this.bp = bp;
    }

    @ManyToOne
    @JoinColumn(name = "contactid", referencedColumnName = "contactid")
    private Contact contact;

    // Ebean fills these timestamps itself on insert and update.
    @WhenModified
    private Timestamp updated;
    @WhenCreated
    private Timestamp created;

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

    // Collects contacts linked to this link's BP across every address book, one entry per link. A
    // contact linked in two books therefore appears twice.
    public List<Contact> findAllBPContacts() {

        List<Contact> conList = new ArrayList<Contact>();
        List<LinkContact> addresslist = new ArrayList<LinkContact>();
        addresslist = DB.find(LinkContact.class).where().eq("bpid",getBp().getId()).findList();

        for( LinkContact adcon : addresslist)
        {
            conList.add(adcon.getContact());
        }
        return conList;

    }

    public List<LinkContact> findAllBPAddresses() {

         // Returns every row sharing this link's book and BP, including this one once it is saved.
         return DB.find(LinkContact.class).where().eq("bookid",getAddressBook().getId()).eq("bpid",getBp().getId()).findList();

    }

    // Clears primary on every other row of the same book and BP, saving each one separately. It
    // does not set this row's own flag; CreateEdit does that before calling it.
    public void setUniquePrimaryTrue(){
        List<LinkContact> addressconlist = findAllBPAddresses();
        for( LinkContact adcon : addressconlist)
        {
            if(adcon.getId() != this.getId()) {
                if (adcon.isPrimary()) {
                    adcon.setPrimary(false);
                    adcon.save();
                    logger.debug("Auto setting primary to true for abcid: " + adcon.getId() +
                            " - addressbook name: " + adcon.getAddressBook().getName() + " BP: "+ adcon.getBp().getName() +
                            " Contact: " + adcon.getContact().getName());
                }
            }
        }
    }

    @Column(name = "source", length = 64)
    private String source;

    @JsonView(Views.EXPORT.class)
    @DbJsonB
    @Column(name = "data")
    private LinkContactData data;

    // Optimistic-lock column: each update checks it and increments it, and the database default is
    // 1. It is excluded from JSON output.
    @JsonIgnore
    @DbDefault("1")
    @Version
    private long version;

    // page is 1-based: page 3 with pagelimit 20 gives first row 40 and at most 20 rows. search
    // must not be null because isEmpty is called on it. sortBy is joined with the order value
    // directly into the order clause.
    public static PagedList<LinkContact> getPage(
            String search,
            int page, int pagelimit,
            String sortBy, OrderDir order,
            int bookid, int bpId
    ){

        // Each id filter applies only when that id is positive; when both apply, they are ANDed.
        Expression whereExpr = null;
        if(bookid > 0){
            whereExpr = Expr.eq("addressBook.id", bookid);
        }
        if(bpId > 0){
            if(whereExpr != null){
                whereExpr = Expr.and(whereExpr, Expr.eq("bp.id", bpId));
            }else{
                whereExpr = Expr.eq("bp.id", bpId);
            }
        }

        PagedList<LinkContact> query;
        if (search.isEmpty()) {
            query = DB.find(LinkContact.class)
            .where(whereExpr)
            .order(sortBy + " " + order.getValue())
            .setFirstRow((page - 1) * pagelimit)
            .setMaxRows(pagelimit).findPagedList();
        } else {
            // The search text is matched case-insensitively against the link id and the contact's
            // name, code and email. Book name and BP name/code are added only when that id filter
            // is active. Example: bookid 4, bpId 0, search "ac" gives book 4 AND (any of id,
            // contact name, code, email or book name contains "ac").
            Expression contactExp = Expr.icontains("id", search);
            contactExp = Expr.or(contactExp, Expr.icontains("contact.name", search));
            contactExp = Expr.or(contactExp, Expr.icontains("contact.code", search));
            contactExp = Expr.or(contactExp, Expr.icontains("contact.email", search));

            if(bookid > 0){
                contactExp = Expr.or(contactExp, Expr.icontains("addressBook.name", search));
            }
            if(bpId > 0) {
                contactExp = Expr.or(contactExp, Expr.icontains("bp.name", search));
                contactExp = Expr.or(contactExp, Expr.icontains("bp.code", search));
            }
            if(whereExpr != null){
                whereExpr = Expr.and(whereExpr, contactExp);
            }else{
                whereExpr = contactExp;
            }
            // Loads only the listed contact and bp properties; other properties of those objects
            // are loaded lazily when first read.
            Query<LinkContact> q = DB.find(LinkContact.class).fetch("contact", "name, code").fetch("bp", "id, code, name");
            query = q
                    .where(whereExpr)
                    .order(sortBy + " " + order.getValue())
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit).findPagedList();
        }
        return query;
    }

    public static int getTotalABContacts(int bookid){
        return DB.find(LinkContact.class).where().eq("bookid", bookid).findCount();
    }

    // Same count as getTotalABContacts, taking a boxed id.
    public static int getTotalLinkContacts(Integer bookid){
        return DB.find(LinkContact.class).where().eq("bookid", bookid).findCount();
    }

    public static int getTotalBPContacts(Integer bpid){
        return DB.find(LinkContact.class).where().eq("bpid", bpid).findCount();
    }

    // Returns -1 when the link being edited already holds contactid or when the contact has no
    // links. Otherwise it returns the BP id of the first link found for the contact, from a query
    // without ordering. A nonzero linkid that loads no row makes requireNonNull throw.
    public static int is_contact_linked(int contactid, int linkid) {

        LinkContact linkObject = null;
        List<LinkContact> linkbplist = new ArrayList<LinkContact>();

        if(linkid > 0) {
            linkObject = getbyid(linkid);
        }

        // the link being edited already holds this contact
        if((linkid != 0) && Objects.requireNonNull(linkObject).getContact().getId() == contactid)
            return -1;
        else {
            linkbplist = DB.find(LinkContact.class).where().eq("contactid", contactid).findList();

            // An empty list means the contact is unlinked, reported with the same -1 as the edit
            // case.
            if (linkbplist.size() < 1) return -1;
            else return linkbplist.get(0).getBp().getId();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddressBook(AddressBook addressBook) {
        this.addressBook = addressBook;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    // Stored in column "pr"; the finder at getPrimaryContactforBP filters on it through the
    // property name "primary".
    @Column(name = "pr")
    private boolean primary;

    public Contact getContact() {
        return contact;
    }
    public void setContact(Contact contact) {
        this.contact = contact;
    }
    public AddressBook getAddressBook() {
        return addressBook;
    }


    public LinkContactData getData() {
        return data;
    }
    public void setData(LinkContactData data) {
        this.data = data;
    }

    // code of the primary contact of a BP in an address book, or empty
    public static String getPrimaryContactforBP(int bookid, int bpid) {
        LinkContact foundabc;
        // Expects at most one primary row per book and BP, which CreateEdit maintains through
        // setUniquePrimaryTrue.
        foundabc = DB.find(LinkContact.class).where().eq("bookid",bookid).eq("bpid",bpid)
                .eq("primary",true)
                .findOne();
        if(foundabc != null)
            return foundabc.getContact().getCode();
        return "";
    }

    public long getVersion() {
        return version;
    }

    // The value set here is what the next update compares against for optimistic locking.
    public void setVersion(long version) {
        this.version = version;
    }

}

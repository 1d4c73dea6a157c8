/*
 * Stores contacts and addresses in the "contacts" table through Ebean and offers static lookups,
 * paging, create/edit and delete helpers around them. Almost every query is scoped to the company
 * returned by getContLogicalTable() rather than to the caller's company, and most of them skip
 * rows whose deleted flag is set, which is how deleteContact removes a contact. CreateEdit builds
 * or updates a contact from a JSON object and, when the TwoLevelBP setting is on, generates a code
 * from the company's prefix and free-number counter. The paging methods feed getContactsList,
 * which turns each contact's email field into a flat list of NOMSContact entries.
 */
package models.contacts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSContact;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.SqlUpdate;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbDefault;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.ToString;

import models.Company;
import models.LinkContact;
import models.data.Country;
import models.data.Currency;
import models.data.Language;
import models.system.SettingProperty;

import play.Logger;

/**
 * The composite index follows the filter columns that getByCodeAndType and the availability checks
 * combine: deleted, company, code and type.
 */
@Index(columnNames = {"deleted", "company", "code", "type"})
@Entity
@Table(name = "contacts")
@ToString(exclude = "company")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact extends Model {

    private static final Logger.ALogger logger = Logger.of(Contact.class);
    
    // Both constructors default type to TYPE_CONTACT; CreateEdit may overwrite it with any text
    // from the JSON, and code generation forces it back to TYPE_CONTACT.
    public static final String TYPE_CONTACT = "contact";
    public static final String TYPE_ADDRESS = "address";

    @Id
    @Column(name = "contactid")
    private int id;

    @Index
    @Column(name = "type")
    private String type;

    @Index
    @Column(name = "code")
    private String code;

    // Required relation. CreateEdit stores the company's logical contact table here, so contacts
    // of companies sharing that table end up under one company id.
    @ManyToOne(optional = false)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    @Column(length = 128)
    private String name;

    @Column(name = "email", length = 256)
    private String email;

    @Column(name = "fax", length = 64)
    private String fax;

    @ManyToOne(optional = true)
    @JoinColumn(name = "currency", referencedColumnName = "code")
    private Currency currency;

    @ManyToOne(optional = true)
    @JoinColumn(name = "language", referencedColumnName = "code")
    private Language language;

    @ManyToOne(optional = true)
    @JoinColumn(name = "country", referencedColumnName = "code")
    private Country country;

    @Column(name = "address", length = 128)
    private String address;

    @Column(name = "sendmail")
    private boolean sendmail;

    @Column(name = "sendfax")
    private boolean sendfax;

    @Column(name = "sendprint")
    private boolean sendprint;

    @Column(name = "source", length = 64)
    private String source;

    @Column(name = "notes", length = 256)
    private String notes;

    // Kept as a JSONB column and tied to the Views.EXPORT JSON view. The constructors set it to an
    // empty ContactData, so a newly built contact never holds null here.
    @JsonView(Views.EXPORT.class)
    @DbJsonB
    @Column(name = "data")
    private ContactData data;

    // Soft-delete flag: deleteContact sets it and most lookups filter on deleted = false.
    // deleteAllContacts removes rows outright instead.
    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    // Optimistic-locking version managed by Ebean; the database default of 1 covers rows inserted
    // without it.
    @JsonIgnore
    @DbDefault("1")
    @Version
    private long version;

    @UpdatedTimestamp
    private java.sql.Timestamp updated;

    @CreatedTimestamp
    private java.sql.Timestamp created;

    // Defaults: mail sending on, fax and print off, not deleted, type contact, empty data.
    public Contact() {
        this.sendmail = true;
        this.sendfax = false;
        this.sendprint = false;
        this.deleted = false;
        this.type = TYPE_CONTACT;
        this.data = new ContactData();
    }

    // Same defaults as the no-argument constructor, with the given name.
    public Contact(String contactName) {
        this.sendmail = true;
        this.sendfax = false;
        this.sendprint = false;
        this.deleted = false;
        this.name = contactName;
        this.type = TYPE_CONTACT;
        this.data = new ContactData();
    }

    // Looks up by primary key without the deleted filter, so soft-deleted contacts are returned
    // too; null when no row matches.
    public static Contact getbyid(int contactid) {
        return DB.find(Contact.class)
                .where().eq("contactid", contactid)
                .findOne();
    }

    // The code is uppercased before matching, so "ab12" finds a stored "AB12". comp must not be
    // null because its logical table is read first.
    public static Contact getByCodeAndType(String code, Company comp, String type) {
        code = code.toUpperCase();
        Company logicComp = comp.getContLogicalTable();
        return DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("code", code)
                .eq("type", type)
                .findOne();
    }

    // Checks the name across all companies and both types; true when no live contact has exactly
    // that name.
    public static boolean is_name_available(String name) {
        return (DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .eq("name", name)
                .findCount() <= 0);
    }

    public static int getTotalContacts() {
        return DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .findCount();
    }

    // A compId of -1 or lower counts live contacts of every company; otherwise the company is
    // loaded and counting is limited to its logical contact table.
    public static int getTotalContactsPerComp(int compId) {

        Company logicComp = null;

        if (compId > -1) {
            logicComp = Company.getbyid(compId).getContLogicalTable();
            return DB.find(Contact.class)
                    .where()
                    .eq("deleted", false)
                    .eq("company", logicComp)
                    .findCount();
        } else {
            return DB.find(Contact.class)
                    .where()
                    .eq("deleted", false)
                    .findCount();
        }
    }

    // contactid 0 creates a new contact; any other value loads that row with forUpdate, locking it
    // for the surrounding transaction. Only JSON fields that are present and non-null are applied,
    // and currency, language and country are set only when their nested "code" resolves to an
    // existing record, so unknown codes leave the old value in place. With save false the contact
    // is returned unsaved, but a generated code still advances and saves the company counter.
    @Deprecated
    public static Contact CreateEdit(Company comp, int contactid, String contactCode, JsonNode data, boolean save) throws Exception {

        Company logicComp = comp.getContLogicalTable();

        if (logicComp == null) {
            logger.info("Contact - Cannot create a contact without a company!");
            throw new Exception("Contact - Cannot create a contact without a company!");
        }

        Contact contactObj;
        if (contactid == 0) {
            logger.info("Contact - Creating a contact with code: " + contactCode);
            // The passed code becomes the initial name; a "name" field in the JSON replaces it.
            contactObj = new Contact(contactCode);
        } else {
            contactObj = DB.find(Contact.class)
                    .where()
                    .eq("contactid", contactid)
                    .forUpdate()
                    .findOne();
            if (contactObj == null) {
                logger.error("Contact - id '" + contactid + "' doesn't exists!");
                throw new Exception("Contact with id '" + contactid + "' doesn't exists!");
            }
        }

        // The company is reset to the logical table on edits as well as on creation.
        contactObj.setCompany(logicComp);
        if (data != null) {

            if (data.hasNonNull("name")) {
                contactObj.setName(data.get("name").asText());
            }

            if (data.hasNonNull("code")) {
                contactObj.setCode(data.get("code").asText().toUpperCase());
            }

            if (data.hasNonNull("currency") && data.get("currency").hasNonNull("code")) {
                Currency currency = Currency.getbyid(data.get("currency").get("code").asText());
                if (currency != null) {
                    contactObj.setCurrency(currency);
                }
            }

            if (data.hasNonNull("language") && data.get("language").hasNonNull("code")) {
                Language language = Language.getbyid(data.get("language").get("code").asText());
                if (language != null) {
                    contactObj.setLanguage(language);
                }
            }

            if (data.hasNonNull("country") && data.get("country").hasNonNull("code")) {
                Country country = Country.getbyid(data.get("country").get("code").asText());
                if (country != null) {
                    contactObj.setCountry(country);
                }
            }

            if (data.hasNonNull("address")) {
                contactObj.setAddress(data.get("address").asText());
            }

            if (data.hasNonNull("type")) {
                contactObj.setType(data.get("type").asText());
            }

            if (data.hasNonNull("email")) {
                contactObj.setEmail(data.get("email").asText());
            }

            if (data.hasNonNull("fax")) {
                contactObj.setFax(data.get("fax").asText());
            }

            if (data.hasNonNull("sendmail")) {
                contactObj.setSendmail(data.get("sendmail").asBoolean());
            }

            if (data.hasNonNull("sendfax")) {
                contactObj.setSendfax(data.get("sendfax").asBoolean());
            }

            if (data.hasNonNull("sendprint")) {
                contactObj.setSendprint(data.get("sendprint").asBoolean());
            }

            if (data.hasNonNull("notes")) {
                contactObj.setNotes(data.get("notes").asText());
            }

        }

        // Generation runs only for new contacts without a code. Example: prefix "ab" and
        // contactFreeNum 41 start at 42, giving "AB00000042"; if that code is taken, 43, 44 and so
        // on are tried. The loop allows 1000 retries after the first check, and the method throws
        // if every candidate is taken.
        if (SettingProperty.getSettingsBoolean("TwoLevelBP") && 
            contactid == 0 && 
            (contactObj.getCode() == null || contactObj.getCode().isEmpty())) {
            boolean contFound = false;
            int lastConCode = logicComp.getData().getContactFreeNum() + 1;
            int retries = 0;
            int maxRetries = 1000;

            // Stored codes are uppercase, so the generated one is too.
            String contPrefix = logicComp.getData().getContactPrefix().toUpperCase();
            // Zero-pads to eight digits; numbers above 99999999 simply become longer.
            String sformat = "%08d";
            String genContactCode = contPrefix + String.format(sformat, lastConCode);
            // A number whose code is already taken is skipped.
            contFound = !is_code_available(genContactCode, logicComp);
            while (contFound && retries < maxRetries) {
                retries++;
                lastConCode++;
                genContactCode = contPrefix + String.format(sformat, lastConCode);
                contFound = !is_code_available(genContactCode, logicComp);
            }
            if (contFound) {
                logger.info("Contact - Could not generate Contact Code. Try to change the company contact prefix");
                throw new Exception("Contact - Could not generate Contact Code. Try to change the company contact prefix");
            }
            contactObj.setCode(genContactCode);
            contactObj.setType(TYPE_CONTACT);

            // The counter keeps the last number used, so the next generation starts one higher.
            logicComp.getData().setContactFreeNum(lastConCode);
            logicComp.save();
        }

        if (save) {
            contactObj.save();
            // The logged code is the contactCode argument, not a code generated above.
            if(contactid == 0) logger.info("Contact - new Contact with code: " + contactCode + ", created successfully.");
        }

        return contactObj;
    }

    // The code is uppercased, as in getByCodeAndType.
    public static boolean is_code_and_type_available(String code, Company comp, String type) {
        Company logicComp = comp.getContLogicalTable();
        return (DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("code", code.toUpperCase())
                .eq("type", type)
                .findCount() <= 0);
    }

    // Unlike is_code_and_type_available, this ignores type, so an address holding the code also
    // makes it unavailable.
    public static boolean is_code_available(String code, Company comp) {
        Company logicComp = comp.getContLogicalTable();
        return (DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .eq("company", logicComp)
                .eq("code", code.toUpperCase())
                .findCount() <= 0);
    }

    // Refuses when LinkContact.ConnectionExists(0, contactid) reports a link; otherwise marks the
    // contact deleted and saves it, which also bumps its version.
    public static void deleteContact(int contactid) throws Exception {

        if (LinkContact.ConnectionExists(0, contactid)) {
            throw new Exception("Can't delete Contact id " + contactid + " since it is used in address books");
        }

        logger.info("Contact - Deleting contact: " + contactid + " ...");
        Contact contact = Contact.getbyid(contactid);
        contact.setDeleted(true);
        contact.save();
        logger.info("Contact - Finished Deleting contact: " + contactid + ".");

    }

    // Pages are 1-based: page 3 with pagelimit 20 starts at row 40. A null comp lists every
    // company, and name matches as a case-insensitive substring.
    public static List<Contact> getAllContacts(Company comp, String name, int page, int pagelimit, String sortBy, String order) {

        Company logicComp = null;

        if (comp != null) {
            logicComp = comp.getContLogicalTable();
        }

        Query<Contact> q = DB.createQuery(Contact.class);
        Junction<Contact> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));

        if (logicComp != null) {
            junction.add(Expr.eq("company", logicComp));
        }

        if (name != null && !name.isEmpty()) {
            junction.add(Expr.icontains("name", name));
        }

        applyOrder(q, sortBy, order);

        return q
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList()
                .getList();
    }

    // search must not be null, since isEmpty is called on it. Rows must be live and in the
    // company, and when search is non-empty they must also match at least one field of the nested
    // OR group.
    public static PagedList<Contact> getPage(Company comp, String search, int page, int pagelimit, String sortBy, String order) {

        Company logicComp = null;

        if (comp != null) {
            logicComp = comp.getContLogicalTable();
        }

        Query<Contact> q = DB.createQuery(Contact.class);
        Junction<Contact> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));
        
        if (logicComp != null) {
            junction.add(Expr.eq("company", logicComp));
        }

        if (!search.isEmpty()) {
            // The disjunction is nested inside the conjunction, so the OR over search fields is
            // ANDed with the deleted and company conditions.
            Junction<Contact> searchJunction = junction.disjunction();
            // The id comparison is added only for numeric input, for example "123"; text input
            // matches only through the substring conditions.
            if (TextHelper.isInteger(search)) {
                searchJunction.add(Expr.eq("contactid", search));
            }
            searchJunction.add(Expr.icontains("name", search));
            searchJunction.add(Expr.icontains("email", search));
            searchJunction.add(Expr.icontains("fax", search));
            searchJunction.add(Expr.icontains("code", search));
            searchJunction.add(Expr.icontains("country", search));
            searchJunction.add(Expr.icontains("address", search));
        }

        applyOrder(q, sortBy, order);

        return q
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();
    }

    // Orders only when sortBy looks like an identifier or a dotted property path: "name" and
    // "country.code" pass, "name desc" does not, and anything that fails leaves the query
    // unordered. order "DESC" in any case sorts descending; anything else, null included, sorts
    // ascending.
    private static void applyOrder(Query<Contact> q, String sortBy, String order) {
        if (sortBy == null || !sortBy.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            return;
        }
        String property = sortBy.trim();
        if (order != null && "desc".equalsIgnoreCase(order.trim())) {
            q.orderBy().desc(property);
        } else {
            q.orderBy().asc(property);
        }
    }

    // Lists contacts attached to an address book through addressbooks_contacts, using native SQL
    // with 1-based paging. search must not be null; it is wrapped as "%smith%" for the LIKE match.
    public static PagedList<Contact> getPage(int companyId, int addressBookId, String search, int page, int limit) {

        String sql = 
                " SELECT c.* " + 
                " FROM addressbooks_contacts ac " + 
                " \tJOIN contacts c" +
                "\tON c.contactid = ac.contactid " +
                " WHERE c.company = :companyId AND ac.bookid = :addressBookId";
        // The contacts are stored under the company's logical contact table.
        if (!search.isEmpty()) {
            // The same :search parameter serves both the name and the email condition.
            sql += " AND (name like :search OR email like :search)";
        }

        Query<Contact> query = DB.findNative(Contact.class, sql)
                .setParameter("companyId", Company.getbyid(companyId).getContLogicalTable().getId())
                .setParameter("addressBookId", addressBookId)
                .setParameter("search", "%" + search + "%");

        query.setFirstRow((page - 1) * limit).setMaxRows(limit);

        return query.findPagedList();
    }

    // Counts by primary key among live rows, so the result is either 0 or 1.
    public static int getTotalContacts(Integer contactid) {
        return DB.find(Contact.class)
                .where()
                .eq("deleted", false)
                .eq("contactid", contactid)
                .findCount();
    }

    // Splits the email field into one "custom" NOMSContact per address. ';' is the separator
    // whenever one is present, otherwise ','; so "a;b,c" gives "a" and "b,c". Pieces are not
    // trimmed, "a,,b" yields "a", "" and "b", and a trailing separator adds nothing because the
    // loop stops once the remainder is empty. A null or empty field gives an empty list.
    @JsonIgnore
    public List<NOMSContact> getEmailCustomContact() {
        List<NOMSContact> contList = new ArrayList<>();
        String emailStr = this.getEmail();
        String sep = ",";

        if (emailStr != null && emailStr.contains(";")) {
            sep = ";";
        }

        while (emailStr != null && !emailStr.isEmpty()) {
            if (emailStr.contains(sep)) {
                contList.add(new NOMSContact(this.getId(), this.getName(), "custom", emailStr.substring(0, emailStr.indexOf(sep))));
                emailStr = emailStr.substring(emailStr.indexOf(sep) + 1);
            } else {
                contList.add(new NOMSContact(this.getId(), this.getName(), "custom", emailStr));
                emailStr = "";
            }
        }
        return contList;
    }

    // Same splitting rules as getEmailCustomContact, applied to the fax field and tagged
    // "customfax".
    @JsonIgnore
    public List<NOMSContact> getFaxCustomContact() {
        List<NOMSContact> contList = new ArrayList<>();
        String faxStr = this.getFax();
        String sep = ",";

        if (faxStr != null && faxStr.contains(";")) {
            sep = ";";
        }

        while (faxStr != null && !faxStr.isEmpty()) {
            if (faxStr.contains(sep)) {
                contList.add(new NOMSContact(this.getId(), this.getName(), "customfax", faxStr.substring(0, faxStr.indexOf(sep))));
                faxStr = faxStr.substring(faxStr.indexOf(sep) + 1);
            } else {
                contList.add(new NOMSContact(this.getId(), this.getName(), "customfax", faxStr));
                faxStr = "";
            }
        }
        return contList;
    }

    // Physically deletes every row of the logical contact table, soft-deleted ones included, with
    // plain SQL, so no version check or entity hook runs.
    public static void deleteAllContacts(Company comp) {
        Company logicComp = comp.getContLogicalTable();
        final SqlUpdate down = DB.createSqlUpdate("DELETE FROM contacts WHERE company = " + logicComp.getId());
        down.execute();
        logger.info("BP - Purging ALL contacts in company: " + logicComp); 
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public java.sql.Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(java.sql.Timestamp updated) {
        this.updated = updated;
    }

    public java.sql.Timestamp getCreated() {
        return created;
    }

    public void setCreated(java.sql.Timestamp created) {
        this.created = created;
    }

    public boolean isSendmail() {
        return sendmail;
    }

    public void setSendmail(boolean sendmail) {
        this.sendmail = sendmail;
    }

    public boolean isSendfax() {
        return sendfax;
    }

    public void setSendfax(boolean sendfax) {
        this.sendfax = sendfax;
    }

    public boolean isSendprint() {
        return sendprint;
    }

    public void setSendprint(boolean sendprint) {
        this.sendprint = sendprint;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    // Fetches one page sorted by id ascending, then flattens each contact's email entries. A
    // contact without email contributes nothing and one with several contributes several, so the
    // list length need not equal limit. searchStr must not be null.
    public static List<NOMSContact> getContactsList(Company company, int page, int limit, String searchStr) {
        List<NOMSContact> returnList = new ArrayList<>();
        PagedList<Contact> contacts = Contact.getPage(company, searchStr, page, limit, "id", "asc");
        List<Contact> listall = contacts.getList();

        for (int i = 0; i < listall.size(); i++) {
            returnList.addAll(listall.get(i).getEmailCustomContact());
        }

        return returnList;
    }

    public ContactData getData() {
        return data;
    }

    public void setData(ContactData data) {
        this.data = data;
    }

    // Flat currency code for JSON output; null when no currency is linked.
    @JsonProperty("currencyCode")
    public String getCurrencyCode() {
        if (this.getCurrency() != null) {
            return this.getCurrency().getCode();
        }
        return null;
    }

    // Flat language code for JSON output; null when no language is linked.
    @JsonProperty("languageCode")
    public String getLanguageCode() {
        if (this.getLanguage() != null) {
            return this.getLanguage().getCode();
        }
        return null;
    }

    // Flat country code for JSON output; null when no country is linked.
    @JsonProperty("countryCode")
    public String getCountryCode() {
        if (this.getCountry() != null) {
            return this.getCountry().getCode();
        }
        return null;
    }

    // Expects company to be set, as CreateEdit always does before it returns.
    @JsonProperty("companyId")
    public int getCompanyId() {
        return this.getCompany().getId();
    }

}

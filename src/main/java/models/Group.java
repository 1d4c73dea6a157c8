/*
 * Maps the contact_groups table as an ACL-aware entity that owns a lazily loaded list of
 * GroupContact rows and may belong to a Company. Static helpers look groups up by id or name,
 * check name and contact-email availability, page and search groups, and turn them into
 * NOMSContact entries. Deletion is soft: the deleted flag is set, and every group query here
 * except getbyid filters it out. Groups with no company act as shared, because name lookup falls
 * back to them and paging lists them next to the company's own.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.noms.app.helpers.NOMSContact;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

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

@Entity
@Table(name = "contact_groups")
public class Group extends ACLMapper<Group> {

    private static final Logger.ALogger logger = Logger.of(Group.class);

    @Id
    @Column( name = "groupid")
    private int id;

    /**
     * A null company marks the group as shared, which getGroupByName and getPage rely on.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    @Column( name = "name", length = 128)
    private String name;

    @Column( name = "description", length = 512)
    private String description;

    /**
     * Cascade ALL means saving the group also saves its contacts. JsonIgnore keeps the lazy list
     * out of JSON, and getTotalContacts exposes only the count.
     */
    @JsonIgnore
    @OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="group")
    public List<GroupContact> contacts;

    @JsonIgnore
    @Column( name = "deleted")
    private boolean deleted;

    /**
     * Using the update timestamp as the version gives optimistic locking, so a save from a stale
     * copy fails instead of overwriting a newer row.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    @JsonIgnore
    @CreatedTimestamp
    private Timestamp created;

    public Group() {
        setDeleted(false);
    }

    @Override
    public int getCurrentObjectId() {
        // getId already returns an int, so the exact conversion never throws here.
        return Math.toIntExact(getId());
    }

    public static Group getbyid(long id) {
        return DB.find(Group.class, id);
    }

    /**
     * Prefers the company's own group and only then tries a company-less group of that name. For
     * example, a company with no own "Sales" group but a shared "Sales" gets the shared one. The
     * result is null if neither exists.
     */
    public static Group getGroupByName(Company comp, String groupName) {
        Group compFound = DB.find(Group.class).where()
                .eq("deleted", false)
                .eq("company", comp)
                .eq("name", groupName).findOne();

        if (compFound == null){
            compFound = DB.find(Group.class).where()
                    .eq("deleted", false)
                    .isNull("company")
                    .eq("name", groupName).findOne();
        }
        return compFound;
    }

    /**
     * Only the given company's groups count, so a shared group with the same name leaves the name
     * available.
     */
    public static boolean is_name_available(Company comp, String groupName) {
        if (DB.find(Group.class).where()
                .eq("deleted", false)
                .eq("company", comp)
                .eq("name", groupName).findCount() > 0){
            return false;
        }
        return true;
    }

    /**
     * Checks contacts whether or not their group is soft-deleted.
     */
    public static boolean is_email_available(int groupid, String email) {
        if (DB.find(GroupContact.class).where()
                .eq("groupid", groupid)
                .eq("email", email).findCount() > 0){
            return false;
        }
        return true;
    }

    public void emptyGroup(){
        for (int i = 0; i<getContacts().size(); i++){
            getContacts().get(i).delete();
        }
    }

    @Deprecated
    public static Group createUpdateGroup(int groupid, Company comp, JsonNode groupData)
    {
        Group dbGroup;

        // A positive id updates an existing row, while zero or a negative id creates a new group.
        if (groupid > 0){
            logger.info("Updating group: " + groupid + " ...");
            dbGroup = getbyid(groupid);
        }
        else {
            logger.info("Creating new group  ...");
            dbGroup = new Group();
        }

        // Any failure, including a missing name field or an unknown id that makes getbyid return
        // null, is logged and returned as null.
        try {
            dbGroup.setName(groupData.get("name").asText());

            if (groupData.hasNonNull("description")) {
                dbGroup.setDescription(groupData.get("description").asText());
            } else {
                // A missing or JSON-null description is stored as an empty string, not null.
                dbGroup.setDescription("");
            }

            dbGroup.setCompany(comp);
            dbGroup.save();
        }
        catch (Exception e) {
            logger.error("Group - Exception while create/update group: " +
                            groupid + ": " +
                            e.getMessage(), e);
            return null;
        }

        if (groupid > 0){
            logger.info("Finished Updating group: " + groupid + " ...");
        }
        else {
            logger.info("New group created with id: '" + dbGroup.getId() + "'.");
        }

        return dbGroup;
    }

    public static PagedList<Group> getPage(Company comp, String search, int page, int pagelimit, String sortBy, String order){
        Query<Group> q = DB.createQuery(Group.class);
        q.fetch("company");

        // All criteria sit in one AND group: not deleted, then an optional company OR-group and an
        // optional search OR-group.
        Junction<Group> junction = q.where().conjunction();
        junction.add(Expr.eq(
                "deleted", false
        ));

        if (comp != null) {
            // A given company sees its own groups plus shared ones that have no company.
            Junction<Group> companyJunction = junction.disjunction();
            companyJunction.add(Expr.eq("company", comp));
            companyJunction.add(Expr.eq("company", null));
        }

        if (!search.isEmpty()) {
            Junction<Group> searchJunction = junction.disjunction();
            // The search matches case-insensitively on name, description or the company's code.
            searchJunction.add(Expr.icontains("name", search));
            searchJunction.add(Expr.icontains("description", search));
            searchJunction.add(Expr.icontains("company.code", search));
        }

        // Pages are 1-based, so page 3 with pagelimit 20 starts at row 40 and returns up to 20
        // rows. sortBy and order are joined into the order text, for example "id asc".
        return q
                .order(sortBy + " " + order)
                .setFirstRow(((page - 1) * (pagelimit)))
                .setMaxRows(pagelimit)
                .findPagedList();
    }

    public GroupContact AddContact(String contactName, String email, String source){
        // The contact is added to the in-memory list and is persisted through the cascade when the
        // group is saved.
        GroupContact contact = new GroupContact(contactName, email, source);
        getContacts().add(contact);
        this.save();
        return contact;
    }

    public static int getTotalGroup(){
        return DB.find(Group.class).where().eq("deleted", false).findCount();
    }

    public static List<NOMSContact> getContactsList(Company comp, int page, int limit, String searchStr) {
        List<NOMSContact> returnList = new ArrayList<>();

        // The order is always by id, ascending, and only this one page of groups is converted.
        PagedList<Group> groups = getPage(comp, searchStr, page, limit, "id", "asc");

        for (Group group : groups.getList()){
            returnList.add(ObjectToContact(group));
        }
        return returnList;
    }

    @JsonIgnore
    public List<NOMSContact> getGroupCustomContacts(){
        List<NOMSContact> returnList = new ArrayList<>();
        List<GroupContact> contactsList = getContacts();
        for (GroupContact contact : contactsList){
            returnList.add(contact.getCustomContact());
        }
        return returnList;
    }

    public static NOMSContact ObjectToContact(Group contact){
        // The group name is passed twice, with the literal "group" between the two.
        return new NOMSContact(
                contact.getId(),
                contact.getName(),
                "group",
                contact.getName()
        );
    }

    public static void deleteGroup(int groupid){
        logger.info("Deleting group: " + (groupid) + " ...");
        Group group = getbyid(groupid);
        // Only the flag changes, so the row and its contacts stay in the table.
        group.setDeleted(true);
        group.save();
        logger.info("Finished Deleting group: " + (groupid) + ".");
    }

    /***
     * Getters and Setters
     */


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

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<GroupContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<GroupContact> contacts) {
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

    /***
     * Other Getters for frontend only
     */

    @JsonProperty("companyId")
    public int getCompanyId() {
        // 0 stands for no company.
        return getCompany() != null ? getCompany().getId() : 0;
    }

    @JsonProperty("totalContacts")
    public int getTotalContacts() {
        // Taking the size loads the lazy contacts list.
        return getContacts().size();
    }

}

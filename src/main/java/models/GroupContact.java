/*
 * Maps rows of the group_contacts table to contacts that belong to a Group, and offers static
 * lookups over them through Ebean. getPage builds a filtered, sorted and paged query.
 * getContactsList runs that query in id order and turns each row into a NOMSContact through
 * ObjectToContact. Deletion loads a row by its id and removes it, logging before and after. In
 * JSON the owning group's id is added as groupId, and created is left out.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.noms.app.helpers.NOMSContact;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "group_contacts")
public class GroupContact extends Model {
    private final static Logger log = LoggerFactory.getLogger(GroupContact.class);
    @Id
    @Column(name = "contactid")
    private @Getter
    @Setter
    long id;

    @ManyToOne
    @JoinColumn(name = "groupid")
    private @Getter @Setter Group group;

    @Column(name = "contactname", length = 128)
    private @Getter @Setter String contactName;

    @Column(name = "email", length = 64)
    private @Getter @Setter String email;

    @Column(name = "source", length = 64)
    private @Getter @Setter String source;


    /**
     * Doubles as the optimistic-lock version: Ebean checks it on update and renews it on each
     * save, so an update made from a stale copy is rejected rather than silently overwriting.
     */
    @Version
    @UpdatedTimestamp
    @Getter @Setter
    private Timestamp updated;

    @CreatedTimestamp
    @Getter @Setter @JsonIgnore
    private Timestamp created;

    public GroupContact(String contactName, String email, String source) {
        this.contactName = contactName;
        this.email = email;
        this.source = source;
    }

    public GroupContact() {}


    public static GroupContact getbyid(long contactid) {
        return DB.find(GroupContact.class, contactid);
    }

    public static PagedList<GroupContact> getPage(int groupid, String search, int page, int pagelimit, String sortBy, String order) {
        Query<GroupContact> q = DB.createQuery(GroupContact.class);
        // Every condition added to this junction is ANDed. A groupid of zero or below adds no
        // group filter, so contacts from all groups are searched.
        Junction<GroupContact> junction = q.where().conjunction();
        if(groupid > 0) {
            junction.add(Expr.eq("groupid", groupid));
        }
        if (!search.isEmpty()) {
            // This nested OR group matches a row when its name or its email contains the search
            // text, ignoring case, and it is ANDed with the group filter.
            Junction<GroupContact> searchJunction = junction.disjunction();
            searchJunction
                    .add(Expr.icontains("contactname", search))
                    .add(Expr.icontains("email", search));
        }
        PagedList<GroupContact> pagedList = q
                .order(sortBy+" "+order)
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();
        return pagedList;
    }

    public static List<NOMSContact> getContactsList(int groupid, int page, int limit, String searchStr) {
        List<NOMSContact> returnList = new ArrayList<>();
        // Sorting by id ascending gives every page the same fixed order.
        PagedList<GroupContact> contacts = getPage(groupid, searchStr, page, limit, "id", "asc");
        List<GroupContact> listall = contacts.getList();
        for(GroupContact groupContact: listall) {
            returnList.add(ObjectToContact(groupContact));
        }
        return returnList;
    }

    /**
     * Tags the contact with the type groupcontact, while getCustomContact builds the same fields
     * but tags them custom.
     */
    public static NOMSContact ObjectToContact(GroupContact contact) {
        return new NOMSContact(
                contact.getId(),
                contact.getContactName(),
                "groupcontact",
                contact.getEmail());
    }
    public @JsonIgnore NOMSContact getCustomContact() {
        return new NOMSContact(
                this.getId(),
                this.getContactName(),
                "custom",
                this.getEmail());
    }

    public static void deleteContact(int contactid) {
        log.info("Deleting contact: "+contactid+" ...");
        GroupContact group = getbyid(contactid);
        group.delete();
        log.info("Finished Deleting contact: "+contactid+".");
    }

    public @JsonProperty("groupId")
    int getGroupId() {
        // Reads the id from the Group loaded through the groupid join column.
        return this.group.getId();
    }

}

package models.bps;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.Company;
import models.LinkContact;
import models.contacts.Contact;
import models.data.Language;

/**
 * Business partner (customer or supplier) of a company; its contacts are linked through
 * LinkContact.
 */
@Entity
@Table(name = "bps")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class BP extends Model {

    @Id
    @Column(name = "bpid")
    private int id;

    @Index
    @Column(name = "type", length = 16)
    private BPType type;

    @Index
    @Column(name = "code", length = 64)
    private String code;

    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    @Column(name = "name", length = 128)
    private String name;

    @Column(name = "address", length = 128)
    private String address;

    @ManyToOne(optional = true)
    @JoinColumn(name = "language", referencedColumnName = "code")
    private Language language;

    @DbJsonB
    @Column(name = "data")
    private BPData data;

    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    @JsonIgnore
    @Version
    private long version;

    @WhenModified
    private Timestamp updated;

    @WhenCreated
    private Timestamp created;

    public BP() {
        this.setType(BPType.BP);
        this.setData(new BPData());
    }

    /**
     * The contact linked to this BP as primary in the address book, or null.
     */
    public Contact getPrimaryContactByAddressBook(int bookid) {
        LinkContact link = DB.find(LinkContact.class)
                .where()
                .eq("addressBook.id", bookid)
                .eq("bp.id", this.getId())
                .eq("primary", true)
                .setMaxRows(1)
                .findOne();
        return link != null ? link.getContact() : null;
    }
}

/*
 * Persists named character encodings in the encodings table and offers lookups, creation and
 * partial updates over them. The static helpers query through Ebean's DB finder by id, name or
 * code. add refuses a duplicate name, while addEncoding and updateEncoding take their values from
 * a Jackson ObjectNode. Each property read or write passes through a per-instance
 * EntityBeanIntercept, which lets Ebean lazy-load fields and record changes before save. equals
 * and hashCode rest on an identity computed once from the id.
 */
package models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.annotation.Index;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import play.Logger;

@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "encodings")
public class Encoding extends Model implements Serializable, EntityBean {

    private static final Logger.ALogger logger = Logger.of(Encoding.class);

    // <editor-fold desc="Properties">
    @Id
    @Column(name = "id")
    private int id;

    @Column(length = 64)
    private String name;

    /**
     * Indexed for the lookups on code in is_code_available and getbycode.
     */
    @Index
    @Column(length = 64)
    private String code;

    @Column(length = 256)
    private String description;

    // </editor-fold>    
    public Encoding(String name, String code, String description) {
        // Uses the intercepting setters so the new bean records these properties as set before
        // save.
        this.setName(name);
        this.setCode(code);
        this.setDescription(description);
    }

    /**
     * Counts rows with this exact code: zero gives true, one or more gives false.
     */
    public static boolean is_code_available(String code) {
        ExpressionList<Encoding> query = DB
                .find(Encoding.class)
                .where()
                .eq("code", code);

        if (query.findCount() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when no row has the id.
     */
    public static Encoding getbyid(int id) {
        return DB
                .find(Encoding.class)
                .where()
                .eq("id", id)
                .findOne();
    }

    /**
     * Exact match on name that returns null when none exists; add relies on that null to treat a
     * name as free.
     */
    public static Encoding getbyname(String name) {
        return DB
                .find(Encoding.class)
                .where()
                .eq("name", name)
                .findOne();
    }

    public static Encoding getbycode(String code) {
        return DB
                .find(Encoding.class)
                .where()
                .eq("code", code)
                .findOne();
    }

    /**
     * Checks only the name before inserting, so a new row may reuse an existing code.
     */
    public static void add(String name, String code, String description) throws Exception {
        if (getbyname(name) == null) {
            Encoding newEncoding = new Encoding(name, code, description);
            newEncoding.save();
        } else {
            throw new Exception("Encoding with name: " + name + ", already exists!");
        }
    }

    // <editor-fold desc="API" defaultstate="collapsed">  
    public static Encoding addEncoding(ObjectNode object) {
        // name and code are required. ObjectNode.get returns null for a missing key, so asText
        // then throws NullPointerException and nothing is saved. A JSON null is present, though,
        // and asText turns it into the text null.
        String name = object.get("name").asText();
        String code = object.get("code").asText();
        // description is optional and stays empty when absent or JSON null, since hasNonNull is
        // false in both cases.
        String description = "";

        if (object.hasNonNull("description")) {
            description = object.get("description").asText();
        }

        Encoding newencoding = new Encoding(name, code, description);

        // Unlike add, this does no duplicate check; the id is assigned on save and readable from
        // the returned bean.
        newencoding.save();
        logger.info(
                "Added new Encoding with name: '" + name + "', code: '"
                + code + "', description: '" + description + "'."
        );

        return newencoding;
    }

    /**
     * Only non-null fields overwrite, so an absent or null field keeps the stored value. Errors
     * are logged, not thrown, and null is returned. When no row has encid, the dereference fails
     * inside the try and null is returned.
     */
    public static Encoding updateEncoding(Integer encid, ObjectNode object) {
        logger.info("Settings - Updating Encoding: " + encid + " ...");

        // The lookup sits outside the try, so a failing query reaches the caller instead of being
        // logged.
        Encoding dbenc = getbyid(encid);

        try {

            // Each field is checked on its own: for example, an object holding only code changes
            // code and keeps the stored name and description.
            if (object.hasNonNull("name")) {
                dbenc.setName(object.get("name").asText());
            }

            if (object.hasNonNull("code")) {
                dbenc.setCode(object.get("code").asText());
            }

            if (object.hasNonNull("description")) {
                dbenc.setDescription(object.get("description").asText());
            }

            dbenc.save();

            logger.info("Settings - Finished Updating Encoding: " + encid + ".");

        } catch (Exception e) {
            logger.error("Settings - Exception while updating Encoding: " + encid + ".", e);
            return null;
        }

        return dbenc;
    }

    /**
     * Returns all rows in ascending id order, or an empty list when the table has none.
     */
    public static List<Encoding> getList() {
        return DB
                .find(Encoding.class)
                .order("id asc")
                .findList();
    }

    // </editor-fold>
    public static int getTotal() {
        // Counts every row, with no filter.
        return DB.find(Encoding.class).findCount();
    }

    // <editor-fold desc="Getters/Setters" defaultstate="collapsed">
    public String getName() {
        // The accessors delegate to the intercepting _ebean_ methods; reading or writing the
        // fields directly would skip lazy loading and change tracking.
        return this._ebean_get_name();
    }

    public void setName(String name) {
        this._ebean_set_name(name);
    }

    public int getId() {
        return this._ebean_get_id();
    }

    public void setId(int id) {
        this._ebean_set_id(id);
    }

    public String getCode() {
        return this._ebean_get_code();
    }

    public void setCode(String code) {
        this._ebean_set_code(code);
    }

    public String getDescription() {
        return this._ebean_get_description();
    }

    public void setDescription(String description) {
        this._ebean_set_description(description);
    }
    // </editor-fold>

    public Encoding() {
    }

    @Override
    public String toString() {
        // Reads through the getters, so printing a partly loaded bean can load its missing
        // properties.
        return "Encoding("
                + "id=" + this.getId() + ", "
                + "name=" + this.getName() + ", "
                + "code=" + this.getCode() + ", "
                + "description=" + this.getDescription()
                + ")";
    }

    // <editor-fold desc="Ebean Stuff">
    public static String _ebean_props[] = {
        "id",
        "name",
        "code",
        "description"
    };

    /**
     * One interceptor per instance, holding the loaded and dirty state used by the accessors
     * below.
     */
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

    public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    /**
     * Indexes follow _ebean_props (0 id, 1 name, 2 code, 3 description), and the switch statements
     * below use the same mapping.
     */
    public String _ebean_getPropertyName(int pos) {
        return _ebean_props[pos];
    }

    public void _ebean_setEmbeddedLoaded() {
    }

    public EntityBeanIntercept _ebean_getIntercept() {
        return this._ebean_intercept;
    }

    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    /**
     * Unlike _ebean_getIntercept, this recreates the interceptor when the field is null.
     */
    public EntityBeanIntercept _ebean_intercept() {
        if (this._ebean_intercept == null) {
            this._ebean_intercept = new EntityBeanIntercept(this);
        }
        return this._ebean_intercept;
    }

    /**
     * Cached identity for equals and hashCode; transient, so it is not serialized.
     */
    protected transient Object _ebean_identity;

    protected int _ebean_get_id() {
        this._ebean_intercept.preGetId();
        return this.id;
    }

    protected void _ebean_set_id(int newValue) {
        this._ebean_intercept.preSetter(false, 0, this.id, newValue);
        this.id = newValue;
    }

    protected int _ebean_getni_id() {
        return this.id;
    }

    /**
     * setni writes the raw field and marks it loaded without recording a change, which is what
     * _ebean_setField relies on.
     */
    protected void _ebean_setni_id(int _newValue) {
        this.id = _newValue;
        this._ebean_intercept.setLoadedProperty(0);
    }

    protected String _ebean_get_name() {
        this._ebean_intercept.preGetter(1);
        return this.name;
    }

    protected void _ebean_set_name(String newValue) {
        // The old value is read through the intercepting getter, so a partly loaded bean may be
        // loaded before the change is tracked.
        this._ebean_intercept.preSetter(true, 1, this._ebean_get_name(), newValue);
        this.name = newValue;
    }

    protected String _ebean_getni_name() {
        return this.name;
    }

    protected void _ebean_setni_name(String _newValue) {
        this.name = _newValue;
        this._ebean_intercept.setLoadedProperty(1);
    }

    protected String _ebean_get_code() {
        this._ebean_intercept.preGetter(2);
        return this.code;
    }

    protected void _ebean_set_code(String newValue) {
        this._ebean_intercept.preSetter(true, 2, this._ebean_get_code(), newValue);
        this.code = newValue;
    }

    protected String _ebean_getni_code() {
        return this.code;
    }

    protected void _ebean_setni_code(String _newValue) {
        this.code = _newValue;
        this._ebean_intercept.setLoadedProperty(2);
    }

    protected String _ebean_get_description() {
        this._ebean_intercept.preGetter(3);
        return this.description;
    }

    protected void _ebean_set_description(String newValue) {
        this._ebean_intercept.preSetter(true, 3, this._ebean_get_description(), newValue);
        this.description = newValue;
    }

    protected String _ebean_getni_description() {
        return this.description;
    }

    protected void _ebean_setni_description(String _newValue) {
        this.description = _newValue;
        this._ebean_intercept.setLoadedProperty(3);
    }

    /**
     * Raw read with no loading; id comes back as a boxed Integer.
     */
    public Object _ebean_getField(int index) {
        switch (index) {
            case 0:
                return (this.id);
            case 1:
                return (this.name);
            case 2:
                return (this.code);
            case 3:
                return (this.description);
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Same mapping as _ebean_getField, but reads pass through the interceptor and may load the
     * property.
     */
    public Object _ebean_getFieldIntercept(int index) {
        switch (index) {
            case 0:
                return (this._ebean_get_id());
            case 1:
                return (this._ebean_get_name());
            case 2:
                return (this._ebean_get_code());
            case 3:
                return (this._ebean_get_description());
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Writes bypass change tracking. Index 0 needs an Integer, so a Long or null fails with
     * ClassCastException or NullPointerException.
     */
    public void _ebean_setField(int index, Object value) {
        switch (index) {
            case 0:
                this._ebean_setni_id(((Integer) value).intValue());
                return;
            case 1:
                this._ebean_setni_name((java.lang.String) value);
                return;
            case 2:
                this._ebean_setni_code((java.lang.String) value);
                return;
            case 3:
                this._ebean_setni_description((java.lang.String) value);
                return;
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Tracked counterpart of _ebean_setField, with each write passing through preSetter.
     */
    public void _ebean_setFieldIntercept(int index, Object value) {
        switch (index) {
            case 0:
                this._ebean_set_id(((Integer) value).intValue());
                return;
            case 1:
                this._ebean_set_name((java.lang.String) value);
                return;
            case 2:
                this._ebean_set_code((java.lang.String) value);
                return;
            case 3:
                this._ebean_set_description((java.lang.String) value);
                return;
            default:
                throw new RuntimeException(new StringBuilder().append("Invalid index ").append(index).toString());
        }
    }

    /**
     * Computed once per instance under the bean's lock. A saved bean with id 7 gets Integer 7, so
     * separate instances of that row are equal. A bean with id 0 gets a fresh Object, equals only
     * itself, and keeps that identity after save, so its hashCode stays stable.
     */
    private Object _ebean_getIdentity() {
        synchronized (this) {
            if (this._ebean_identity != null) {
                return this._ebean_identity;
            }
            if (this._ebean_get_id() != 0) {
                this._ebean_identity = new Integer(this._ebean_get_id());
            } else {
                this._ebean_identity = new Object();
            }
            return this._ebean_identity;
        }
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals an Encoding.
        if (!(getClass().equals(obj.getClass()))) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        return this._ebean_getIdentity().equals(((Encoding) obj)._ebean_getIdentity());
    }

    public int hashCode() {
        return this._ebean_getIdentity().hashCode();
    }

    public Object _ebean_newInstance() {
        return new Encoding();
    }
    //</editor-fold>

}

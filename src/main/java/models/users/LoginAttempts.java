/*
 * Records each login attempt as a database row holding the caller's IP and login, and counts
 * recent attempts per IP so callers can limit retries. add writes a row unless the app runs in
 * testing mode, LoginRetries counts rows for an IP inside the configured window, and clearAttempts
 * empties the table. The rest of the class wires the four fields into Ebean's EntityBeanIntercept
 * by index 0 to 3 (id, ip, email, created). Reads, writes and change tracking therefore pass
 * through one intercept object, and equality follows the database id.
 */
package models.users;

import com.draradex.core.helpers.AppConfig;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.SqlUpdate;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "login_attempts")
public class LoginAttempts extends Model implements EntityBean {
	
    private static final Logger log = LoggerFactory.getLogger(LoginAttempts.class);
    
    @Id
    @Column(name = "id")
    private int id;
    
    @Index
    @Column(name = "ip", length = 64)
    private String ip;
    
    @Column(name = "email", length = 64)
    private String email;
    
    /**
     * Filled in by Ebean at insert; indexed because LoginRetries filters on a time range.
     */
    @Index
    @WhenCreated
    private Timestamp created;
    
    public LoginAttempts() {
    }
    
    /**
     * Uses the intercepted setters, so ip and email are recorded as changed and are written when
     * save inserts the row.
     */
    public LoginAttempts(String ip, String email) {
	_ebean_set_ip(ip);
	_ebean_set_email(email);
    }
    
    /**
     * The login argument is stored in the email column. In testing mode nothing is saved or
     * logged.
     */
    public static void add(String ip, String login) {
	if (!AppConfig.for_testing) {
	    LoginAttempts newAttempt = new LoginAttempts(ip, login);
	    newAttempt.save();
	    log.info("Login attempt has been logged from IP: {}, Login: {}", ip, login);
	}
    }
    
    public static int LoginRetries(String ip) {
	Date nowTime = new Date();
	Date targetTime = nowTime;
	// The window starts login_retry_mins minutes before now, in milliseconds: with 15 minutes, 60
	// × 15 × 1000 = 900000 ms back.
	targetTime = new Date(targetTime.getTime() - 60L * AppConfig.login_retry_mins * 1000L);
	// Counts rows whose created time lies between the window start and now, both ends included, as
	// with SQL BETWEEN.
	return DB.find(LoginAttempts.class).where().eq("ip", ip).between("created", targetTime, nowTime).findCount();
    }

    public static void clearAttempts(){
        log.trace("Clearing all login attempts ...");
        // Deletes every row for all IPs at once with raw SQL instead of going through entity
        // instances.
        SqlUpdate down = DB.sqlUpdate("DELETE FROM login_attempts");
        down.execute();
        log.trace("Finished Clearing all login attempts.");
    }

    /*
     *** Ebean Intercept
     */
    public static String[] _ebean_props = {"id", "ip", "email", "created"};
    
    public String[] _ebean_getPropertyNames() {
	return _ebean_props;
    }
    
    public String _ebean_getPropertyName(int pos) {
	return _ebean_props[pos];
    }
    
    /**
     * Tracks which properties are loaded and changed; the wrappers below call it by property
     * index.
     */
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
    
    public EntityBeanIntercept _ebean_getIntercept() {
	return _ebean_intercept;
    }
    
    /**
     * Creates the intercept if it is null, unlike _ebean_getIntercept, which returns the field as
     * it is.
     */
    public EntityBeanIntercept _ebean_intercept() {
	if (this._ebean_intercept == null)
	    this._ebean_intercept = new EntityBeanIntercept(this);
	return this._ebean_intercept;
    }
    
    protected int _ebean_get_id() {
	this._ebean_intercept.preGetId();
	return this.id;
    }
    
    protected void _ebean_set_id(int newValue) {
	this._ebean_intercept.preSetter(false, 0, this.id, newValue);
	this.id = newValue;
    }
    
    /**
     * _ebean_setField uses these variants: the value is stored and the property marked loaded,
     * without a change being recorded.
     */
    protected int _ebean_getni_id() {
	return this.id;
    }
    
    protected void _ebean_setni_id(int _newValue) {
	this.id = _newValue;
	this._ebean_intercept.setLoadedProperty(0);
    }
    
    protected String _ebean_get_ip() {
	this._ebean_intercept.preGetter(1);
	return this.ip;
    }
    
    protected void _ebean_set_ip(String newValue) {
	// Reads the old value through the intercepted getter, so lazy loading can happen before the
	// change is recorded.
	this._ebean_intercept.preSetter(true, 1, this._ebean_get_ip(), newValue);
	this.ip = newValue;
    }
    
    protected String _ebean_getni_ip() {
	return this.ip;
    }
    
    protected void _ebean_setni_ip(String _newValue) {
	this.ip = _newValue;
	this._ebean_intercept.setLoadedProperty(1);
    }
    
    protected String _ebean_get_email() {
	this._ebean_intercept.preGetter(2);
	return this.email;
    }
    
    protected void _ebean_set_email(String newValue) {
	this._ebean_intercept.preSetter(true, 2, this._ebean_get_email(), newValue);
	this.email = newValue;
    }
    
    protected String _ebean_getni_email() {
	return this.email;
    }
    
    protected void _ebean_setni_email(String _newValue) {
	this.email = _newValue;
	this._ebean_intercept.setLoadedProperty(2);
    }
    
    protected java.sql.Timestamp _ebean_get_created() {
	this._ebean_intercept.preGetter(3);
	return this.created;
    }
    
    protected void _ebean_set_created(java.sql.Timestamp newValue) {
	this._ebean_intercept.preSetter(true, 3, this._ebean_get_created(), newValue);
	this.created = newValue;
    }
    
    protected java.sql.Timestamp _ebean_getni_created() {
	return this.created;
    }
    
    protected void _ebean_setni_created(java.sql.Timestamp _newValue) {
	this.created = _newValue;
	this._ebean_intercept.setLoadedProperty(3);
    }
    
    /**
     * Index order must match _ebean_props: 0 id, 1 ip, 2 email, 3 created. Any other index throws.
     */
    public Object _ebean_getField(int index) {
	switch (index) {
	    case 0:
		return this.id;
	    case 1:
		return this.ip;
	    case 2:
		return this.email;
	    case 3:
		return this.created;
	    default:
		throw new RuntimeException("Invalid index " + index);
	}
    }
    
    /**
     * Same mapping, but through the intercepted getters, so unloaded properties can be loaded
     * first.
     */
    public Object _ebean_getFieldIntercept(int index) {
	switch (index) {
	    case 0:
		return this._ebean_get_id();
	    case 1:
		return this._ebean_get_ip();
	    case 2:
		return this._ebean_get_email();
	    case 3:
		return this._ebean_get_created();
	    default:
		throw new RuntimeException("Invalid index " + index);
	}
    }
    
    public void _ebean_setField(int index, Object o) {
	switch (index) {
	    case 0:
		// Casts and unboxes, so a null or non-Integer value fails with an exception.
		this._ebean_setni_id(((Integer) o).intValue());
		break;
	    case 1:
		this._ebean_setni_ip((String) o);
		break;
	    case 2:
		this._ebean_setni_email((String) o);
		break;
	    case 3:
		this._ebean_setni_created((java.sql.Timestamp) o);
		break;
	    default:
		throw new RuntimeException("Invalid index " + index);
	}
    }
    
    /**
     * Intercepted counterpart of _ebean_setField: each write is recorded as a change.
     */
    public void _ebean_setFieldIntercept(int index, Object o) {
	switch (index) {
	    case 0:
		this._ebean_set_id(((Integer) o).intValue());
		break;
	    case 1:
		this._ebean_set_ip((String) o);
		break;
	    case 2:
		this._ebean_set_email((String) o);
		break;
	    case 3:
		this._ebean_set_created((java.sql.Timestamp) o);
		break;
	    default:
		throw new RuntimeException("Invalid index " + index);
	}
    }

    protected transient Object _ebean_identity;    
    /**
     * Caches the identity on first use: the id when it is non-zero, otherwise a fresh Object, so
     * an unsaved bean equals only itself. Once cached, it stays, so a bean hashed before save
     * keeps that identity after the id is assigned.
     */
    private Object _ebean_getIdentity() {
	synchronized(this) {
	    if (_ebean_identity != null) {
		return _ebean_identity;
	    } else {
		if (this._ebean_get_id() != 0) {
		    _ebean_identity = this._ebean_get_id();
		} else {
		    _ebean_identity = new Object();
		}
		return _ebean_identity;
	    }
	}
    }
    
    public boolean equals(Object obj) {
	if (obj == null) return false;
	// An exact class match is required, so a subclass instance never equals this one.
	if (!(this.getClass().equals(obj.getClass()))) return false;
	if (obj == this) return true;
        return _ebean_getIdentity().equals(((LoginAttempts) obj)._ebean_getIdentity()); 
    }
    
    public int hashCode() {
	return _ebean_getIdentity().hashCode();
    }
    
    /**
     * The entity has no embedded properties, so these hooks do nothing and report not dirty.
     */
    public void _ebean_setEmbeddedLoaded() {
    }
    
    public boolean _ebean_isEmbeddedNewOrDirty() {
	return false;
    }
    
    /**
     * Returns a fresh empty instance, which builds its own intercept.
     */
    public Object _ebean_newInstance() {
	return new LoginAttempts();
    }
}

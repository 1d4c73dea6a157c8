/*
 * Links one UserGroup to one User as an Ebean entity whose property reads and writes pass through
 * an EntityBeanIntercept. The public getters and setters delegate to intercepted accessors, and
 * each accessor reports its access to the intercept by a fixed index: 0 for group and 1 for user.
 * The index-based getField and setField methods reach the same two properties by position, either
 * directly or through the intercept. The constructor creates the intercept, and the accessors rely
 * on it being present.
 */
package models.acl;

import io.ebean.annotation.Sql;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import models.users.User;

@Entity
@Sql
public class UserGroupConnection implements EntityBean {

  /**
   * Property index 0, matching its position in _ebean_props and the case labels in the index
   * switches.
   */
  @OneToOne
  private UserGroup group;
  @OneToOne
  private User user;

  public UserGroup getGroup() {
    return _ebean_get_group();
  }

  public void setGroup(UserGroup group) {
    this._ebean_set_group(group);
  }

  public User getUser() {
    return _ebean_get_user();
  }

  public void setUser(User user) {
    this._ebean_set_user(user);
  }

  /**
   * Allows for dynamic property based access
   */
  public static String[] _ebean_props = {"group", "user"};
  /**
   * The array order is the index order passed to preGetter, preSetter and setLoadedProperty, so
   * "group" is at 0 and "user" is at 1.
   */
  public String[] _ebean_getPropertyNames() {
    return _ebean_props;
  }
  public String _ebean_getPropertyName(int pos) {
    // A pos outside 0..1 throws ArrayIndexOutOfBoundsException.
    return _ebean_props[pos];
  }

  /**
   * Construct with EntityBeanIntercept.
   */
  public UserGroupConnection() {
     // Every intercepted accessor calls the intercept without a null check, so it has to exist
     // before any getter or setter runs.
     this._ebean_intercept = new EntityBeanIntercept(this);
  }

  /**
   * The EntityBeanIntercept.
   */
  protected EntityBeanIntercept _ebean_intercept;
  /**
   * Get the EntityBeanIntercept.
   */
  public EntityBeanIntercept _ebean_getIntercept() {
    return _ebean_intercept;
  }
  public EntityBeanIntercept _ebean_intercept() {
    // Unlike _ebean_getIntercept, this creates the intercept when the field is null instead of
    // returning null.
    if (_ebean_intercept == null) { _ebean_intercept = new EntityBeanIntercept(this); }
    return _ebean_intercept;
  }

  protected UserGroup _ebean_get_group() {
    // Notifies the intercept of a read of property 0 before the field value is returned.
    _ebean_intercept.preGetter(0);
    return group;
  }
  protected void _ebean_set_group(UserGroup _newValue) {
    // The old value is read through the intercepted getter, so the intercept receives both the old
    // and the new value before the field changes.
    _ebean_intercept.preSetter(true, 0, _ebean_get_group(), _newValue);
    this.group = _newValue;
  }
  /**
   * Reads the field without going through the intercept.
   */
  protected UserGroup _ebean_getni_group() {
    return group;
  }
  protected void _ebean_setni_group(UserGroup _newValue) {
    // Writes the field directly and only marks property 0 as loaded, without passing old and new
    // values to preSetter.
    this.group = _newValue;
    _ebean_intercept.setLoadedProperty(0);
  }

  protected User _ebean_get_user() {
    _ebean_intercept.preGetter(1);
    return user;
  }
  protected void _ebean_set_user(User _newValue) {
    _ebean_intercept.preSetter(true, 1, _ebean_get_user(), _newValue);
    this.user = _newValue;
  }
  /**
   * Reads the field without going through the intercept.
   */
  protected User _ebean_getni_user() {
    return user;
  }
  protected void _ebean_setni_user(User _newValue) {
    this.user = _newValue;
    _ebean_intercept.setLoadedProperty(1);
  }

  /**
   * Get bean property value.
   */
  public Object _ebean_getField(int _ebean_fieldIndex) {
    switch (_ebean_fieldIndex) {
      case 0 : return group;
      case 1 : return user;
      // Any index other than 0 or 1 throws a RuntimeException that names the index.
      default: throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
    }
  }

  /**
   * Get intercept bean property value.
   */
  public Object _ebean_getFieldIntercept(int _ebean_fieldIndex) {
    switch (_ebean_fieldIndex) {
      // Unlike _ebean_getField, this goes through the intercepted getters and so triggers
      // preGetter.
      case 0 : return _ebean_get_group();
      case 1 : return _ebean_get_user();
      default: throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
    }
  }

  /**
   * No embedded properties to mark as loaded.
   */
  public void _ebean_setEmbeddedLoaded() {
  }

  /**
   * Returns true if this bean is new or dirty (has bean changes to persist).
   */
  public boolean _ebean_isEmbeddedNewOrDirty() {
    // With no embedded properties there is nothing to be new or dirty, so this is always false.
    return false;
  }

  /**
   * Set bean property value.
   */
  public void _ebean_setField(int _ebean_fieldIndex, Object _ebean_newFieldValue) {
    switch (_ebean_fieldIndex) {
      // The cast throws ClassCastException for a value of the wrong type, and the non-intercepting
      // setters only mark the property loaded.
      case 0 : _ebean_setni_group(( UserGroup) _ebean_newFieldValue); return;
      case 1 : _ebean_setni_user(( User) _ebean_newFieldValue); return;
      default: throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
    }
  }

  /**
   * Set intercept bean property value.
   */
  public void _ebean_setFieldIntercept(int _ebean_fieldIndex, Object _ebean_newFieldValue) {
    switch (_ebean_fieldIndex) {
      // The intercepted setters call preSetter with the old and new values, unlike
      // _ebean_setField.
      case 0 : _ebean_set_group(( UserGroup) _ebean_newFieldValue); return;
      case 1 : _ebean_set_user(( User) _ebean_newFieldValue); return;
      default: throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
    }
  }

  /**
   * Create a new instance of the bean.
   */
  public Object _ebean_newInstance() {
    // The new instance gets its own intercept from the constructor.
    return new UserGroupConnection();
  }

  /**
   * Marked transient, so Java serialization skips it.
   */
  protected transient Object _ebean_identity;
  }

/*
 * Models a lightweight user entry for ACL listings: an Ebean @Sql entity, filled from a raw SQL
 * query rather than a mapped table, holding id, display name, username and profile image id, and
 * exposed as an ACLEntity of type "user". Ebean builds cards through the no-arg constructor; code
 * builds them from a User, with a placeholder card when the user is null. getThumbUrl turns the
 * image id into a thumbnail link or falls back to the configured default image. Accessors go
 * through _ebean_ methods that notify the _ebean_intercept inherited from ACLEntity, using indexes
 * 0–3 from _ebean_props.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.app.system.FileServerHelper;

import io.ebean.annotation.Sql;
import io.ebean.bean.EntityBean;

import javax.persistence.Entity;

import models.acl.ACLEntity;

@Entity
@Sql
public class UserCard extends ACLEntity implements EntityBean {

    private int id;
    private String name;
    private String userName;
    private Long profileImgId;

    /**
     * Starts with no image id, so getThumbUrl returns the default image until one is set.
     */
    public UserCard(){
        setProfileImgId(null);
    }
    /**
     * A user without a profile picture gets image id 0L rather than null; getThumbUrl treats both
     * as no image. A null user yields id 0 and "Unavailable" for both names, so listings still
     * show a row.
     */
    public UserCard(User user){
        setProfileImgId(null);
        if (user != null) {
            this.setId(user.getId());
            this.setProfileImgId(user.getProfilepic() != null ? user.getProfilepic().getId() : 0L);
            this.setName(user.getDisplayName());
            this.setUserName(user.getUsername());
        }else {
            this.setId(0);
            this.setProfileImgId( null);
            this.setName("Unavailable");
            this.setUserName("Unavailable");
        }
    }
    /**
     * String form of the numeric id, for example 42 becomes "42".
     */
    public String id() {
        return String.valueOf(this.getId());
    }

    @Override
    @JsonProperty("type")
    public String getType() {
        return "user";
    }

    /**
     * Only a positive id produces a generated thumbnail link; null, 0 or a negative id return
     * AppConfig.defaultImage.
     */
    @Override
    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        if (getProfileImgId() != null && getProfileImgId() > 0)
            return  FileServerHelper.generateThumbnailLinkById(getProfileImgId());
        return AppConfig.defaultImage;
    }

    /**
     * User cards never count as system permission holders.
     */
    @Override
    public boolean isSystemPerm() {
        return false;
    }

    public int getId() {
        return _ebean_get_id();
    }

    public String getName() {
        return _ebean_get_name();
    }

    public String getUserName() {
        return _ebean_get_userName();
    }

    public Long getProfileImgId() {
        return _ebean_get_profileImgId();
    }

    public void setId(int id) {
        _ebean_set_id(id);
    }

    public void setName(String name) {
        _ebean_set_name(name);
    }

    public void setUserName(String userName) {
        _ebean_set_userName(userName);
    }

    public void setProfileImgId(Long profileImgId) {
        _ebean_set_profileImgId(profileImgId);
    }

//Entity GEN
public static String[] _ebean_props = new String[]{"id", "name", "userName", "profileImgId"};
public String[] _ebean_getPropertyNames() {
  return _ebean_props;
}
public String _ebean_getPropertyName(int pos) {
  return _ebean_props[pos];
}
protected int _ebean_get_id() { 
  _ebean_intercept.preGetter(0); 
  return id; 
}
/**
 * Unlike Role, the id setter passes true to preSetter along with the old value read through
 * _ebean_get_id.
 */
protected void _ebean_set_id(int _newVal) { 
  _ebean_intercept.preSetter(true, 0, _ebean_get_id(), _newVal); 
  id = _newVal; 
}
protected int _ebean_getni_id() { 
  return id; 
}
/**
 * Fills the field without change tracking and marks it loaded, which is the path _ebean_setField
 * takes when Ebean populates a card.
 */
protected void _ebean_setni_id(int _newVal) { 
  id = _newVal; 
  _ebean_intercept.setLoadedProperty(0); 
}
protected String _ebean_get_name() { 
  _ebean_intercept.preGetter(1); 
  return name; 
}
protected void _ebean_set_name(String _newVal) { 
  _ebean_intercept.preSetter(true, 1, _ebean_get_name(), _newVal); 
  name = _newVal; 
}
protected String _ebean_getni_name() { 
  return name; 
}
protected void _ebean_setni_name(String _newVal) { 
  name = _newVal; 
  _ebean_intercept.setLoadedProperty(1); 
}
protected String _ebean_get_userName() { 
  _ebean_intercept.preGetter(2); 
  return userName; 
}
protected void _ebean_set_userName(String _newVal) { 
  _ebean_intercept.preSetter(true, 2, _ebean_get_userName(), _newVal); 
  userName = _newVal; 
}
protected String _ebean_getni_userName() { 
  return userName; 
}
protected void _ebean_setni_userName(String _newVal) { 
  userName = _newVal; 
  _ebean_intercept.setLoadedProperty(2); 
}
protected Long _ebean_get_profileImgId() { 
  _ebean_intercept.preGetter(3); 
  return profileImgId; 
}
protected void _ebean_set_profileImgId(Long _newVal) { 
  _ebean_intercept.preSetter(true, 3, _ebean_get_profileImgId(), _newVal); 
  profileImgId = _newVal; 
}
protected Long _ebean_getni_profileImgId() { 
  return profileImgId; 
}
protected void _ebean_setni_profileImgId(Long _newVal) { 
  profileImgId = _newVal; 
  _ebean_intercept.setLoadedProperty(3); 
}
public Object _ebean_getField(int _ebean_fieldIndex) {
  switch (_ebean_fieldIndex) {
    case 0: return id;
    case 1: return name;
    case 2: return userName;
    case 3: return profileImgId;
  }
  throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
}
public Object _ebean_getFieldIntercept(int _ebean_fieldIndex) {
  switch (_ebean_fieldIndex) {
    case 0: return _ebean_get_id();
    case 1: return _ebean_get_name();
    case 2: return _ebean_get_userName();
    case 3: return _ebean_get_profileImgId();
  }
  throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
}
/**
 * Values are cast to boxed types, so a null id fails on unboxing, while a null profileImgId is
 * accepted.
 */
public void _ebean_setField(int _ebean_fieldIndex, Object _ebean_value) {
  switch (_ebean_fieldIndex) {
    case 0: _ebean_setni_id((Integer)_ebean_value); return;
    case 1: _ebean_setni_name((String)_ebean_value); return;
    case 2: _ebean_setni_userName((String)_ebean_value); return;
    case 3: _ebean_setni_profileImgId((Long)_ebean_value); return;
  }
  throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
}
public void _ebean_setFieldIntercept(int _ebean_fieldIndex, Object _ebean_value) {
  switch (_ebean_fieldIndex) {
    case 0: _ebean_set_id((Integer)_ebean_value); return;
    case 1: _ebean_set_name((String)_ebean_value); return;
    case 2: _ebean_set_userName((String)_ebean_value); return;
    case 3: _ebean_set_profileImgId((Long)_ebean_value); return;
  }
  throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
}
public void _ebean_setEmbeddedLoaded() {
}
public boolean _ebean_isEmbeddedNewOrDirty() {
  return false;
}
/**
 * Depends on the no-arg constructor, so instances Ebean creates also start with a null image id.
 */
public Object _ebean_newInstance() {
  return new UserCard();
}

}

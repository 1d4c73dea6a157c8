/*
 * Persists named roles in the roles table, each owning an ordered list of RolePerm rows keyed by
 * permission name, and offers static lookups that mostly skip soft-deleted rows. CreateEditRole is
 * the main write path: it builds or loads a role, walks every permission key from the Permissions
 * registry, merges flags from a JSON object through createSinglePerm and saves the role together
 * with its permissions. Deletion only sets the deleted flag. Getters and setters go through the
 * _ebean_ accessors, which report each read and write to the EntityBeanIntercept so Ebean can
 * lazy-load and track changed properties.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.Permissions;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.Cache;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;
import io.ebean.common.BeanList;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Version;

import play.Logger;

@Deprecated
@Entity
@Table(name = "roles")
@Cache(enableQueryCache = true)
public class Role extends Model implements EntityBean {

	private static final Logger.ALogger logger = Logger.of(Role.class);

	@Id
	@Column(name = "roleid")
	private int id;

	@Index
	@Column(name = "rolename", length = 128)
	private String name;

    @Column(name = "description", length = 512)
    private String description;

    @Column(name = "sysfield")
	private boolean system;
	
	@JsonIgnore
	@Column(name = "deleted")
	private boolean deleted;

	/**
	 * Because this timestamp is also the version column, Ebean uses it for optimistic locking, so
	 * an update carrying a stale value fails instead of overwriting a newer row.
	 */
	@Version
	@UpdatedTimestamp
	@JsonIgnore
	private Timestamp updated;

	@CreatedTimestamp
	@JsonIgnore
	private Timestamp created;

	/**
	 * Saving or deleting a role cascades to its RolePerm rows, which are loaded eagerly and sorted
	 * by perm. Read it through getPermissions rather than the public field so the intercept sees
	 * the access.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "role")
	@JsonIgnore
	@OrderBy("perm ASC")
	public List<RolePerm> permissions;

	/**
	 * Used by _ebean_newInstance and by Ebean when it builds roles from query rows.
	 */
	public Role() {
	}

	/**
	 * A new role starts non-system and not deleted, with an empty permission list so
	 * createSinglePerm can append to it straight away.
	 */
	public Role(String roleName) {
		_ebean_set_system(false);
		_ebean_set_deleted(false);
		this.setName(roleName);
		this.setPermissions(new ArrayList<>());
	}

	/**
	 * True when at least one non-deleted user has this roleid; deleted users do not count.
	 */
	public static boolean users_have_role(int roleid) {
		if (DB.find(User.class).where().eq("deleted", false).eq("roleid", roleid).findCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a role when isCreation is true, otherwise loads it by id and renames it, then stores
	 * one permission row per registry key and saves. For an edit, roleid must exist or an
	 * Exception is thrown before anything is changed.
	 */
	public static Role CreateEditRole(int roleid, String roleName, String description, JsonNode perms, boolean isCreation)
			throws Exception {
		Role roleObj;
		if (isCreation) {
			roleObj = new Role(roleName);
		} else {
            roleObj = getrolebyid(roleid);
            if (roleObj == null){
                throw new Exception("Role with the name '" + roleName + "' doesn't exists!");
            }
            roleObj.setName(roleName);
        }
		roleObj.setDescription(description);
		
		// The registry, not the JSON, decides which permissions exist: keys in perms that are not
		// in the registry are ignored, and registry keys absent from perms get all five flags
		// false.
		Iterator<Map.Entry<String, String>> it = Permissions.getInstance().getPerms().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			boolean canView = false;
			boolean canInsert = false;
			boolean canUpdate = false;
			boolean canDelete = false;
			boolean canExecute = false;
			JsonNode modulePerm;
			// A null perms object leaves every flag false, so each registry key is written as
			// fully denied. Example: perms {"users":{"canView":true}} gives users view only and
			// every other key nothing.
			if (perms != null) {
				if (perms.hasNonNull(pairs.getKey())) {
					modulePerm = perms.get(pairs.getKey());
					if (modulePerm.hasNonNull("canView"))
						canView = modulePerm.get("canView").asBoolean();
					if (modulePerm.hasNonNull("canInsert"))
						canInsert = modulePerm.get("canInsert").asBoolean();
					if (modulePerm.hasNonNull("canUpdate"))
						canUpdate = modulePerm.get("canUpdate").asBoolean();
					if (modulePerm.hasNonNull("canDelete"))
						canDelete = modulePerm.get("canDelete").asBoolean();
					if (modulePerm.hasNonNull("canExecute"))
						canExecute = modulePerm.get("canExecute").asBoolean();
				}
			}

			// Updates the existing row for this key or appends a new one, so editing a role never
			// duplicates a permission.
			roleObj.createSinglePerm(pairs.getKey(), canView, canInsert, canUpdate, canDelete, canExecute);
		}
		// Marks the role itself as changed so the save writes it even when only permission flags
		// differ; the cascade then saves the children.
		roleObj.markAsDirty();
		roleObj.save();
		return roleObj;
	}

	/**
	 * Looks the key up with getPermByKey; an existing row has all five flags overwritten,
	 * otherwise a new RolePerm is appended and is persisted with the role through the cascade on
	 * permissions.
	 */
	public void createSinglePerm(String perm, boolean canView, boolean canInsert, boolean canUpdate, boolean canDelete,
			boolean canExecute) {
		RolePerm permObj = this.getPermByKey( perm);
		if (permObj != null) {
			permObj.setCanView(canView);
			permObj.setCanInsert(canInsert);
			permObj.setCanUpdate(canUpdate);
			permObj.setCanDelete(canDelete);
			permObj.setCanExecute(canExecute);
		} else {
			permObj = new RolePerm( perm, canView, canInsert, canUpdate, canDelete, canExecute);
			_ebean_get_permissions().add(permObj);
		}
	}

	/**
	 * Returns the single non-deleted role with this name, or null if none matches.
	 */
	public static Role findByRoleName(String roleName) {
		Role roleEntry = DB.find(Role.class).where().eq("deleted", false)
				.eq("roleName", roleName).findOne();

		return roleEntry;

	}

	/**
	 * The count runs first so an unknown id yields null instead of a query result. It does not
	 * filter on deleted, so soft-deleted roles are returned too, which is what deleteRole and
	 * CreateEditRole rely on for lookup.
	 */
	public static Role getrolebyid(int roleid) {

		ExpressionList<Role> query = DB.find(Role.class).where().eq("roleid", roleid);

		if (query.findCount() > 0) {

			return query.findOne();

		} else {

			return null;
		}

	}

	public static List<Role> getRoles() {
		return DB.find(Role.class).where().eq("deleted", false).findList();
	}

	/**
	 * Only non-deleted roles are checked, so the name of a soft-deleted role counts as available
	 * again.
	 */
	public static boolean is_name_available(String roleName) {
		ExpressionList<Role> query = DB.find(Role.class).where().eq("deleted", false).eq("roleName", roleName);
		if (query.findCount() > 0) {
			return false;
		} else {
			return true;
		}
	}

	public List<RolePerm> getPermissions() {
		return _ebean_get_permissions();
	}

	public void setPermissions(List<RolePerm> permissions) {
		_ebean_set_permissions(permissions);
	}

	/**
	 * Linear scan that returns the first permission whose perm equals the key, or null when none
	 * matches.
	 */
	public RolePerm getPermByKey(String perm) {
		for (int i = 0; i < this.getPermissions().size(); i++) {
			if (this.getPermissions().get(i).getPerm().equals(perm)) {
				return this.getPermissions().get(i);
			}
		}
		return null;
	}

	public int getId() {
		return _ebean_get_id();
	}

	public void setId(int id) {
		_ebean_set_id(id);
	}

	public String getName() {
		return _ebean_get_name();
	}

	public void setName(String name) {
		_ebean_set_name(name);
	}

	public boolean isDeleted() {
		return _ebean_get_deleted();
	}

	public void setDeleted(boolean deleted) {
		_ebean_set_deleted(deleted);
	}

    public String getDescription() {
        return _ebean_get_description();
    }
	
	public void setDescription(String description) {
        _ebean_set_description(description);
    }
    
    public void setUpdated(Timestamp updated) {
		_ebean_set_updated(updated);
	}

	public Timestamp getUpdated() {
		return _ebean_get_updated();
	}

	public Timestamp getCreated() {
		return _ebean_get_created();
	}

	/**
	 * Serialised as "perms": a map from permission key to its RolePerm. If two rows share a key,
	 * the later one in list order wins.
	 */
	@JsonProperty("perms")
	public Map<String, RolePerm> getKeyValues() {
		Map<String, RolePerm> perms = new HashMap<>();
		for (int i = 0; i < this.getPermissions().size(); i++) {
			perms.put(this.getPermissions().get(i).getPerm(), this.getPermissions().get(i));
		}
		return perms;
	}

	/**
	 * Includes deleted roles as well, mapping each roleid to its name.
	 */
	public static Map<Integer, String> listRolesNames() {
		Map<Integer, String> roles = new HashMap<>();
		List<Role> allRolesQuery = DB.find(Role.class).findList();
		for (int i = 0; i < allRolesQuery.size(); i++) {
			roles.put(allRolesQuery.get(i).getId(), allRolesQuery.get(i).getName());
		}
		return roles;
	}

	/**
	 * Soft delete: the row stays in the table with deleted set, so the lookups that filter on
	 * deleted no longer return it.
	 */
	public static void deleteRole(int roleid) {
		Role role = getrolebyid(roleid);
		// The assert is only checked when assertions are enabled. Otherwise an unknown roleid
		// is reported by the check below.
		assert role != null;
		if (role == null) {
			throw new IllegalArgumentException("Role with the id '" + roleid + "' doesn't exists!");
		}
		role.setDeleted(true);
		role.save();
	}

	/**
	 * Pages are 1-based: page 1 with limit 20 starts at row 0, page 3 starts at row 40.
	 */
	public static PagedList<Role> getPage(int page, int pagelimit) {
		PagedList<Role> query = DB.find(Role.class).where().eq("deleted", 0).setFirstRow((page - 1) * pagelimit)
				.setMaxRows(pagelimit).findPagedList();
		return query;
	}

	/**
	 * Counts non-deleted roles only, matching getRoles.
	 */
	public static int getTotalRoles() {
		ExpressionList<Role> query = DB.find(Role.class).where().eq("deleted", false);
		return query.findCount();
	}

	public boolean isSystem() {
		return _ebean_get_system();
	}

	public void setSystem(boolean system) {
		_ebean_set_system(system);
	}

	
//Entity GEN
	public static String[] _ebean_props = new String[]{"id", "name", "description", "system", "deleted", "updated", "created", "permissions"};
	protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
	protected transient Object _ebean_identity;
	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}
	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}
	public EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}
	/**
	 * Recreates the intercept if the field is null before returning it, unlike
	 * _ebean_getIntercept.
	 */
	public EntityBeanIntercept _ebean_intercept() {
		if (_ebean_intercept == null) { 
			_ebean_intercept = new EntityBeanIntercept(this); 
		}
		return _ebean_intercept;
	}
	/**
	 * Reading the id goes through preGetId rather than preGetter.
	 */
	protected int _ebean_get_id() { 
		_ebean_intercept.preGetId(); 
		return id; 
	}
	protected void _ebean_set_id(int _newVal) { 
		_ebean_intercept.preSetter(false, 0, id, _newVal); 
		id = _newVal; 
	}
	protected int _ebean_getni_id() { 
		return id; 
	}
	/**
	 * The ni accessors skip change tracking; this setter only records the property as loaded,
	 * which is how _ebean_setField fills a bean from stored values.
	 */
	protected void _ebean_setni_id(int _newVal) { 
		id = _newVal; 
		_ebean_intercept.setLoadedProperty(0); 
	}
	protected String _ebean_get_name() { 
		_ebean_intercept.preGetter(1); 
		return name; 
	}
	/**
	 * The old value is passed to preSetter so the intercept can tell whether the property really
	 * changed.
	 */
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
	protected String _ebean_get_description() { 
		_ebean_intercept.preGetter(2); 
		return description; 
	}
	protected void _ebean_set_description(String _newVal) { 
		_ebean_intercept.preSetter(true, 2, _ebean_get_description(), _newVal); 
		description = _newVal; 
	}
	protected String _ebean_getni_description() { 
		return description; 
	}
	protected void _ebean_setni_description(String _newVal) { 
		description = _newVal; 
		_ebean_intercept.setLoadedProperty(2); 
	}
	protected boolean _ebean_get_system() { 
		_ebean_intercept.preGetter(3); 
		return system; 
	}
	protected void _ebean_set_system(boolean _newVal) { 
		_ebean_intercept.preSetter(true, 3, _ebean_get_system(), _newVal); 
		system = _newVal; 
	}
	protected boolean _ebean_getni_system() { 
		return system; 
	}
	protected void _ebean_setni_system(boolean _newVal) { 
		system = _newVal; 
		_ebean_intercept.setLoadedProperty(3); 
	}
	protected boolean _ebean_get_deleted() { 
		_ebean_intercept.preGetter(4); 
		return deleted; 
	}
	protected void _ebean_set_deleted(boolean _newVal) { 
		_ebean_intercept.preSetter(true, 4, _ebean_get_deleted(), _newVal); 
		deleted = _newVal; 
	}
	protected boolean _ebean_getni_deleted() { 
		return deleted; 
	}
	protected void _ebean_setni_deleted(boolean _newVal) { 
		deleted = _newVal; 
		_ebean_intercept.setLoadedProperty(4); 
	}
	protected java.sql.Timestamp _ebean_get_updated() { 
		_ebean_intercept.preGetter(5); 
		return updated; 
	}
	protected void _ebean_set_updated(java.sql.Timestamp _newVal) { 
		_ebean_intercept.preSetter(true, 5, _ebean_get_updated(), _newVal); 
		updated = _newVal; 
	}
	protected java.sql.Timestamp _ebean_getni_updated() { 
		return updated; 
	}
	protected void _ebean_setni_updated(java.sql.Timestamp _newVal) { 
		updated = _newVal; 
		_ebean_intercept.setLoadedProperty(5); 
	}
	protected java.sql.Timestamp _ebean_get_created() { 
		_ebean_intercept.preGetter(6); 
		return created; 
	}
	protected void _ebean_set_created(java.sql.Timestamp _newVal) { 
		_ebean_intercept.preSetter(true, 6, _ebean_get_created(), _newVal); 
		created = _newVal; 
	}
	protected java.sql.Timestamp _ebean_getni_created() { 
		return created; 
	}
	protected void _ebean_setni_created(java.sql.Timestamp _newVal) { 
		created = _newVal; 
		_ebean_intercept.setLoadedProperty(6); 
	}
	/**
	 * A missing list is replaced by an empty BeanList and registered with initialisedMany, so
	 * callers such as createSinglePerm can always add to it.
	 */
	protected java.util.List _ebean_get_permissions() { 
		_ebean_intercept.preGetter(7); 
		if (permissions == null){ 
			permissions = new BeanList(); 
			_ebean_intercept.initialisedMany(7); 
		} 
		return permissions; 
	}
	protected void _ebean_set_permissions(java.util.List _newVal) { 
		_ebean_intercept.preSetterMany(false, 7, permissions, _newVal); 
		permissions = _newVal; 
	}
	protected java.util.List _ebean_getni_permissions() { 
		return permissions; 
	}
	protected void _ebean_setni_permissions(java.util.List _newVal) { 
		permissions = _newVal; 
		_ebean_intercept.setLoadedProperty(7); 
	}
	/**
	 * Raw field access by property index, bypassing the intercept; an index outside 0–7 throws.
	 */
	public Object _ebean_getField(int _ebean_fieldIndex) {
		switch (_ebean_fieldIndex) {
			case 0: return id;
			case 1: return name;
			case 2: return description;
			case 3: return system;
			case 4: return deleted;
			case 5: return updated;
			case 6: return created;
			case 7: return permissions;
		}
		throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
	}
	public Object _ebean_getFieldIntercept(int _ebean_fieldIndex) {
		switch (_ebean_fieldIndex) {
			case 0: return _ebean_get_id();
			case 1: return _ebean_get_name();
			case 2: return _ebean_get_description();
			case 3: return _ebean_get_system();
			case 4: return _ebean_get_deleted();
			case 5: return _ebean_get_updated();
			case 6: return _ebean_get_created();
			case 7: return _ebean_get_permissions();
		}
		throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
	}
	/**
	 * Values are cast to the boxed types, so a null for id, system or deleted fails on unboxing.
	 */
	public void _ebean_setField(int _ebean_fieldIndex, Object _ebean_value) {
		switch (_ebean_fieldIndex) {
			case 0: _ebean_setni_id((Integer)_ebean_value); return;
			case 1: _ebean_setni_name((String)_ebean_value); return;
			case 2: _ebean_setni_description((String)_ebean_value); return;
			case 3: _ebean_setni_system((Boolean)_ebean_value); return;
			case 4: _ebean_setni_deleted((Boolean)_ebean_value); return;
			case 5: _ebean_setni_updated((java.sql.Timestamp)_ebean_value); return;
			case 6: _ebean_setni_created((java.sql.Timestamp)_ebean_value); return;
			case 7: _ebean_setni_permissions((java.util.List)_ebean_value); return;
		}
		throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
	}
	/**
	 * Same dispatch as _ebean_setField but through the tracked setters, so each change is recorded
	 * as dirty.
	 */
	public void _ebean_setFieldIntercept(int _ebean_fieldIndex, Object _ebean_value) {
		switch (_ebean_fieldIndex) {
			case 0: _ebean_set_id((Integer)_ebean_value); return;
			case 1: _ebean_set_name((String)_ebean_value); return;
			case 2: _ebean_set_description((String)_ebean_value); return;
			case 3: _ebean_set_system((Boolean)_ebean_value); return;
			case 4: _ebean_set_deleted((Boolean)_ebean_value); return;
			case 5: _ebean_set_updated((java.sql.Timestamp)_ebean_value); return;
			case 6: _ebean_set_created((java.sql.Timestamp)_ebean_value); return;
			case 7: _ebean_set_permissions((java.util.List)_ebean_value); return;
		}
		throw new RuntimeException("Invalid index " + _ebean_fieldIndex);
	}
	/**
	 * A saved role's identity is its id. An unsaved role (id 0) gets a private Object, so two
	 * unsaved roles never compare equal. The value is cached, so hashCode stays stable even after
	 * the role is saved and gets an id.
	 */
	private Object _ebean_getIdentity() {
		synchronized(this) { 
			if (_ebean_identity != null) return _ebean_identity;
			if (_ebean_get_id() != 0) {
				_ebean_identity = _ebean_get_id();
				return _ebean_identity;
			}
			_ebean_identity = new Object();
			return _ebean_identity;
		}
	}
	/**
	 * Two roles are equal only if they have the same class and the same identity from
	 * _ebean_getIdentity.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!this.getClass().equals(obj.getClass())) return false;
		if (obj == this) return true;
		return _ebean_getIdentity().equals(((Role)obj)._ebean_getIdentity());
	}
	public int hashCode() {
		return _ebean_getIdentity().hashCode();
	}
	public void _ebean_setEmbeddedLoaded() {
	}
	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
	public Object _ebean_newInstance() {
	return new Role();
	}
	
}

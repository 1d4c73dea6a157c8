/*
 * Stores the levels of an approval map as rows of approval_maplevels, each with a name, a
 * description, manager and backup users, two flags and a deleted marker, and each tied to its map
 * through mapid. The static helpers look levels up by map and name, page and search them, and
 * count them, and most of them filter on deleted=false. CreateEdit creates or edits a level found
 * by map and name from a JSON body, then saves it. Every public getter and setter goes through an
 * _ebean_ accessor that calls the EntityBeanIntercept, so Ebean can lazy-load fields and track
 * changes. Those accessors depend on each field's position in _ebean_props matching the index
 * numbers used in the accessors and switch tables.
 */
package models.approval;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.users.User;

import play.Logger;

@SuppressWarnings({"unchecked", "deprecation"})

@Entity
@Table(name = "approval_maplevels")

public class ApprovalMapLevel  extends Model implements EntityBean {
	
	public static final int MAX_LEVELS_NUM = 7;
	
	@Id
	@Column(name = "lvlid")
	private int lvlid;
	
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "mapid", referencedColumnName = "mapid")
	private ApprovalMap appmap;
	
	@Index
	@Column(name = "name")
	private String name;
	
	@Column(name = "description")
	private String description;
	
	@ManyToOne(optional = true)
	@JoinColumn(name = "manager", referencedColumnName = "userid")
	private User manager;

	@ManyToOne(optional = true)
	@JoinColumn(name = "backupid", referencedColumnName = "userid")
	private User backup;
	
	@Index
	@Column(name = "activebackup")
	private boolean activebackup;
	
	@Column(name = "usebmsign")
	private boolean usebmsign;
	
	@Version
	@UpdatedTimestamp
	private Timestamp updated;	 
	
	@CreatedTimestamp
	private Timestamp created;
	
	@JsonIgnore
	@Column(name = "deleted")
	private boolean deleted;
	
	// Sets deleted through the intercepting setter rather than the field, so the bean records the
	// property as set and it is written on insert.
	public ApprovalMapLevel() {
		_ebean_set_deleted(false);
	}
	
	// Same as the no-arg constructor, but also sets the level name through the tracked setter.
	public ApprovalMapLevel(String name) {
		_ebean_set_deleted(false);
		this.setName(name);
	}
	
	// Takes mapid as a String, while getbyidAndLvlName takes an int; otherwise it applies the same
	// three filters. findOne expects at most one match and returns null when there is none.
	public static ApprovalMapLevel findByMapAndLevel(String lvl, String mapid) {
		return DB.find(ApprovalMapLevel.class)
				.where()
				.eq("name", lvl)
				.eq("mapid",mapid)
				.eq("deleted", false)
				.findOne();
	}
	
	// Returns the opposite of "exists": true means no live level with this name is in the map yet,
	// so the name can be used. Deleted rows are not counted.
	public static boolean is_level_available(String lvl, String mapid) {
		if (DB.find(ApprovalMapLevel.class).where()
			.eq("name", lvl)
			.eq("mapid",mapid)
			.eq("deleted", false)
			.findCount()
			>0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	// Looks up by primary key only and does not check the deleted flag, so it can return a level
	// that is marked deleted. It returns null when no row has that id.
	public static ApprovalMapLevel getbyid(long id) {
		return DB.find(ApprovalMapLevel.class,id);
	}
	
	// Used by CreateEdit and deleteLevel(int, String) to find the live level with a given name in
	// a given map.
	public static ApprovalMapLevel getbyidAndLvlName(int mapid, String lvlName) {
		return DB.find(ApprovalMapLevel.class)
				.where()
				.eq("deleted", false)
				.eq("mapid", mapid)
				.eq("name", lvlName)
				.findOne();
	}
	
	// Acts as an upsert keyed by map id and level name. The isCreation argument is overwritten by
	// the lookup result, so only whether a live level already exists decides between create and
	// edit. mapid is unboxed when passed to the lookup, so it must be non-null.
	public static ApprovalMapLevel CreateEdit(Integer mapid,String lvl, JsonNode data, boolean isCreation) throws Exception {
		ApprovalMapLevel mapLvlObj = getbyidAndLvlName(mapid, lvl);
		
		// No live level matches, so a fresh bean is built and save() below will insert it.
		if(mapLvlObj == null) {
			Logger.info("ApprovalMapLevel - Creating a new map with name: "+lvl);
			mapLvlObj = new ApprovalMapLevel(lvl);
			isCreation = true;
		}
		else {
			Logger.info("ApprovalMapLevel - Editting map book with name: "+lvl);
			isCreation = false;
		}
		
		// Each JSON key is applied only when present and non-null. Keys that are absent leave the
		// current values on an edit, and leave the defaults (false or null) on a create.
		if(data != null) {
			// The manager is taken from data.manager.id as an int. Whatever User.getuserbyid
			// returns for that id is stored as is.
			if(data.hasNonNull("manager") 
				&& data.get("manager").hasNonNull("id")){
					mapLvlObj.setManager(
						User.getuserbyid(
							data.get("manager").get("id").asInt()
						)
					);
				}
			// The backup user is resolved the same way, from data.backup.id.
			if(data.hasNonNull("backup") 
					&& data.get("backup").hasNonNull("id")){
						mapLvlObj.setBackup(
							User.getuserbyid(
								data.get("backup").get("id").asInt()
							)
						);
					}
				
			if(data.hasNonNull("activebackup")) {
				mapLvlObj.setActivebackup(data.get("activebackup").asBoolean());
			}
			
			if(data.hasNonNull("usebmsign")) {
				mapLvlObj.setUsebmsign(data.get("usebmsign").asBoolean());
			}
			
			if(data.hasNonNull("description")) {
				mapLvlObj.setDescription(data.get("description").asText());
			}
		}
		
		// The name and parent map are set on every call, whether creating or editing, before
		// save(). save() inserts a new bean or updates a loaded one.
		mapLvlObj.setName(lvl);
		mapLvlObj.setAppmap(ApprovalMap.getbyid(mapid));
		mapLvlObj.save();
		
		if(isCreation)
			Logger.info("ApprovalMapLevel - new map with name: "+lvl+", created successfully.");
		else
			Logger.info("ApprovalMapLevel - map with name: "+lvl+", editted successfully.");
		
		return mapLvlObj;
	}
	
	// Looks the level up by primary key through getbyid and calls the model's delete() on the
	// result.
	public static void deleteLevel(int lvlid) throws Exception {
		ApprovalMapLevel lvlObj = getbyid(lvlid);
		lvlObj.delete();
		Logger.info("ApprovalMapLevel - Finished Deleting Map Level: "+lvlid+".");
	}
	
	// Tolerates a missing level: when no live level has this name in the map, it only logs and
	// returns.
	public static void deleteLevel(int mapid, String lvlName){
		ApprovalMapLevel lvlObj = getbyidAndLvlName(mapid, lvlName);
		if(lvlObj != null) {
			lvlObj.delete();
			Logger.info("ApprovalMapLevel - Finished Deleting Map Level: "+lvlName+".");
		}
		else {
			Logger.info("ApprovalMapLevel - Did not find Map Level: "+lvlName+". Failed to delete.");
		}
	}
	
	// search must be non-null because isEmpty() is called on it. page is 1-based: page 3 with
	// pagelimit 20 gives first row (3-1)*20 = 40 and at most 20 rows.
	public static PagedList<ApprovalMapLevel> getPage(String search,int page, int pagelimit, String sortBy, String order) {
		PagedList<ApprovalMapLevel> query;
		
		// Builds the order expression once, so both branches sort the same way.
		String orderBy = orderClause(sortBy, order);
		
		if(search.isEmpty()) {
			query = DB.find(ApprovalMapLevel.class)
					.where()
					.eq("deleted",false)
					.order(orderBy)
					.setFirstRow((page-1)*pagelimit)
					.setMaxRows(pagelimit)
					.findPagedList();
		}
		else {
			// A non-empty search narrows the rows to names that contain the search text, using
			// Ebean's contains expression. Otherwise this branch matches the one above.
			query = DB.find(ApprovalMapLevel.class)
				.where()
				.eq("deleted",false)
				.contains("name",search)
				.order(orderBy)
				.setFirstRow((page-1)*pagelimit)
				.setMaxRows(pagelimit)
				.findPagedList();
		}
		
		return query;
	}
	
	private static String orderClause(String sortBy, String order) {
		String column = "lvlid";
		// Only a name from _ebean_props reaches the order clause, and "id" maps to lvlid. Any
		// other sortBy, including null, falls back to lvlid, so caller text never goes into the
		// order expression.
		if ("id".equals(sortBy) || Arrays.asList(_ebean_props).contains(sortBy)) {
			column = "id".equals(sortBy) ? "lvlid" : sortBy;
		}
		// Trims the order and compares it ignoring case, so " DESC " gives desc, and null or any
		// other value gives asc. For example, sortBy "name" with order "Desc" returns "name desc",
		// and sortBy "id" with order null returns "lvlid asc".
		String direction = "desc".equalsIgnoreCase(order == null ? null : order.trim()) ? "desc" : "asc";
		return column + " " + direction;
	}
	
	// Returns the live levels of one map sorted by name. getLevels below runs the same filter but
	// with no ORDER BY.
	public static List<ApprovalMapLevel> getMapLevels(int mapid) {
		return DB.find(ApprovalMapLevel.class)
				.where()
				.eq("deleted",false)
				.eq("mapid",mapid)
				.order("name asc")
				.findList();
	}
	
	// Same filter as is_level_available but with the opposite meaning: true when a live level with
	// this name exists in the map.
	public static boolean levelExists(int mapid, String lvlStr) {
		ApprovalMapLevel lvlObj = DB.find(ApprovalMapLevel.class)
				.where()
				.eq("name", lvlStr)
				.eq("mapid", mapid)
				.eq("deleted", false)
				.findOne();
		if(lvlObj == null)
			return false;
		else
			return true;
	}
	
	// Counts all live levels across every map, not just one map.
	public static int getTotalBooks() {
		return DB.find(ApprovalMapLevel.class)
				.where()
				.eq("deleted",false)
				.findCount();
	}
	
	// Returns at most the first 150 live levels whose names match searchStr, in ascending lvlid
	// order. "lvlid" passes orderClause because it is in _ebean_props. The items are copied into a
	// new ArrayList.
	public static List<ApprovalMapLevel> getMapsList(String searchStr){

		List<ApprovalMapLevel> returnList= new ArrayList<>();
		
		PagedList<ApprovalMapLevel> lvls = getPage(searchStr, 1, 150, "lvlid", "asc");
		
		List<ApprovalMapLevel> listall = lvls.getList();
		
		for(int i = 0;i < listall.size();i++) {
			returnList.add(listall.get(i));
		}
		
		return returnList;
		
	}
	// Has no sort order, so the row order is whatever the database returns.
	public static List<ApprovalMapLevel> getLevels(int mapid) {
		return DB.find(ApprovalMapLevel.class)
				.where()
				.eq("deleted",false)
				.eq("mapid",mapid)
				.findList();
	}
	
	// Exposes the lvlid column under the name id. orderClause also maps "id" to lvlid.
	public int getId() {
		return _ebean_get_lvlid();
	}

	public void setId(int id) {
		_ebean_set_lvlid(id);
	}

	public String getName() {
		return _ebean_get_name();
	}

	public void setName(String level) {
		_ebean_set_name(level);
	}

	public User getManager() {
		return _ebean_get_manager();
	}

	public void setManager(User manager) {
		_ebean_set_manager(manager);
	}

	public User getBackup() {
		return _ebean_get_backup();
	}

	public void setBackup(User backup) {
		_ebean_set_backup(backup);
	}

	public boolean isActivebackup() {
		return _ebean_get_activebackup();
	}

	public void setActivebackup(boolean activebackup) {
		_ebean_set_activebackup(activebackup);
	}

	public boolean isUsebmsign() {
		return _ebean_get_usebmsign();
	}

	public void setUsebmsign(boolean usebmsign) {
		_ebean_set_usebmsign(usebmsign);
	}

	public Timestamp getUpdated() {
		return _ebean_get_updated();
	}

	public void setUpdated(Timestamp updated) {
		_ebean_set_updated(updated);
	}

	public Timestamp getCreated() {
		return _ebean_get_created();
	}

	public void setCreated(Timestamp created) {
		_ebean_set_created(created);
	}

	public boolean isDeleted() {
		return _ebean_get_deleted();
	}

	public void setDeleted(boolean deleted) {
		_ebean_set_deleted(deleted);
	}

	public ApprovalMap getAppmap() {
		return _ebean_get_appmap();
	}

	public void setAppmap(ApprovalMap appmap) {
		_ebean_set_appmap(appmap);
	}

	public String getDescription() {
		return _ebean_get_description();
	}

	public void setDescription(String description) {
		_ebean_set_description(description);
	}

	//*******************DO NOT CHANGE ANYTHING BELOW THIS LINE***********************//
	public static String[] _ebean_props = new String[]{ "lvlid", "appmap", "name", "description", "manager", "backup", "activebackup", "usebmsign", "updated", "created", "deleted" };
    // Holds this bean's load and dirty state. The _ebean_ accessors below report to it before each
    // read or write.
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
    protected transient Object _ebean_identity;
    
    @Override
    public String[] _ebean_getPropertyNames() { return _ebean_props; }
    @Override
    public String _ebean_getPropertyName(int pos) { return _ebean_props[pos]; }
    @Override
    public EntityBeanIntercept _ebean_getIntercept() { return _ebean_intercept; }
    // Unlike _ebean_getIntercept, this recreates the intercept when the field is null, so callers
    // always get a usable instance.
    @Override
    public EntityBeanIntercept _ebean_intercept() {
        if (_ebean_intercept == null) _ebean_intercept = new EntityBeanIntercept(this);
        return _ebean_intercept;
    }
    // Each property index used here must equal the field's position in _ebean_props: lvlid 0,
    // appmap 1 and so on up to deleted 10. Reordering either side would make the intercept track
    // the wrong property.
    protected int _ebean_get_lvlid() { _ebean_intercept.preGetId(); return lvlid; }
    // The setter passes the current value and the new one to preSetter, so the intercept can
    // record the change.
    protected void _ebean_set_lvlid(int newValue) { _ebean_intercept.preSetter(false, 0, this.lvlid, newValue); this.lvlid = newValue; }
    
    // The getni and setni variants skip the read and dirty hooks. setni only marks the property as
    // loaded, which fits filling a bean from a query result.
    protected int _ebean_getni_lvlid() { return lvlid; }
    
    protected void _ebean_setni_lvlid(int _newValue) { lvlid = _newValue; _ebean_intercept.setLoadedProperty(0); }
   
    protected ApprovalMap _ebean_get_appmap() { _ebean_intercept.preGetter(1); return appmap; }
    // Reads the old value through the intercepting getter, so an unloaded appmap is loaded before
    // the change is recorded. The other tracked setters below do the same for their own field.
    protected void _ebean_set_appmap(ApprovalMap newValue) { _ebean_intercept.preSetter(true, 1, _ebean_get_appmap(), newValue); this.appmap = newValue; }
    
    protected ApprovalMap _ebean_getni_appmap() { return appmap; }
    
    protected void _ebean_setni_appmap(ApprovalMap _newValue) { appmap = _newValue; _ebean_intercept.setLoadedProperty(1); }
    
    protected String _ebean_get_name() { _ebean_intercept.preGetter(2); return name; }
    protected void _ebean_set_name(String newValue) { _ebean_intercept.preSetter(true, 2, _ebean_get_name(), newValue); this.name = newValue; }
    
    protected String _ebean_getni_name() { return name; }
    
    protected void _ebean_setni_name(String _newValue) { name = _newValue; _ebean_intercept.setLoadedProperty(2); }
    
    protected String _ebean_get_description() { _ebean_intercept.preGetter(3); return description; }
    protected void _ebean_set_description(String newValue) { _ebean_intercept.preSetter(true, 3, _ebean_get_description(), newValue); this.description = newValue; }
    
    protected String _ebean_getni_description() { return description; }
    
    protected void _ebean_setni_description(String _newValue) { description = _newValue; _ebean_intercept.setLoadedProperty(3); }
      
    protected User _ebean_get_manager() { _ebean_intercept.preGetter(4); return manager; }
    protected void _ebean_set_manager(User newValue) { _ebean_intercept.preSetter(true, 4, _ebean_get_manager(), newValue); this.manager = newValue; }
    
    protected User _ebean_getni_manager() { return manager; }
    
    protected void _ebean_setni_manager(User _newValue) { manager = _newValue; _ebean_intercept.setLoadedProperty(4); }

    protected User _ebean_get_backup() { _ebean_intercept.preGetter(5); return backup; }
    protected void _ebean_set_backup(User newValue) { _ebean_intercept.preSetter(true, 5, _ebean_get_backup(), newValue); this.backup = newValue; }
    
    protected User _ebean_getni_backup() { return backup; }
    
    protected void _ebean_setni_backup(User _newValue) { backup = _newValue; _ebean_intercept.setLoadedProperty(5); }
    
    protected boolean _ebean_get_activebackup() { _ebean_intercept.preGetter(6); return activebackup; }
    protected void _ebean_set_activebackup(boolean newValue) { _ebean_intercept.preSetter(true, 6, _ebean_get_activebackup(), newValue); this.activebackup = newValue; }
    
    protected boolean _ebean_getni_activebackup() { return activebackup; }
    
    protected void _ebean_setni_activebackup(boolean _newValue) { activebackup = _newValue; _ebean_intercept.setLoadedProperty(6); }
    
    protected boolean _ebean_get_usebmsign() { _ebean_intercept.preGetter(7); return usebmsign; }
    protected void _ebean_set_usebmsign(boolean newValue) { _ebean_intercept.preSetter(true, 7, _ebean_get_usebmsign(), newValue); this.usebmsign = newValue; }
    
    protected boolean _ebean_getni_usebmsign() { return usebmsign; }
    
    protected void _ebean_setni_usebmsign(boolean _newValue) { usebmsign = _newValue; _ebean_intercept.setLoadedProperty(7); }
    
    protected java.sql.Timestamp _ebean_get_updated() { _ebean_intercept.preGetter(8); return updated; }
    protected void _ebean_set_updated(java.sql.Timestamp newValue) { _ebean_intercept.preSetter(true, 8, _ebean_get_updated(), newValue); this.updated = newValue; }
    
    protected java.sql.Timestamp _ebean_getni_updated() { return updated; }
    
    protected void _ebean_setni_updated(java.sql.Timestamp _newValue) { updated = _newValue; _ebean_intercept.setLoadedProperty(8); }

    protected java.sql.Timestamp _ebean_get_created() { _ebean_intercept.preGetter(9); return created; }
    protected void _ebean_set_created(java.sql.Timestamp newValue) { _ebean_intercept.preSetter(true, 9, _ebean_get_created(), newValue); this.created = newValue; }
    
    protected java.sql.Timestamp _ebean_getni_created() { return created; }
    
    protected void _ebean_setni_created(java.sql.Timestamp _newValue) { created = _newValue; _ebean_intercept.setLoadedProperty(9); }
    
    protected boolean _ebean_get_deleted() { _ebean_intercept.preGetter(10); return deleted; }
    protected void _ebean_set_deleted(boolean newValue) { _ebean_intercept.preSetter(true, 10, _ebean_get_deleted(), newValue); this.deleted = newValue; }
    
    protected boolean _ebean_getni_deleted() { return deleted; }
    
    protected void _ebean_setni_deleted(boolean _newValue) { deleted = _newValue; _ebean_intercept.setLoadedProperty(10); }
 
    // Returns the raw field for a property index without triggering a load. Any index outside 0 to
    // 10 throws a RuntimeException.
    public Object _ebean_getField(int index) {
        switch (index) {
                   case 0:
                	   return lvlid;
                   case 1:
                	   return appmap;
                   case 2:
                	   return name;
                   case 3:
                	   return description;
                   case 4:
                	   return manager;
                   case 5:
                	   return backup;
                   case 6:
                	   return activebackup;
                   case 7:
                	   return usebmsign;
                   case 8:
                	   return updated;
                   case 9:
                	   return created;
                   case 10:
                	   return deleted;
            default:
                throw new RuntimeException("Invalid index "+index);
        }
    }

    // Same index mapping as _ebean_getField, but reads through the intercepting getters, so
    // unloaded properties can be lazy-loaded first.
    public Object _ebean_getFieldIntercept(int index) {
        switch (index) {
                   case 0:
                	   return _ebean_get_lvlid();
                   case 1:
                	   return _ebean_get_appmap();
                   case 2:
                	   return _ebean_get_name();
                   case 3:
                	   return _ebean_get_description();
                   case 4:
                	   return _ebean_get_manager();
                   case 5:
                	   return _ebean_get_backup();
                   case 6:
                	   return _ebean_get_activebackup();
                   case 7:
                	   return _ebean_get_usebmsign();
                   case 8:
                	   return _ebean_get_updated();
                   case 9:
                	   return _ebean_get_created();
                   case 10:
                	   return _ebean_get_deleted();
                   default:
                throw new RuntimeException("Invalid index "+index);
        }
    }

    // Writes through the setni variants, which mark the property loaded without recording a
    // change. o must be of the field's type, or the cast throws a ClassCastException.
    public void _ebean_setField(int index, Object o) {
        switch (index) {
                   case 0:
                	   _ebean_setni_lvlid((Integer)o);
                       return;
                   case 1:
                	   _ebean_setni_appmap((ApprovalMap)o);
                       return;
                   case 2:
                	   _ebean_setni_name((String)o);
                       return;
                   case 3:
                	   _ebean_setni_description((String)o);
                       return;
                   case 4:
                	   _ebean_setni_manager((User)o);
                       return;
                   case 5:
                	   _ebean_setni_backup((User)o);
                       return;
                   case 6:
                	   _ebean_setni_activebackup((Boolean)o);
                       return;
                   case 7:
                	   _ebean_setni_usebmsign((Boolean)o);
                       return;
                   case 8:
                	   _ebean_setni_updated((Timestamp)o);
                       return;
                   case 9:
                	   _ebean_setni_created((Timestamp)o);
                       return;
                   case 10:
                	   _ebean_setni_deleted((Boolean)o);
                       return;
            default:
                throw new RuntimeException("Invalid index "+index);
        }
    }

    // Writes through the tracked setters instead, so each value counts as a change for the next
    // save.
    public void _ebean_setFieldIntercept(int index, Object o) {
        switch (index) {
                   case 0:
                	   _ebean_set_lvlid((Integer)o);
                       return;
                   case 1:
                	   _ebean_set_appmap((ApprovalMap)o);
                       return;
                   case 2:
                	   _ebean_set_name((String)o);
                       return;
                   case 3:
                	   _ebean_set_description((String)o);
                       return;
                   case 4:
                	   _ebean_set_manager((User)o);
                       return;
                   case 5:
                	   _ebean_set_backup((User)o);
                       return;
                   case 6:
                	   _ebean_set_activebackup((Boolean)o);
                       return;
                   case 7:
                	   _ebean_set_usebmsign((Boolean)o);
                       return;
                   case 8:
                	   _ebean_set_updated((Timestamp)o);
                       return;
                   case 9:
                	   _ebean_set_created((Timestamp)o);
                       return;
                   case 10:
                	   _ebean_set_deleted((Boolean)o);
                       return;
            default:
                throw new RuntimeException("Invalid index "+index);
        }
    }

    // Caches the identity on first use: it is lvlid when that is nonzero, otherwise a new unique
    // Object. The cached value is kept even if the id is set later, so the hashCode of a bean in a
    // hash set stays stable after it is saved.
    private Object _ebean_getIdentity() {
        synchronized(this) {
            if (_ebean_identity != null) return _ebean_identity;
            if (_ebean_get_lvlid() != 0) {
                _ebean_identity = _ebean_get_lvlid();
            } else {
                _ebean_identity = new Object();
            }
            return _ebean_identity;
        }
    }
    
    // Two ApprovalMapLevel beans with lvlid 5 are equal. A bean first compared while its lvlid was
    // 0 is equal only to itself. A subclass instance never equals this class.
    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if ((!this.getClass().equals(obj.getClass()))) { return false; }
        if (obj == this) { return true; }
        return this._ebean_getIdentity().equals(((ApprovalMapLevel)obj)._ebean_getIdentity());
    }

    @Override
    public int hashCode() {
        return _ebean_getIdentity().hashCode();
    }

    public void _ebean_setEmbeddedLoaded() {
        
    }
    
    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    // Builds an empty bean through the no-arg constructor, which also sets deleted to false
    // through the tracked setter.
    public Object _ebean_newInstance() {
        return new ApprovalMapLevel();
    }
}

package models.acl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.Query;
import io.ebean.annotation.Index;
import io.ebean.annotation.Indices;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.acl.defines.ACLPermType;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "acls_perms_cache")
@Indices({@Index(columnNames = {"parent","user", "subject"}),
		@Index(columnNames = {"user", "subject", "type"}),
		@Index(columnNames = {"parent","group_name", "updated"})})
public class ACLPermCache extends Model implements Comparable<ACLPermCache> {

	@Id
	@Column(name = "id")
	private UUID id;
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "parent",referencedColumnName = "id")
	private ACLContainer parent;
	// Higher values take precedence in compareTo when types tie.
	@Column(name = "idx")
	@Index
	private int index;										// index according to deep on parent node tree
	@JsonIgnore
	@ManyToOne(optional = true)
	@JoinColumn(name = "user",referencedColumnName = "userid")
	private User user;
	private ACLSubject subject;
	private ACLPermType type;
	@Column(name = "regex",length = 256)
	@Index
	private String regEx;
	private String groupName;
	// Set by Ebean on every save. deleteUnUpdatedBefore treats rows with an older stamp as stale.
	@JsonIgnore
	@UpdatedTimestamp
	private Timestamp updated;								// For check and delete un-updated perms.
	// Ebean checks this version on update, so saving a stale copy of the row fails.
	@Version
	private long version;									// prevent un-allowed saves
	private final static Logger log = LoggerFactory.getLogger(ACLPermCache.class);

	public ACLPermCache(){}

	// Subject, type and regEx are copied from the permission. Ebean fills in the id, updated and
	// version fields.
	public ACLPermCache(ACLContainer parent,int index,String groupName, User user, @NotNull ACLPermission permission){
		setParent(parent);
		setIndex(index);
		setGroupName(groupName);
		setUser(user);
		setSubject(permission.getSubject());
		setType(permission.getType());
		setRegEx(permission.getRegEx());
	}

	/**
	 * compareTo(ACLPermCache) function for order permissions list elements to calculate effective perms.
	 * Returns :
	 * -1 if the permissionCache already exists has more priority.
	 * 1 if the given PermissionCache has more priority.
	 * 0 if both elements has the same priority.
	 * @param compareWith The PermissionCache instance that needs to compare.
	 * @return int
	 */
	public int compareTo(@NotNull ACLPermCache compareWith){
		// compare DENY and ALLOW priority
		if(getType() == ACLPermType.DENY && compareWith.getType() == ACLPermType.ALLOW) {
			// Type is compared first and index only breaks ties. In an ascending sort, an ALLOW
			// entry comes before a DENY one, whatever their indexes.
			return 1;
		}else if(getType() == ACLPermType.ALLOW && compareWith.getType() == ACLPermType.DENY){
			return -1;
		}

		//compare node priority. node in lower parent tree has more priority.
		if(getIndex() > compareWith.getIndex()) {
			// Reached when both entries share a type, or when either type is neither ALLOW nor
			// DENY. The higher index then sorts first.
			return -1;
		}
		if(getIndex() < compareWith.getIndex()) {
			return 1;
		}

		//return 0 if both element has the same priority.
		return 0;
	}

	/**
	 * convert a simple regEx to SQL like regEx
	 * @return SQL like pattern, or null if there is no regEx or it matches everything.
	 */
	@JsonIgnore
	public String sqlRegExp(){
		// Null and "*" both mean no pattern filter for the caller.
		if(regEx == null || regEx.equals("*")){
			return null;
		}
		// Only a leading % is added, so the pattern is anchored at the end. For example, "a*b"
		// gives "%a%b" and "abc" gives "%abc". An empty regEx gives "%".
		return "%" + regEx.replace("*", "%");
	}

	/**
	 * Get ACLPermCache by ACLContainer, user(can be null), subject, type & regEx
	 * @param permCache of ACLPermCache to validate
	 * @return ACLPermCache object or null.
	 */
	public static ACLPermCache getPermCache(@NotNull ACLPermCache permCache){
		Query<ACLPermCache> q = DB.find(ACLPermCache.class);
		Junction<ACLPermCache> junction = q.where().conjunction();
		junction.add(Expr.eq("parent",permCache.getParent()));
		// A null user leaves user out of the filter, so a row for any user can match.
		if(permCache.getUser() != null) {
			junction.add(Expr.eq("user", permCache.getUser()));
		}
		junction.add(Expr.eq("subject",permCache.getSubject()));
		junction.add(Expr.eq("type",permCache.getType()));
		// A null or empty regEx adds no regEx condition. Group name is never part of the match, so
		// more than one row can fit these criteria.
		if(permCache.getRegEx() != null && !permCache.getRegEx().isEmpty()) {
			junction.add(Expr.eq("regEx", permCache.getRegEx()));
		}
		return q.setMaxRows(1).findOne();
	}

	/**
	 * delete (container) ACLPermCaches that were last updated before the given time. for deleting un-updated perms.
	 * @param before timestamp.
	 * @return count of deleted perms.
	 */
	public static int deleteUnUpdatedBefore(Timestamp before,ACLContainer container,UserGroup withGroup){
		// The comparison is strict: rows stamped exactly at before are kept.
		ExpressionList<ACLPermCache> q = DB.find(ACLPermCache.class).where().eq("parent",container).lt("updated",before);
		// A null group deletes stale rows from every group and from direct user grants in this
		// container.
		if(withGroup != null){
			q.eq("groupName",withGroup.getName());
		}
		// The rows are loaded before deletion so the count can be returned and logged. When
		// nothing matches, neither the delete nor the log runs.
		List<ACLPermCache> deleteUpdatedList = q.findList();
		int count = deleteUpdatedList.size();
		if(count > 0) {
			DB.deleteAll(deleteUpdatedList);
			log.info("{} Deleted un-updated perms count: {}", container.getId(), count);
		}
		return count;
	}

	// Parent, subject and user must all be non-null, because their ids and value are read
	// directly.
	public static int calcHash(ACLContainer parent,ACLSubject subject, User user,String regEx){
		HashCodeBuilder hashBuilder = new HashCodeBuilder()
				.append(parent.getId())
				.append(subject.getValue())
				.append(user.getId());
		// A null regEx and an empty one add nothing, so both give the same hash.
		if(regEx != null && !regEx.isEmpty()) {
			hashBuilder.append(regEx);
		}
		return hashBuilder.toHashCode();
	}

	@Override
	public int hashCode() {
		return calcHash(getParent(),getSubject(),getUser(),getRegEx());
	}

	@Override
	public String toString() {
		String groupOrUser = (getGroupName() != null && !getGroupName().isEmpty())?", FromGroup: "+getGroupName():"";
		return "{ID: "+getId()+", "+getSubject().name()+", User: "+getUser().getUsername()+groupOrUser+", Type: "+getType()+"}";
	}

	public boolean equals(Object obj){

		//if given instance is null, return false.
		if(obj == null) return false;

		//if given instance class is not equal this class return false.
		if(!(obj instanceof ACLPermCache)) return false;
		ACLPermCache other = (ACLPermCache)obj;

		if(!other.getParent().getId().equals(getParent().getId())) {
			return false;
		}
		if(other.getUser().getId() != getUser().getId()) {
			return false;
		}
		if(!other.getSubject().equals(getSubject())){
			return false;
		}
		if(!StringUtils.defaultString(other.getRegEx()).equals(StringUtils.defaultString(getRegEx()))){
			return false;
		}

		//return result compare type filed.
		return other.getType().equals(getType());
	}

	/**
	 * check if ACLPermCache type is allow or deny
	 * @return Boolean
	 */
	@JsonIgnore
	public boolean isAllow(){
		return getType().equals(ACLPermType.ALLOW);
	}

	@NotNull
	public static List<ACLPermCache> getByContainer(ACLContainer container){
		return DB.find(ACLPermCache.class).where().eq("parent",container).findList();
	}

	//===========================================================================
	//===========================================================================
	//                       Generated Getters & Setters .
	//===========================================================================
	//===========================================================================
	public UUID getId(){
		return this.id;
	}

	public ACLContainer getParent(){
		return this.parent;
	}

	public int getIndex(){
		return this.index;
	}

	public User getUser(){
		return this.user;
	}

	public ACLSubject getSubject(){
		return this.subject;
	}

	public ACLPermType getType(){
		return this.type;
	}

	public String getRegEx(){
		return this.regEx;
	}

	public String getGroupName(){
		return this.groupName;
	}

	public Timestamp getUpdated(){
		return this.updated;
	}

	public long getVersion(){
		return this.version;
	}

	public void setId(UUID id){
		this.id = id;
	}

	@JsonIgnore
	public void setParent(ACLContainer parent){
		this.parent = parent;
	}

	public void setIndex(int index){
		this.index = index;
	}

	@JsonIgnore
	public void setUser(User user){
		this.user = user;
	}

	public void setSubject(ACLSubject subject){
		this.subject = subject;
	}

	public void setType(ACLPermType type){
		this.type = type;
	}

	public void setRegEx(String regEx){
		this.regEx = regEx;
	}

	public void setGroupName(String groupName){
		this.groupName = groupName;
	}

	@JsonIgnore
	public void setUpdated(Timestamp updated){
		this.updated = updated;
	}

	public void setVersion(long version){
		this.version = version;
	}

}

/*
 * Persists user groups and their memberships, and answers membership and paging queries for them.
 * Group rows are soft-deleted through a flag that the name, page and list lookups filter on, while
 * membership lives in the users_user_groups join table. Static helpers write that table with plain
 * SQL and then clear the user caches. createDefaultGroup seeds the fixed groups named by the
 * constants and puts the given admin into each new one. The JSON-facing flags (readOnly, system,
 * numOfDevs) are derived from the group name.
 */
package models.acl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.helpers.AppConfig;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.draradex.noms.app.modules.SequenceGeneratorLong;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.RawSql;
import io.ebean.RawSqlBuilder;
import io.ebean.SqlUpdate;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties( ignoreUnknown = true )
@Entity
@Table( name = "user_groups" )
@Getter
@Setter
@EqualsAndHashCode( callSuper = false )
public class UserGroup extends Model {

	private final static Logger log = LoggerFactory.getLogger( UserGroup.class );
	/**
	 * Allowed sort expressions: a letter or underscore, then letters, digits, underscores or dots,
	 * so "u.username" passes but "name desc" or "name;x" does not.
	 */
	private static final Pattern SORT_COLUMN = Pattern.compile( "[A-Za-z_][A-Za-z0-9_.]*" );
	/**
	 * Fixed group names; the flag methods below compare the name column against these exact
	 * strings.
	 */
	public static final String ALL_USERS = "All Users";
	public static final String ADMINISTRATORS = "Administrators";
	public static final String B2DATA_MANAGERS = "B2Data - Managers";
	public static final String B2DATA_DEVELOPERS = "B2Data - Developers";
	public static final String DEMO_DEVELOPERS = "Demo Developers";
	public static final String B2Output = "B2Output - Base";
	public static final String SMARTENGINE_MODS = "B2Ouptut - SmartEngine - Moderators";
	public static final String SMARTENGINE_RUNONLY = "B2Output - SmartEngine - Run Only";
	public static final String B2DATA_RUN_ONLY = "B2Data Reports - Print";

	/**
	 * String key; the name constructor fills it from the sequence generator, while the no-arg
	 * constructor leaves it unset.
	 */
	@Id
	@Column( name = "id", length = 40 )
	private String id;

	@Index
	@Column( name = "name", length = 128 )
	private String name;

	@Column( name = "description", length = 1024 )
	private String description;

	/**
	 * Inverse side of the mapping (owned by User.groups), so membership is written through the
	 * join table by the static helpers rather than by saving this list.
	 */
	@JsonIgnore
	@Setter( onMethod_ = @JsonIgnore )
	@ManyToMany( cascade = CascadeType.MERGE, mappedBy = "groups", fetch = FetchType.LAZY )
	private List<User> users;

	/**
	 * Soft-delete flag; findByName, getPage and allGroups skip rows where it is true, but getbyid
	 * does not.
	 */
	@JsonIgnore
	@Setter( onMethod_ = @JsonIgnore )
	@Index
	@Column( name = "deleted" )
	private boolean deleted;

	/**
	 * JPA optimistic-lock version, bumped on each update.
	 */
	@JsonIgnore
	@Setter( onMethod_ = @JsonIgnore )
	@Version
	private long version;

	@WhenModified
	private Timestamp updated;

	@WhenCreated
	private Timestamp created;

	/**
	 * Not persisted; it only exists on the in-memory object.
	 */
	@Transient
	public boolean forDeletion;

	public UserGroup() {
		this.deleted = false;
		this.forDeletion = false;
		setUsers( new ArrayList<>() );
		setDescription( "" );
	}

	public UserGroup( String name ) {
		this.deleted = false;
		this.forDeletion = false;
		this.setId( SequenceGeneratorLong.nextIdString() );
		this.setName( name );
		setDescription( "" );
		setUsers( new ArrayList<>() );
	}

	public static UserGroup getbyid( String id ) {
		return DB.find( UserGroup.class, id );
	}

	/**
	 * Matches with LIKE, so % or _ in the name act as wildcards, and findOne expects at most one
	 * non-deleted match.
	 */
	public static UserGroup findByName( final String name ) {
		return DB.find( UserGroup.class )
				.where()
				.eq( "deleted", false )
				.like( "name", name )
				.findOne();
	}

	@NotNull
	public static PagedList<UserGroup> getPage( @NotNull String search, int page, int pagelimit, String sortBy, OrderDir order ) {
		Query<UserGroup> q = DB.createQuery( UserGroup.class );
		Junction<UserGroup> junction = q.where().conjunction();
		junction.add( Expr.eq( "deleted", false ) );
		if ( ! search.isEmpty() ) {
			junction.add( Expr.icontains( "name", search ) );
		}

		// sortColumn throws IllegalArgumentException for a null or non-matching column before the
		// query runs.
		return q.order( sortColumn( sortBy ) + " " + order )
				.setFirstRow( ( page - 1 ) * pagelimit )
				.setMaxRows( pagelimit )
				.findPagedList();
	}

	private static String sortColumn( String sortBy ) {
		if ( sortBy == null || ! SORT_COLUMN.matcher( sortBy ).matches() ) {
			throw new IllegalArgumentException( "Invalid sort column: " + sortBy );
		}
		return sortBy;
	}

	private static String sortDirection( String order ) {
		// Only "desc" in any case, after trimming, gives descending; null or any other text gives
		// "asc", so " DESC " becomes "desc".
		return order != null && "desc".equalsIgnoreCase( order.trim() ) ? "desc" : "asc";
	}

	@NotNull
	private static UserGroup createGroup( User mainAdmin, String name, String description ) {
		UserGroup group = UserGroup.findByName( name );
		if ( group == null ) {
			group = new UserGroup( name );
			group.setDescription( description );
			group.save();

			log.info( "Created a new group {}", group );

			// Reload by id so the later membership and save work on a fresh copy of the row just
			// inserted.
			group = UserGroup.getbyid( group.getId() );

			addUserToGroup( mainAdmin, group );

			// For the administrators group only, a user named "support" is also added if that
			// account exists.
			if ( name.equals( "Administrators" ) ) {
				User supportUser = User.getuserbyusername( "support" );
				if ( supportUser != null ) {
					addUserToGroup( supportUser, group );
					log.info( "Added support user {} to admin group {}", supportUser.getUsername(), group );
				}
			}

			group.save();
			log.info( "Added user {}  to Created a new group {}", mainAdmin.getUsername(), group );
		} else {
			log.debug( "Group {} already created.", group );
		}
		return group;
	}

	/**
	 * Each call to createGroup checks by name first, so calling this again creates only the groups
	 * that are missing.
	 */
	public static void createDefaultGroup( User mainAdmin ) {
		Objects.requireNonNull( mainAdmin, "Main admin user can't be null!" );
		createGroup( mainAdmin, ALL_USERS, "All users in the suite" );
		createGroup( mainAdmin, ADMINISTRATORS, "B2Win Suite Administrators" );
		createGroup( mainAdmin, B2DATA_MANAGERS, "B2Data Managers, who can moderate the workflows" );
		createGroup( mainAdmin, B2DATA_DEVELOPERS, "B2Data Developers, who can create Reports and manage them" );
		createGroup( mainAdmin, B2Output, "B2Output group who can run B2Win Reports from InputServer" );
		createGroup( mainAdmin,
				SMARTENGINE_MODS,
				"SmartEngine Moderators, who can edit reports to use" +
						" SmartEngine and change their default configurations" );
		createGroup( mainAdmin, SMARTENGINE_RUNONLY, "Users who can run SmartEngine reports only" );
		createGroup( mainAdmin, B2DATA_RUN_ONLY, "Users who can run B2Data reports" );

		// The demo group is created only when this config flag is set.
		if ( AppConfig.isDraradexCustomer ) {
			createGroup( mainAdmin, DEMO_DEVELOPERS, "Demo Users" );
		}
	}

	/**
	 * Unlike the two-argument overload, this checks membership first, so an existing pair or an
	 * unknown group name only logs a warning and writes nothing.
	 */
	public static void addUserToGroup( String groupName, User user, boolean reBuildACL ) {
		final UserGroup group = findByName( groupName );
		if ( group != null ) {
			if ( ! group.groupHasUser( user ) ) {
				addUserToGroup( user, group );
				log.info( "Added user {} to group {}", user.getUsername(), groupName );
				// Rebuilds the ACL cache only for a new membership; callers adding many users can
				// pass false and rebuild once afterwards.
				if ( reBuildACL )
					ACLRebuildCacheExecutor.rebuildCacheForGroup( group );
			} else {
				log.warn( "Group {} already contains user {}", groupName, user.getUsername() );
			}
		} else {
			log.warn( "Group {} doesn't exists yet, can't add user {}", groupName, user.getUsername() );
		}
	}

	/**
	 * Check if the group has the user.
	 *
	 * @return true if the user is a member of this group
	 */
	public boolean groupHasUser( @NotNull User user ) {
		// Selects raw join-table rows and maps the two ids onto UserGroupConnection so exists()
		// can test for one pair.
		String sql = "select users_userid, user_groups_id from users_user_groups";

		RawSql rawSql = RawSqlBuilder
				.parse( sql )
				.columnMapping( "users_userid", "user.id" )
				.columnMapping( "user_groups_id", "group.id" )
				.create();

		Query<UserGroupConnection> query = DB.find( UserGroupConnection.class );
		query.setRawSql( rawSql )
				.where()
				.eq( "users_userid", user.getId() )
				.eq( "user_groups_id", this.getId() );

		return query.exists();
	}

	/**
	 * Load all group users
	 *
	 * @return Page of the group's users
	 */
	public PagedList<User> listGroupUsers(
			@NotNull String search,
			int page,
			int pageLimit,
			String sortBy,
			String order ) {
		// The search fragment and its parameter are both keyed on search being non-empty, so the
		// named parameter is bound only when it appears in the SQL.
		final String searchStr;
		if ( ! search.isEmpty() ) {
			searchStr = "AND (u.username like :search OR u.firstname like :search OR u.lastname like :search)";
		} else {
			searchStr = "";
		}

		String sql = " select u.userid, u.username " +
				" from users u " +
				" join users_user_groups ug on ug.users_userid = u.userid " +
				" where ug.user_groups_id = :groupId " +
				searchStr;

		Query<User> query = DB.findNative( User.class, sql )
				.setParameter( "groupId", this.getId() );
		if ( ! search.isEmpty() ) {
			// Wrapped in % on both sides, so "ann" matches "joanna" in username, first name or
			// last name.
			query.setParameter( "search", "%" + search + "%" );
		}

		// page is 1-based as in getPage; unlike getPage, the direction goes through sortDirection,
		// so anything other than "desc" sorts ascending.
		return query.order( sortColumn( sortBy ) + " " + sortDirection( order ) )
				.setFirstRow( ( page - 1 ) * pageLimit )
				.setMaxRows( pageLimit )
				.findPagedList();
	}

	/**
	 * Check whether the user belongs to the named group
	 *
	 * @return true if the user is a member of the group
	 */
	public static boolean userInGroup( String groupName, @NotNull User user ) {
		// Short-circuits to false during shutdown, before any database access.
		if ( AppConfig.shuttingDown )
			return false;
		String sql = " select u.userid, u.username " +
				" from users u " +
				" join users_user_groups ugc on ugc.users_userid = u.userid " +
				" join user_groups ug on ugc.user_groups_id = ug.id " +
				" where ug.name = :groupName AND u.userid = :userId";

		// The query cache is on, so repeated checks with the same group name and user id may be
		// answered without hitting the database.
		Query<User> query = DB.findNative( User.class, sql )
				.setUseQueryCache( true )
				.setParameter( "groupName", groupName )
				.setParameter( "userId", user.getId() );

		return query.exists();
	}

	/**
	 * Adding a user to a group
	 */
	public static void addUserToGroup( @NotNull final User user, @NotNull final UserGroup group ) {
		Objects.requireNonNull( user, "User can't be null" );
		Objects.requireNonNull( group, "Group can't be null" );
		// Inserts unconditionally; the duplicate check happens only in the group-name overload.
		final String insertQuery = "INSERT INTO `users_user_groups` " +
				"(`users_userid`, `user_groups_id`) VALUES " +
				"(?, ?);";

		SqlUpdate query = DB.sqlUpdate( insertQuery )
				.setParameter( 1, user.getId() )
				.setParameter( 2, group.getId() );

		int affectedRows = query.execute();
		// User caches are cleared after the write so cached user and membership data reflect the
		// new row.
		User.clearCaches();
		// Reloaded only to log the group's member count after the insert.
		UserGroup group_new = UserGroup.getbyid( group.getId() );

		log.debug( "Finished Running: {}, Affected Rows: {}, Group total users: {}",
				insertQuery, affectedRows, group_new.getUsers().size() );
	}

	/**
	 * Deleting a user from a group
	 */
	public static void deleteUserFromGroup( @NotNull final User user, @NotNull final UserGroup group ) {
		Objects.requireNonNull( user, "User can't be null" );
		Objects.requireNonNull( group, "Group can't be null" );
		final String deleteQuery = "DELETE FROM `users_user_groups` " +
				"WHERE (`users_userid` = ?) and (`user_groups_id` = ?);";

		SqlUpdate query = DB.sqlUpdate( deleteQuery )
				.setParameter( 1, user.getId() )
				.setParameter( 2, group.getId() );

		// affectedRows is 0 when the pair was not present; that case is only logged.
		int affectedRows = query.execute();
		User.clearCaches();

		log.debug( "Finished Running: {}, Affected Rows: {}",
				deleteQuery, affectedRows );
	}

	@NotNull
	public static List<UserGroup> allGroups() {
		return DB.find( UserGroup.class ).where().eq( "deleted", false ).findList();
	}

	@Override
	public void save() {
		log.debug( "Saving group now." );
		super.save();
	}

	@JsonIgnore
	public boolean isAdmin() {
		// Requires a non-null name, otherwise it throws NullPointerException; isReadOnly below
		// guards against null instead.
		return this.getName().equals( ADMINISTRATORS );
	}

	@JsonIgnore
	public boolean isDemoGroup() {
		return this.getName().equals( DEMO_DEVELOPERS );
	}

	@JsonProperty( "readOnly" )
	public boolean isReadOnly() {
		// Only the administrators group reports readOnly as true in its JSON.
		return getName() != null && getName().equals( ADMINISTRATORS );
	}

	@JsonProperty( value = "numOfDevs", access = JsonProperty.Access.READ_ONLY )
	public int numOfDevs() {
		// The developers group reads its count from the numOfDevs system property, which must hold
		// an integer or parseInt throws; every other group reports 1.
		if ( this.getName().equals( B2DATA_DEVELOPERS ) ) {
			return Integer.parseInt( System.getProperty( "numOfDevs" ) );
		}
		return 1;
	}

	/**
	 * Covers every name constant, including the demo group, which is created only when
	 * isDraradexCustomer is set.
	 */
	@JsonProperty( "system" )
	public boolean isSystem() {
		return getName() != null && ( getName().equals( ADMINISTRATORS ) || getName().equals( ALL_USERS ) ||
				getName().equals( B2DATA_MANAGERS ) || getName().equals( B2DATA_DEVELOPERS ) || getName().equals( B2Output ) ||
				getName().equals( DEMO_DEVELOPERS ) || getName().equals( B2DATA_RUN_ONLY ) ||
				getName().equals( SMARTENGINE_MODS ) || getName().equals( SMARTENGINE_RUNONLY ) );
	}

	@Override
	public String toString() {
		// Used by the log lines above, for example {ID: 42, Name: Administrators}.
		return "{ID: " + this.getId() + ", Name: " + this.getName() + "}";
	}
}

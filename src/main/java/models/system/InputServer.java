/*
 * Persists input servers as database entities and looks them up, counts them and registers them
 * for callers. Rows are soft-deleted through a flag that most queries filter out. A server with no
 * master acts as a master, and one with a master is a slave. initServer is the registration path:
 * it finds or creates a server by licence key, refreshes its version and system type, and resolves
 * a slave to its master. Changes to the same hostname are serialised by a small pool of striped
 * locks.
 */
package models.system;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.google.common.util.concurrent.Striped;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.Views;
import com.draradex.noms.acls.ACLPermissionCreator;
import com.draradex.noms.app.console.ConsoleHelp;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.Cache;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import models.acl.ACLMapper;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "inputservers")
@Cache
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class InputServer extends ACLMapper<InputServer> {

	private static final Logger log = LoggerFactory.getLogger(InputServer.class);
	/**
	 * Four lock stripes keyed by hostname: one hostname always maps to the same lock, and
	 * different hostnames may share one. Guava's striped locks are reentrant.
	 */
	private static final Striped<Lock> stripedLocks = Striped.lock(4);

	public static final String LOCAL_NAME = "localhost";
	public static final String LOCALLIC = "100000000000000000000";

	@Id
	@Column(name = "serverid")
	private int id;

	@Index
	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "systemtype", length = 16)
	private InputServerSystemTypes systemType;

	@Column(name = "hostname", length = 128)
	private String hostname;

	@Column(name = "licencekey", length = 256)
	private String licencekey;

	@Column(name = "version", length = 128)
	private String version;

	/**
	 * Self-reference to another server; null marks this server as a master. It is left out of
	 * toString and equals so those methods do not walk into the master object.
	 */
	@JsonProperty(value = "master", access = JsonProperty.Access.READ_ONLY)
	@ManyToOne(optional = true)
	@JoinColumn(name = "master", referencedColumnName = "serverid")
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	private InputServer master;

	/* TRUE: The server is activated and ready to receive calls, FALSE: Not enabled yet */
	@Column(name = "activated")
	private boolean activated;

	/**
	 * Stored as a JSONB column and serialised only in the EXPORT view.
	 */
	@JsonView(Views.EXPORT.class)
	@JsonProperty("data")
	@DbJsonB
	@Column(name = "data")
	private InputServerData data;

	@Column(name = "touched")
	private boolean touched;

	/**
	 * Soft-delete flag; most lookups below add deleted = false.
	 */
	@Index
	@Column(name = "deleted")
	@JsonIgnore
	private boolean deleted;

	/**
	 * Version column used for optimistic locking on update.
	 */
	@Version
	@JsonIgnore
	private long ver;

	@WhenModified
	private Timestamp updated;

	@WhenCreated
	private Timestamp created;
	/**
	 * Not persisted; lives only on the in-memory object.
	 */
	@Transient
	public boolean forDeletion;

	/**
	 * New servers start not activated, not deleted and of MANUAL type, with an empty data object.
	 */
	public InputServer() {
		setActivated(false);
		setData(null);
		setTouched(false);
		setDeleted(false);
		forDeletion = false;
		setSystemType(InputServerSystemTypes.MANUAL);
		setData(new InputServerData());
	}

	@Override
	public int getCurrentObjectId() {
		return Math.toIntExact(this.getId());
	}

	public static InputServer getbyid(int id) {
		return DB.find(InputServer.class, id);
	}

	/**
	 * No ordering is set, so which non-deleted row comes back is left to the database.
	 */
	public static InputServer getfirst() {
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.setMaxRows(1).findOne();
	}

	/**
	 * The key is passed to a LIKE match rather than an equality test.
	 */
	public static InputServer getServerByLicenseKey(String licenseKey) {
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.like("licencekey", licenseKey).findOne();
	}

	public static InputServer getServerByName(String name) {
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.eq("name", name).findOne();
	}

	@NotNull
	public static List<InputServer> getList(User user, boolean onlyActivated) {
		// With a null user the query has no ACL filter; otherwise only servers the user may read
		// are returned.
		Query<InputServer> query = user != null ? createACLQuery(InputServer.class, user, ACLSubject.INPUTSERVER_READ) : DB.createQuery(InputServer.class);
		ExpressionList<InputServer> qFilter = query.where()
				.eq("deleted", false);

		if (onlyActivated) {
			qFilter.eq("activated", true);
		}
		return qFilter.order("created desc").findList();
	}

	@NotNull
	public static PagedList<InputServer> getPage(User user, @NotNull String search, int page, int pagelimit, String sortBy, OrderDir order) {
		Query<InputServer> q = createACLQuery(InputServer.class, user, ACLSubject.INPUTSERVER_READ);
		Junction<InputServer> junction = q.where().conjunction();
		junction.add(Expr.eq("deleted", false));
		if (!search.isEmpty()) {
			junction.add(Expr.icontains("name", search));
		}
		// Page numbers start at 1: page 3 with a limit of 20 skips 40 rows and starts at the 41st.
		return q.order(sortBy + " " + order).setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
	}

	@NotNull
	public static PagedList<InputServer> getAllActivated() {
		// A max-rows value of Integer.MAX_VALUE returns every activated server in a single page.
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.add(Expr.eq("activated", true))
				.setMaxRows(Integer.MAX_VALUE)
				.findPagedList();
	}

	public static int totalServerLicenses() {
		// Reads the count from a system property. parseInt throws NumberFormatException if the
		// property is unset or not a number.
		return Integer.parseInt(System.getProperty("numOfInputServers"));
	}

	public static int getTotalServers() {
		// Counts every row, deleted ones included.
		return DB.find(InputServer.class).findCount();
	}

	public static int getTotalActivatedServers() {
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.eq("activated", true).findCount();
	}

	public static int getNumSlaves(InputServer master) {
		return DB.find(InputServer.class)
				.where().eq("deleted", false)
				.eq("master", master)
				.findCount();
	}

	@NotNull
	public static InputServer initServer(String licenseKey, String hostName, String version, InputServerSystemTypes system, String companyCode) throws Exception {
		// Locks the stripe for the incoming hostname, so concurrent registrations from one host
		// run one at a time.
		Lock lock = stripedLocks.get(hostName);
		lock.lock();
		try {
			InputServer server = InputServer.getServerByLicenseKey(licenseKey);
			// A new server is saved still deactivated, and read permission is granted to the user
			// named admin. Because it is not activated, the block below is skipped and it is
			// returned as it is.
			if (server == null) { /* By License Not found !*/
				InputServer newServer = new InputServer();
				newServer.setHostname(hostName);
				newServer.setName(hostName);
				newServer.setLicencekey(licenseKey);
				newServer.setVersion(version);
				newServer.setSystemType(system);
				newServer.setData(new InputServerData());
				newServer.save();

				User adminUser = User.getuserbyusername("admin");
				ACLPermissionCreator.createInputServerPermission(newServer, adminUser);
				server = newServer;
			}

			if (server.isActivated()) {
				// Refreshes the stored version and type when the agent reports a different version
				// or the row still holds an OLD_ system type.
				if (!server.getVersion().equals(version) || server.isOldSystemTypes()) {
					server.updateAgent(version, system);
				}

				// A slave hands back its master instead. Callers are refused with an exception if
				// that master is not activated.
				if (!server.isMaster()) { /* Slave server: continue with its master */
					log.info("Input Server - '" + server.getName() + "' Slave input server, getting the master ...");
					server = server.getMaster();
					log.info("Input Server - Master is: '" + server.getName() + "'.");
					if (!server.isActivated()) {
						throw new Exception("The master Input Server '" + server.getName() + "' is not activated, contact your administrator to activate it, or go to system -> settings -> Input Servers!");
					}
				}
				if (companyCode != null) {
					ConsoleHelp.createAndGet(server, companyCode);
				}

			}
			return server;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Locks the stripe of the stored hostname, which can differ from the hostname initServer
	 * locked.
	 */
	public void updateAgent(String agent, InputServerSystemTypes system) {
		Lock lock = stripedLocks.get(this.getHostname());
		lock.lock();
		try {
			String oldVersion = this.getVersion();
			this.setVersion(agent);
			this.setSystemType(system);
			this.update();
			log.info("Input Server - Version was updated from: " + oldVersion
					+ ", To: " + agent);
		} catch (Exception e) {
			// Failures are logged, not rethrown. The in-memory version and type keep their new
			// values even when the update fails.
			log.error("Input Server - Failed to update version: {} {}", agent, system, e);
		} finally {
			lock.unlock();
		}
	}

	@JsonProperty("masterid")
	public int getMasterId() {
		// Returns 0 when there is no master, and this value is exposed in JSON as masterid.
		if (this.getMaster() != null) {
			return this.getMaster().getId();
		} else {
			return 0;
		} 
	}

	@JsonProperty(value = "hasSlaves", access = JsonProperty.Access.READ_ONLY)
	public boolean hasSlaves() {
		// Runs a count query on every call, including each time the entity is serialised to JSON.
		return InputServer.getNumSlaves(this) > 0;
	}

	@JsonIgnore
	public boolean isMaster() {
		return this.getMaster() == null;
	}

	@JsonIgnore
	public boolean isSAP() {
		return this.getSystemType().equals(InputServerSystemTypes.SAP);
	}

	@JsonIgnore
	public boolean isOldSystemTypes() {
		// True for the six OLD_ system types; initServer uses this to trigger updateAgent.
		return this.getSystemType().equals(InputServerSystemTypes.OLD_INFOR) || this.getSystemType().equals(InputServerSystemTypes.OLD_INFORLN)
				|| this.getSystemType().equals(InputServerSystemTypes.OLD_INFORV) || this.getSystemType().equals(InputServerSystemTypes.OLD_SAP)
				|| this.getSystemType().equals(InputServerSystemTypes.OLD_MANUAL) || this.getSystemType().equals(InputServerSystemTypes.OLD_MANUAL2);
	}
}

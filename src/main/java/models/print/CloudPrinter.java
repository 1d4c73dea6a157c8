/*
 * Ebean entity for the "printers" table, holding printers that belong to the server or to a user's
 * client, with soft deletion through a deleted flag. The static finders query through DB, and all
 * but getbyid skip deleted rows. The two getPrinterByName overloads pick the printer for a job
 * from the user's online client, the profile defaults or the server default, and throw
 * PrintException when nothing fits. CreatePrinter inserts and deletePrinter soft-deletes, both
 * through save(). The Jackson annotations hide owner, client and deleted in JSON, and expose the
 * owner's display name and an onServer flag instead.
 */
package models.print;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.exceptions.PrintException;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.Cache;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.users.User;
import models.users.UserClient;

import play.Logger;

/**
 * Unknown JSON fields are ignored on deserialization, and Ebean's query cache is enabled, so
 * repeated finder queries can be served from the cache.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Cache(enableQueryCache = true)
@Entity
@Table(name = "printers")
public class CloudPrinter extends Model {

    private final static Logger.ALogger logger = Logger.of(CloudPrinter.class);

    @Id
    @Column(name = "printerid")
    private int id;

    /**
     * Indexed because getbycloudid looks printers up by this value.
     */
    @Index
    @Column(name = "cloudid", length = 64)
    private String cloudid;

    @Column(name = "name", length = 128)
    private String name;

    @Column(name = "description", length = 256)
    private String description;

    @Column(name = "type", length = 32)
    private String type;

    /**
     * Serialized under the JSON key "default" rather than the field name.
     */
    @JsonProperty(value = "default")
    @Column(name = "is_default")
    private boolean isDefault;

    @Column(name = "is_network")
    private boolean network;

    /**
     * Read and written only through getStatus and setStatus.
     */
    @Column(name = "status", length = 16)
    private String Status;

    /**
     * Hidden from JSON; getOwnerName supplies the owner's display name under the key "owner"
     * instead.
     */
    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "owner", referencedColumnName = "userid")
    private User owner;

    /**
     * Optional link to the user's client that reported the printer; client lookups and the online
     * checks in getPrinterByName go through it.
     */
    @JsonIgnore
    @ManyToOne(optional = true)
    @JoinColumn(name = "client", referencedColumnName = "clientid")
    private UserClient client;

    /**
     * Soft-delete flag: deletePrinter sets it, and every finder except getbyid filters on deleted
     * = false.
     */
    @JsonIgnore
    @Column(name = "deleted")
    private boolean deleted;

    /**
     * Serves as Ebean's optimistic-lock version and is refreshed on each update, so saving an
     * instance loaded before another save fails instead of overwriting that save.
     */
    @Version
    @UpdatedTimestamp
    private Timestamp updated;

    /**
     * Set once by Ebean when the row is inserted.
     */
    @Index
    @CreatedTimestamp
    private Timestamp created;

    /**
     * Primary-key lookup with no deleted filter, so it also returns soft-deleted printers; it
     * returns null when the id has no row.
     */
    public static CloudPrinter getbyid(int printerid) {
        return DB.find(CloudPrinter.class, printerid);
    }

    /**
     * findOne returns null when nothing matches and throws when more than one non-deleted row
     * shares the cloudid.
     */
    public static CloudPrinter getbycloudid(String cloudid) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("cloudid", cloudid)
                .findOne();
    }

    /**
     * Needs at most one non-deleted default printer per client, because findOne throws on several
     * matches.
     */
    public static CloudPrinter getClientDefaultPrinter(UserClient client) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("client", client)
                .eq("is_default", true)
                .findOne();
    }

    /**
     * Exact-name lookup within one client, used by both getPrinterByName overloads in client mode.
     */
    private static CloudPrinter getClientPrinter(UserClient client, String name) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("client", client)
                .eq("name", name)
                .findOne();
    }

    /**
     * Tries an exact name match among server printers first, then falls back to network server
     * printers whose stored name ends with the requested one.
     */
    public static CloudPrinter getServerPrinter(String name) {
        CloudPrinter foundPrinter = null;
        foundPrinter = DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("type", "server")
                .eq("name", name)
                .findOne();
        // Fallback example: a request for "Lab1" can match a stored name "host/Lab1". If several
        // names share the suffix, findOne throws; the catch logs a warning and the method returns
        // null.
        if (foundPrinter == null) {
            try {
                logger.debug("Looking for server printer as a network printer");
                foundPrinter = DB.find(CloudPrinter.class)
                        .where().eq("deleted", false)
                        .eq("type", "server")
                        .eq("network", true)
                        .endsWith("name", name)
                        .findOne();
            } catch (Exception e) {
                logger.warn("Failed while looking for network server printer: "+name+", Error: " + e.getMessage());
            }
        }

        return foundPrinter;
    }

    /**
     * Used when no printer name is given in server mode, and by the single-mode overload.
     */
    public static CloudPrinter getServerDefaultPrinter() {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("type", "server")
                .eq("is_default", true)
                .findOne();
    }

    /**
     * Pages are 1-based: page 1 starts at row 0, and page 3 with pagelimit 20 starts at row 40.
     */
    public static PagedList<CloudPrinter> getPage(int page, int pagelimit, String sortBy, String order) {
        PagedList<CloudPrinter> query = DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .order(orderClause(sortBy, order))
                .setFirstRow((page - 1) * pagelimit)
                .setMaxRows(pagelimit)
                .findPagedList();

        return query;
    }

    /**
     * Checks sortBy against the entity's property names, so only a known property reaches the
     * order clause. A null or unknown sortBy yields an empty string.
     */
    private static String orderClause(String sortBy, String order) {
        if (sortBy == null || DB.getDefault().pluginApi().beanType(CloudPrinter.class).property(sortBy.trim()) == null) {
            return "";
        }
        // Only "desc" in any case gives a descending order; for example (" name ", "DESC") gives
        // "name desc" and ("name", "up") gives "name asc".
        String direction = order != null && "desc".equalsIgnoreCase(order.trim()) ? "desc" : "asc";
        return sortBy.trim() + " " + direction;
    }

    public static List<CloudPrinter> getServerPrinters() {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("type", "server")
                .findList();
    }

    /**
     * Only rows with type "client" count here, unlike getUserPrinters, which filters by owner
     * alone.
     */
    public static List<CloudPrinter> getClientPrinters(UserClient client) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("type", "client")
                .eq("client", client)
                .findList();
    }

    public static List<CloudPrinter> getUserPrinters(User owner) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("owner", owner)
                .findList();
    }

    public static CloudPrinter getUserPrinterByName(User user, String printerName) {
        return DB.find(CloudPrinter.class)
                .where().eq("deleted", false)
                .eq("owner", user)
                .eq("name", printerName)
                .findOne();
    }
    
    /**
     * Fills a new entity and inserts it with save(); the id logged afterwards is the one assigned
     * by that insert. The client is set only when one is given, so server printers keep a null
     * client.
     */
    public static CloudPrinter CreatePrinter(User owner, String cloudid, String name,
            String description, String type, String status, boolean isNetwork, boolean isDefault, UserClient client) {
        CloudPrinter newPrinter = new CloudPrinter();
        newPrinter.setCloudid(cloudid);
        newPrinter.setName(name);
        newPrinter.setDescription(description);
        newPrinter.setType(type);
        newPrinter.setStatus(status);
        newPrinter.setOwner(owner);
        newPrinter.setNetwork(isNetwork);
        newPrinter.setDefault(isDefault);
        if (client != null) {
            newPrinter.setClient(client);
        }
        newPrinter.save();
        logger.info("New Printer created with id: " + newPrinter.getId() + ": '" + newPrinter.getName() + "'.");
        return newPrinter;
    }

    /**
     * Soft delete: the row stays and only the flag is saved. The id must exist, because the result
     * of getbyid is used without a null check.
     */
    public static void deletePrinter(int printerid) {
        logger.info("Deleting: " + printerid + " ...");
        CloudPrinter printer = getbyid(printerid);
        printer.setDeleted(true);
        printer.save();
        logger.info("Finished Deleting: " + printerid + ".");
    }

    /**
     * A non-empty name must belong to the user's currently online client, otherwise PrintException
     * is thrown. A null or empty name falls back to the server default.
     */
    public static CloudPrinter getPrinterByName(User user, String name) throws PrintException {
        CloudPrinter printer = null;

        if (name != null && !name.isEmpty()) {
            //Get printer by user
            UserClient onlineClient = user.getOnlineClient();
            if (onlineClient == null) {
                throw new PrintException("Can't find user printer '" + name + "', no client is online!");
            }
            printer = CloudPrinter.getClientPrinter(onlineClient, name);

            if (printer == null) {
                throw new PrintException("Can't find printer '" + name + "',"
                        + " go to profile -> clients -> and 'Sync client settings' to get the new printers settings or reconnect your client.");
            }
        }

        if (printer == null) {
            //No name given: take the server's default printer
            printer = CloudPrinter.getServerDefaultPrinter();
        }

        // Reached only when no name was given and no server default exists, so the message shows
        // 'null' or '' as the name.
        if (printer == null) {
            throw new PrintException("Printer '" + name + "' doesn't exists.");
        }

        return printer;
    }

    /**
     * Chooses among four paths from isServerMode and whether a name is given. In server mode, null
     * results from the server lookups fall through to the final check. In client mode, a missing
     * online client or missing named printer throws a specific message earlier.
     */
    public static CloudPrinter getPrinterByName(User user, boolean isServerMode, String name) throws PrintException {
        CloudPrinter printer = null;

        if (name == null || name.isEmpty()) {
            //When printer name is not presented

            if (isServerMode) {
                //Server mode
                printer = CloudPrinter.getServerDefaultPrinter();
            } else {
                //Client mode - Get default printer
                //Use the profile default printer if its client is online,
                //otherwise the default printer of the user's online client
                CloudPrinter profilePrinter = user.getDefaults().getPrinterObj();
                // The profile's printer is used only if it is tied to a client that is online now;
                // otherwise the default printer of the user's online client is used.
                if (profilePrinter != null && profilePrinter.getClient() != null && profilePrinter.getClient().isOnline()) {
                    printer = profilePrinter;
                } else {
                    UserClient onlineClient = user.getOnlineClient();
                    if (onlineClient == null) {
                        throw new PrintException("Can't find user default printer, no client is online!");
                    }

                    printer = CloudPrinter.getClientDefaultPrinter(user.getOnlineClient());
                }
            }
        } else {
            //When printer name is presented
            if (isServerMode) {
                //Server mode

                printer = CloudPrinter.getServerPrinter(name);

            } else {
                //Client mode
                //Get printer by user
                UserClient onlineClient = user.getOnlineClient();
                if (onlineClient == null) {
                    throw new PrintException("Can't find user printer '" + name + "', no client is online!");
                }
                printer = CloudPrinter.getClientPrinter(onlineClient, name);

                if (printer == null) {
                    throw new PrintException("Can't find printer '" + name + "',"
                            + " go to profile -> clients -> and 'Sync client settings' to get the new printers settings or reconnect your client.");
                }
            }
        }

        // Catches a missing server printer, a missing server default, or an online client without
        // a default printer.
        if (printer == null) {
            throw new PrintException("Printer '" + name + "' doesn't exists.");
        }

        return printer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public int getId() {
        return id;
    }

    public String getCloudid() {
        return cloudid;
    }

    public void setCloudid(String cloudid) {
        this.cloudid = cloudid;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isNetwork() {
        return network;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public UserClient getClient() {
        return client;
    }

    public void setClient(UserClient client) {
        this.client = client;
    }

    /**
     * Returns an empty string, not null, for printers without an owner.
     */
    @JsonProperty(value = "owner")
    public String getOwnerName() {
        if (getOwner() != null) {
            return getOwner().getDisplayName();
        }
        return "";
    }

    /**
     * Exact, case-sensitive match on "server"; type must be set, because equals is called on it.
     */
    @JsonProperty(value = "onServer")
    public boolean isServer() {
        return this.getType().equals("server");
    }

    /**
     * New printers start as not default, not network and not deleted until CreatePrinter or the
     * setters change that.
     */
    public CloudPrinter() {
        this.isDefault = false;
        this.network = false;
        this.deleted = false;
    }

}

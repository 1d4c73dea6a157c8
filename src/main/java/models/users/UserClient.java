/*
 * Ebean entity for the users_clients table: one client machine registered to a user, with static
 * finders that filter by user, uuid, status, deleted flag and update time. createClient builds a
 * row from registration details, links a new stored file labelled as the client log, marks the row
 * online and saves it. Instance methods apply edits from JSON, queue requests through
 * UserClientCmd and fill the transient printer list. logger() opens a logback logger that writes
 * into the linked log file, and close() releases it, so an instance can be used in
 * try-with-resources.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.logger.LogEntity;
import com.draradex.core.logger.NewFileLogger;
import com.draradex.noms.websocket.helpers.ClientRequest;

import io.ebean.CacheMode;
import io.ebean.DB;
import io.ebean.Model;
import io.ebean.annotation.Cache;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import models.print.CloudPrinter;
import models.system.StoredFile;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client PC registered to a user.
 */

@Entity
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "users_clients")
@Cache(enableQueryCache = true, naturalKey = "clientid")
public class UserClient extends Model implements AutoCloseable {

  private static final Logger log = LoggerFactory.getLogger(UserClient.class);


  @Id
  @Column(name = "clientid")
  private int id;

  /**
   * Required owner, loaded lazily and left out of JSON, toString and equals/hashCode.
   */
  @JsonIgnore
  @ManyToOne(optional = false, fetch = FetchType.LAZY)
  @JoinColumn(name = "userid", referencedColumnName = "userid")
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  private User user;

  @Column(name = "uuid", length = 64)
  @Index
  private String uuid;

  @Column(name = "os", length = 256)
  private String os;

  @Column(name = "pcinfo", length = 1000)
  private String pcinfo;

  @Column(name= "lastip", length = 64)
  private String lastip;

  @Column(name = "agent", length = 128)
  private String agent;

  /**
   * logger() reads this file's path, so a client without a log file gets a null logger.
   */
  @JsonIgnore
  @OneToOne()
  @JoinColumn(name = "log_fileid", referencedColumnName = "fileid")
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  /**
   * Log File object
   */
  private StoredFile logFile;

  @Column(name="hostname", length = 64)
  private String hostname;

  @Column(name="username", length = 32)
  private String username;

  @Column(name="localdir", length = 512)
  private String localdir;

  @Column(name="display", length = 256)
  private String display;

  @Column(name="description", length = 1024)
  private String description;

  /**
   * Not persisted; it stays empty until fetchPrinters fills it.
   */
  @Transient
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  private List<CloudPrinter> printers = new ArrayList<>();

  /**
   * Holds "online" for connected clients; isOnline and the online finders compare against that
   * exact string.
   */
  @Column(name = "status", length = 12)
  @Index
  private String status;

  @JsonIgnore
  @Column(name = "blocked")
  private boolean blocked = false;

  /**
   * Soft-delete flag: only getUserClients and getTotalClients filter on it, and the other finders
   * return deleted rows too.
   */
  @JsonIgnore
  @Column(name = "deleted")
  private boolean deleted = false;

  /**
   * Ebean increments this on each update and uses it for optimistic locking.
   */
  @JsonIgnore
  @Version
  private long version;

  @JsonIgnore
  /**
   * The Timestamp when bean was last updated.
   */
  @WhenModified
  private Timestamp updated;


  /**
   * The Timestamp when bean was created.
   */
  @JsonIgnore
  @WhenCreated
  private Timestamp created;

  /**
   * On any exception, waits 100 ms and retries once; a second failure propagates, and an interrupt
   * during the wait is ignored. Returns null when no row has the id.
   */
  public static UserClient getbyid(int clientid) {
    try {
      return DB.find(models.users.UserClient.class, clientid);
    } catch (Exception e) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e1) {
      }
      return DB.find(models.users.UserClient.class, clientid);
    }
  }



  /**
   * Does not exclude deleted rows; findOne gives null when nothing matches.
   */
  public static UserClient getbyUUID(int userid, String uuid) {
    return DB.find(models.users.UserClient.class).where()
            .eq("userid", userid)
            .eq("uuid", uuid)
            .findOne();
  }

  @NotNull
  public static List<UserClient> getUserClients(int userid) {
    // Bean cache is enabled here, so repeated lookups can be served from cache.
    return DB.find(models.users.UserClient.class).where()
            .eq("userid", userid)
            .eq("deleted", false)
            .setBeanCacheMode(CacheMode.ON)
            .findList();
  }

  @NotNull
  public static List<UserClient> getUserOnlineClients(int userid) {
    // Includes soft-deleted clients, since only userid and status are checked.
    return DB.find(UserClient.class).where()
            .eq("userid", userid)
            .eq("status", "online")
            .findList();
  }


  public static boolean hasUpdates(int userid, @NotNull Timestamp lastDate) {
    // The threshold is moved back one second so rows changed just before lastDate still count:
    // lastDate at 5000 ms checks for updated after 4000 ms.
    final Timestamp timestampDate = new Timestamp(lastDate.getTime() - 1000);
    return DB.find(UserClient.class).where()
            .eq("userid", userid)
            .gt("updated", timestampDate)
            .findCount() > 0;
  }

  @NotNull
  public static List<UserClient> getAllClients() {
    // Returns every row, deleted and blocked ones included.
    return DB.find(UserClient.class)
            .findList();
  }

  @NotNull
  public static List<UserClient> getOnlineClients() {
    return DB.find(UserClient.class).where()
            .eq("status", "online")
            .findList();
  }

  @NotNull
  public static UserClient createClient(int userid, String uuid,
                                        String os, String pcinfo, String hostname,
                                        String localDir, String lastip) throws Exception {
    UserClient newClient = new UserClient();
    // An unknown user aborts before anything is created or saved.
    User clientUser = User.getuserbyid(userid);
    if (clientUser == null) {
      throw new Exception("User "+userid+ " doesn't exists!");
    }
    newClient.setUser(clientUser);
    newClient.setUuid(uuid);
    newClient.setOs(os);
    newClient.setPcinfo(pcinfo);
    newClient.setHostname(hostname);
    // The display name starts out as the hostname and can later be changed through saveFromJson.
    newClient.setDisplay(hostname);
    newClient.setLocaldir(localDir);
    newClient.setLastip(lastip);
    newClient.setStatus("online");
    // The log file is saved in its own step before the client row, so a failed client save leaves
    // that file row behind.
    newClient.setLogFile(createLogFile());
    newClient.save();
    return newClient;
  }

  /**
   * Create the client's log file.
   * @return StoredFile
   */
  private static StoredFile createLogFile() throws Exception {
    try {
      StoredFile logNewFile = StoredFile.createTmpFile();
      // The temporary file is re-read by id so that the label is set on the persisted bean before
      // it is saved again.
      logNewFile = StoredFile.getbyid(logNewFile.getId());
      logNewFile.setLabel(StoredFileLabel.CLIENTLOG);
      logNewFile.save();
      return logNewFile;
    } catch (IOException e) {
      log.error("Failed while creating Client log file: "+e.getMessage(), e);
      // The IOException is logged with its stack trace, then rethrown as a plain Exception
      // carrying only the message.
      throw new Exception("Failed while creating Client log file: "+e.getMessage());
    }
  }

  /**
   * Getting Json Data from Client to save.
   * @param data fields to update: display, description, localdir
   */
  public void saveFromJson(JsonNode data) {
    if (data != null) {
      log.info("saving data:");
      // Only keys present with non-null values overwrite fields; missing keys keep their current
      // values.
      if (data.hasNonNull("display")) {
        this.setDisplay(data.get("display").asText());
      }
      if (data.hasNonNull("description")) {
        this.setDescription(data.get("description").asText());
      }
      if (data.hasNonNull("localdir")) {
        this.setLocaldir(data.get("localdir").asText());
      }
      // Saves even when no field changed, which still goes through Ebean's version and update
      // handling.
      this.save();
      log.info("UserClient - Finihshed saving data.");
    } else {
      log.error("UserClient - No Json data found!");
    }
  }

  public void AddQueueRequest(ClientRequest request) throws JsonProcessingException {
    // Delegates to UserClientCmd with this client as the target.
    UserClientCmd.CreateRequest(this, request);
  }

  public static int getTotalClients() {
    return DB.find(UserClient.class).where()
            .eq("deleted", false)
            .findCount();
  }

  public void fetchPrinters() {
    // Replaces the whole transient list with a fresh query result.
    this.setPrinters(CloudPrinter.getClientPrinters(this));
  }

  @JsonIgnore
  public ch.qos.logback.classic.Logger logger() {
    try {
      // The logger is looked up in the shared openLogs map using the name UserClient-<id> and the
      // log file path. Any failure, including a missing log file, is logged and returns null.
      return (ch.qos.logback.classic.Logger) NewFileLogger.openLogs.get(LogEntity.builder()
              .name("UserClient-"+this.getId())
              .filePath(getLogFile().getFileFullPath())
              .build());
    } catch (Exception e) {
      log.error("Failed to init logger for client #"+this.getId(), e);
      return null;
    }

  }

  @JsonIgnore
  public void closeLogger() {
    // Passes whatever logger() returns, which may be null.
    NewFileLogger.closeLogger(this.logger());
  }

  @JsonProperty("isOnline")
  public boolean isOnline() {
    // Requires a non-null status; createClient sets it to online.
    return this.getStatus().equals("online");
  }

  @JsonIgnore
  public boolean isNewClient() {
    // True when the row was created less than 5000 ms ago. created is filled only on insert, so it
    // is null before the first save.
    return this.getCreated().after(new Date(new Date().getTime() - 5000));
  }

  @Override
  public void close() throws Exception {
    // Closing only releases the file logger; the entity itself is not changed.
    this.closeLogger();
  }


}

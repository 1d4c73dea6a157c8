/*
 * Persists one queued client request as an Ebean entity in table users_clientscmds, tied
 * many-to-one to a UserClient. CreateRequest builds, saves and logs a row, which starts
 * unresolved; callers later update resolved and lastMsg. The version field gives optimistic
 * locking, and Ebean fills both timestamps. JSON output hides the client link, version and
 * timestamps.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.noms.websocket.helpers.ClientRequest;

import io.ebean.Model;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "users_clientscmds")
public class UserClientCmd extends Model {

    @Id
    @Column(name = "cmdid")
    private int id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "clientid")
    private UserClient userClient;

    /**
     * The whole ClientRequest is stored as one JSONB column, not as separate columns.
     */
    @DbJsonB
    private ClientRequest request;

    @Column(name = "last_msg", length = 1024)
    private String lastMsg;

    /**
     * Indexed so that rows can be filtered by their resolved state in the database.
     */
    @Index
    @Column(name = "resolved")
    private boolean resolved;

    /**
     * Ebean raises this on every update and rejects an update made from a stale copy.
     */
    @JsonIgnore
    @Version
    private long version;

    @JsonIgnore
    @UpdatedTimestamp
    private Timestamp updated;

    @JsonIgnore
    @CreatedTimestamp
    private Timestamp created;

    public UserClientCmd() {
        // Set explicitly so a new command always starts out unresolved.
        this.setResolved(false);
    }

    /**
     * The row is saved before returning, so the id is assigned; client must not be null, and the
     * log line, which serializes the request, is written only when the client has a logger.
     */
    public static UserClientCmd CreateRequest(UserClient client, ClientRequest request) {
        UserClientCmd queuedRequest = new UserClientCmd();
        queuedRequest.setUserClient(client);
        queuedRequest.setRequest(request);
        queuedRequest.save();
        java.util.Optional.ofNullable(client.logger())
                .ifPresent(log -> log.info("Added a queue request: " + request.toJsonString()));
        return queuedRequest;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setRequest(ClientRequest request) {
        this.request = request;
    }

    public UserClient getUserClient() {
        return userClient;
    }

    /**
     * Private, so only CreateRequest links a command to its client.
     */
    private void setUserClient(UserClient userClient) {
        this.userClient = userClient;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public ClientRequest getRequest() {
        return request;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

}

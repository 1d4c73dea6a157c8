package models.system.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.logger.LogEntity;
import com.draradex.core.logger.NewFileLogger;
import com.draradex.core.security.EncryptAES;

import io.ebean.DB;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;

import java.time.Instant;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import models.acl.ACLMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An external database the server connects to: either the literal JDBC url, or the driver's url
 * template filled with host, port and schema. The password is stored encrypted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Getter
@Setter
@Table(name = "db_connections")
public class DBConnection extends ACLMapper<DBConnection> {

  private static final Logger log = LoggerFactory.getLogger(DBConnection.class);

  @Id
  @Column(name = "id")
  private int id;

  @Index
  @Column(name = "name", length = 128)
  private String name;

  @Column(name = "type")
  private DBConnectionType type;

  @Column(name = "driver")
  private DBConnectionDriver driver;

  @Column(name = "url_enabled")
  private boolean urlEnabled;

  @Column(name = "url", length = 1024)
  private String url;

  @Column(name = "host", length = 256)
  private String host;

  @Column(name = "port")
  private int port;

  @Column(name = "username", length = 128)
  private String username;

  @JsonIgnore
  @Column(name = "password", length = 512)
  private String password;

  @DbJsonB
  @Column(name = "data")
  private DBConnectionData data;

  @JsonIgnore
  @OneToMany(mappedBy = "db")
  private List<DBSchema> schemas;

  @JsonIgnore
  @Index
  @Column(name = "deleted")
  private boolean deleted;

  @JsonIgnore
  @Version
  private long version;

  @WhenModified
  private Instant updated;

  @WhenCreated
  private Instant created;

  public DBConnection() {
    super();
    this.setUsername("");
    this.setPassword("");
    this.setData(new DBConnectionData());
  }

  @Override
  public int getCurrentObjectId() {
    return this.getId();
  }

  public static DBConnection getbyid(int id) {
    return DB.find(DBConnection.class, id);
  }

  @JsonIgnore
  public String getPasswordDecrypted() {
    if (this.getPassword() == null || this.getPassword().isEmpty()) {
      return "";
    }
    return EncryptAES.decrypt(this.getPassword());
  }

  public boolean isOracle() {
    return DBConnectionType.ORACLE.equals(this.getType());
  }

  public boolean isInfor() {
    return DBConnectionType.Infor.equals(this.getType());
  }

  public boolean isMssql() {
    return DBConnectionType.MSSQL.equals(this.getType());
  }

  public boolean isSQLite() {
    return DBConnectionType.SQLite.equals(this.getType());
  }

  /**
   * The connection's own log file, or the class log when it cannot be opened.
   */
  public Logger logger() {
    try {
      return NewFileLogger.openLogs.get(LogEntity.builder()
              .name("DBConnection-" + this.getId())
              .filePath(FileHelper.combine(FileHelper.getDataDir(), "logs/dbconnection-" + this.getId() + ".log"))
              .build());
    } catch (Exception e) {
      log.error("Failed to init logger for db connection #" + this.getId(), e);
      return log;
    }
  }
}

/*
 * Cache key for a pooled data source, made of a database and an optional schema. Equality and
 * hashing use only their ids. It also supplies the pool name and the text used in logs.
 */
package com.draradex.noms.app.dbcon;

import lombok.Builder;
import lombok.Getter;

import models.system.db.DBConnection;
import models.system.db.DBSchema;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@Builder
public class DBConnectionLoaderId {

  @Getter
  private final DBConnection db;
  @Getter
  private final DBSchema schema;

  /**
   * The schema id is added to the hash only when a schema is present.
   */
  @Override public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder().append(db.getId());
    if (schema != null) {
      builder.append(schema.getId());
    }
    return builder.toHashCode();
  }

  /**
   * Database ids must match. Schemas are compared only when both keys have one, so a key without a
   * schema equals any key for the same database.
   */
  @Override public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (obj instanceof DBConnectionLoaderId) {
      DBConnectionLoaderId o = (DBConnectionLoaderId)obj;
      if (o.db.getId() != this.db.getId()) {
        return false;
      }
      if (o.schema != null && this.schema != null) {
        return o.schema.getId() == this.schema.getId();
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Example: database id 3 with schema id 9 gives "<type>-3-9", and without a schema gives
   * "<type>-3".
   */
  public String poolName() {
    return db.getType() + "-" + db.getId() + (schema != null ? "-" + schema.getId() : "");
  }

  @Override
  public String toString() {
    String schemaName = (schema != null) ? schema.getName() : "";
    return db.getName() + (schemaName.isEmpty() ? "" : "," + schemaName);
  }
}

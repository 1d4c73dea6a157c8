/*
 * Whether an access rule allows or denies, stored in the database as the codes "a" and "d".
 */
package models.acl.defines;

import io.ebean.annotation.DbEnumValue;

public enum ACLPermType {
    ALLOW("a"), DENY("d");

    final String dbValue;

    ACLPermType(String dbValue) {
      this.dbValue = dbValue;
    }

    @DbEnumValue
    public String getValue() {
      return dbValue;
    }
}

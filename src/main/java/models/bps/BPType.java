package models.bps;

import io.ebean.annotation.DbEnumValue;

import org.jetbrains.annotations.NotNull;

public enum BPType {
  BP("bp"),
  CUSTOMER("customer"),
  SUPPLIER("supplier");

  final String dbValue;

  /**
   * Values are lowercased once here, so getValue always returns the lowercase text persisted.
   */
  BPType(@NotNull String dbValue) {
    this.dbValue = dbValue.toLowerCase();
  }

  /**
   * Returns the object value of this enum for persisting.
   */
  @DbEnumValue
  public String getValue() {
    return dbValue;
  }
}

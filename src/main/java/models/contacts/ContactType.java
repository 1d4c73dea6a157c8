package models.contacts;

import io.ebean.annotation.DbEnumValue;

import org.jetbrains.annotations.NotNull;

public enum ContactType {
  CONTACT("contact"),
  ADDRESS("address");

  final String dbValue;

  /**
   * Values are lowercased once here, so getValue always returns the lowercase text persisted.
   */
  ContactType(@NotNull String dbValue) {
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

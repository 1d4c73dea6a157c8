/*
 * Maps each response status to a lowercase string, which Jackson writes as its JSON value and
 * Ebean stores as its database value.
 */
package com.draradex.noms.webmodels;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import io.ebean.annotation.DbEnumValue;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum SuiteResponseStatus {
  SUCCESS("success"),
  ERROR("error"),
  WARNING("warning");

  final String dbValue;

  SuiteResponseStatus(String value) {
    dbValue = value;
  }

  @JsonValue
  @DbEnumValue
  public String getValue() {
    return dbValue;
  }
}

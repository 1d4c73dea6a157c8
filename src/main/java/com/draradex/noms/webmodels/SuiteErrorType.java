/*
 * Enumerates the error categories a suite response can report, with NOERROR meaning none.
 */
package com.draradex.noms.webmodels;

public enum SuiteErrorType {
  PERM,
  LOGINREQ,
  INPUT,
  UNKNOWN,
  API,
  NOERROR
}

/*
 * Declares a cursor-style result set for the suite's local storage: advance with next, then read
 * columns by index or label as text or int, check wasNull, and count columns.
 */
package com.draradex.noms.inmemdb;

public interface SuiteResultSet {

  public boolean next() throws Exception;

  public String getString(int columnIndex) throws Exception;

  public String getBinary(int columnIndex) throws Exception;

  public String getString(String columnLabel) throws Exception;

  public int getInt(int columnIndex) throws Exception;

  public int getColumnCount() throws Exception;

  boolean wasNull() throws Exception;

}

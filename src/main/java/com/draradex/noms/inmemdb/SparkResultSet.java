/*
 * Result set with no rows: next returns false at once, the column count is zero, and the getters
 * return null, 0 or false.
 */
package com.draradex.noms.inmemdb;

public class SparkResultSet implements SuiteResultSet {

	@Override
	public boolean next() throws Exception {
		return false;
	}

	@Override
	public String getString(int colInd) throws Exception {
		return null;
	}

	@Override
	public String getString(String colInd) throws Exception {
		return null;
	}

	@Override
	public String getBinary(int colInd) throws Exception {
		return null;
	}

	@Override
	public int getInt(int colInd) throws Exception {
		return 0;
	}

	@Override
	public int getColumnCount() throws Exception {
		return 0;
	}

	@Override
	public boolean wasNull() throws Exception {
		return false;
	}

}

/*
 * Adapts a JDBC ResultSet to SuiteResultSet, forwarding each call with the same one-based column
 * indexes, and adds a reader that turns a binary column into UTF-8 text.
 */
package com.draradex.noms.inmemdb;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.commons.io.IOUtils;

public class H2ResultSet implements SuiteResultSet {

	private ResultSet resultSet;

	public H2ResultSet(ResultSet _resultSet) throws Exception {
		setResultSet(_resultSet);
	}

	@Override
	public boolean next() throws Exception {
		return getResultSet().next();
	}

	@Override
	public String getString(String colName) throws Exception {
		return getResultSet().getString(colName);
	}

	@Override
	public String getString(int colInd) throws Exception {
		return getResultSet().getString(colInd);
	}

	/**
	 * Reads the whole stream as UTF-8, turning line feeds into spaces and removing carriage
	 * returns, so "a\r\nb" becomes "a b"; SQL NULL gives null.
	 */
	@Override
	public String getBinary(int colInd) throws Exception {
		final InputStream inpStream = getResultSet().getBinaryStream(colInd);
		if (inpStream != null) {
			String text = IOUtils.toString(inpStream,
				StandardCharsets.UTF_8.name());
			text = text.replace("\n", " ").replace("\r", "");
			return text;
		}
		else {
			return null;
		}
	}

	@Override
	public int getInt(int colInd) throws Exception {
		return getResultSet().getInt(colInd);
	}

	@Override
	public int getColumnCount() throws Exception {
		ResultSetMetaData rsmd = getResultSet().getMetaData();
		return rsmd.getColumnCount();
	}

	/**
	 * Refers to the column read last, so call it after getString or getInt.
	 */
	@Override
	public boolean wasNull() throws Exception {
		return getResultSet().wasNull();
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

}

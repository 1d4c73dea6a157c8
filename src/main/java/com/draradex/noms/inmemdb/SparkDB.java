/*
 * Storage backend that instance() builds when the configured type is Spark; every method body is
 * empty, so calls return without effect, and runQuery returns null.
 */
package com.draradex.noms.inmemdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SparkDB extends SuiteLocalStorage {

	/**
	 * Protected so creation goes through SuiteLocalStorage.instance(); unlike H2DB it does not
	 * check for an existing instance.
	 */
	protected SparkDB() throws Exception {
	}

	@Override
	public void close() throws Exception {

	}

	@Override
	public void CreateTableWithDataType(String tableName,
		List<InMemoryColumn> columns) throws Exception {

	}

	@Override
	public void AddColumn(int afterIndex, InMemoryColumn column,
		String tableName) throws Exception {

	}

	@Override
	public void executeBatch(List<Map<String, String>> valuesList,
		String tableName) throws Exception {

	}

	/**
	 * Returns null rather than an empty SuiteResultSet.
	 */
	@Override
	public SuiteResultSet runQuery(String querySQL) throws Exception {
		return null;
	}

	@Override
	public void dropIfExistDB(String TableName) throws Exception {

	}

	@Override
	public void dropDBandClose(String TableName) throws Exception {

	}

	@Override
	public void dropListOfTables(ArrayList<String> tables) throws Exception {

	}

	@Override
	public void dropAll() throws Exception {

	}

	@Override
	public void dropTable(String table) throws Exception {

	}

	@Override
	public void exportDB2CSV(String csvPath, String tableName) throws Exception {

	}

}

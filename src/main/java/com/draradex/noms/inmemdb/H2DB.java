/*
 * Implements local storage on an in-memory H2 database reached through one JDBC connection opened
 * when the singleton is built. The URL keeps the database alive after connections close
 * (DB_CLOSE_DELAY=-1) and sets LOCK_MODE=0. Auto-commit is off, so the DDL and drop methods commit
 * after executing, while executeBatch leaves its inserts uncommitted on the shared connection.
 * Tables are built from column descriptions and filled by INSERT text built from name-to-value
 * maps. They are read back by wrapping a JDBC ResultSet in H2ResultSet, and close drops every
 * object before closing the connection.
 */
package com.draradex.noms.inmemdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import play.Logger;

public class H2DB extends SuiteLocalStorage {

	private static final Logger.ALogger logger = Logger.of(H2DB.class);

	private static final String DB_DRIVER = "org.h2.Driver";
	private static final String DB_CONNECTION = "jdbc:h2:mem:b2winsuite400;DB_CLOSE_DELAY=-1;LOCK_MODE=0";
	private static final String DB_USER = "";
	private static final String DB_PASSWORD = "";
	private Connection connection = null;

	/**
	 * Only SuiteLocalStorage.instance() should build this, while no instance exists; any other
	 * construction throws. If getDBConnection fails it returns null and setAutoCommit then throws.
	 */
	protected H2DB() throws Exception {
		if (!isInstanceNull()) {
			throw new Exception(
				"Cannot initiate InMemoryDB class. Use SuiteLocalStorage class!");
		}
		connection = getDBConnection();
		connection.setAutoCommit(false);
		logger.info("Started a new H2 connection.");
	}

	@Override
	public void close() throws Exception {
		dropAll();
		connection.close();
		logger.info("Closed H2 connection.");
	}

	/**
	 * Null or unlisted datatypes become varchar of the column size, BINARY becomes varchar(512),
	 * SMALLINT and INTEGER share int, DATE gets a varchar three times the size, and TIMESTAMP is
	 * nullable with default null. Example: a DATE column of size 8 becomes varchar(24).
	 */
	@Override
	public void CreateTableWithDataType(String tableName,
		List<InMemoryColumn> columns) throws SQLException {
		if (!columns.isEmpty()) {
			String columnsSQL = "";
			for (InMemoryColumn column : columns) {

				if (column.getDatatype() == null) {
					columnsSQL += column.getName() + " varchar(" + column.
						getSize() + ")" + ", ";
				}
				else {
					switch (column.getDatatype()) {
						case BINARY:
							columnsSQL += column.getName() + " varchar(512)" + ", ";
							break;
						case BIGINT:
							columnsSQL += column.getName() + " bigint" + ", ";
							break;
						case SMALLINT:
						case INTEGER:
							columnsSQL += column.getName() + " int" + ", ";
							break;
						case DATE:
							columnsSQL += column.getName() + " varchar(" + (column.
								getSize() * 3) + ")" + ", ";
							break;
						case TIMESTAMP:
							columnsSQL += column.getName() + " TIMESTAMP NULL DEFAULT NULL" + ", ";
							break;
						default:
							columnsSQL += column.getName() + " varchar(" + column.
								getSize() + ")" + ", ";

					}
				}
			}
			// Cuts the ", " left after the last column.
			columnsSQL = columnsSQL.substring(0, columnsSQL.length() - 2);
			String createTblQuery = "CREATE TABLE " + tableName + "("
				+ columnsSQL + ")";
			logger.debug("Query: " + createTblQuery);

			try (Statement stmt = connection.createStatement()) {
				stmt.execute(createTblQuery);
			}
			connection.commit();
		}
		else {
			// An empty column list is rejected rather than creating a table with no columns.
			throw new SQLException("You should add columns!");
		}

	}

	/**
	 * The column is appended as varchar of its size whatever its datatype.
	 */
	@Override
	public void AddColumn(int afterIndex, InMemoryColumn column,
		String tableName) throws SQLException {
		try (Statement stmt = connection.createStatement()) {
			logger.info("InMemoryDB - Adding column: ");

			stmt.execute("ALTER TABLE " + tableName + " ADD " + column.getName()
				+ " varchar(" + column.getSize() + ")");
		}
		connection.commit();

	}

	/**
	 * Each map becomes one INSERT; keySet and entrySet of one map iterate in the same order, so
	 * names and values line up, and rows may name different columns. Any failure is logged and
	 * rethrown as a RuntimeException.
	 */
	@Override
	public void executeBatch(List<Map<String, String>> valuesList,
		String tableName) {
		try (
			Statement statement = connection.createStatement();) {

			for (Map<String, String> values : valuesList) {
				String joined = String.join(",", values.keySet());
				// Null map values become SQL NULL through stringJoinNull.
				String qArray = stringJoinNull(getValuesString(values));
				String InsertQuery = "INSERT INTO " + tableName + "(" + joined
					+ ") values(" + qArray + ")";
				statement.addBatch(InsertQuery);
			}
			statement.executeBatch();
		} catch (Exception e) {
			logger.error("Error in execute batch. " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * The wrapped result set is tied to the shared connection, so it must be read before the
	 * connection closes.
	 */
	@Override
	public SuiteResultSet runQuery(String querySQL) throws Exception {
		return new H2ResultSet(query(querySQL));
	}

	/**
	 * Failures are logged and not thrown, so callers never see an exception from a missing table.
	 */
	@Override
	public void dropIfExistDB(String TableName) {
		try {
			try (Statement stmt = connection.createStatement()) {
				stmt.execute("DROP TABLE IF EXISTS " + TableName);
			}
			connection.commit();
			logger.info("DB Table " + TableName + " dropped (if exist).");
		} catch (SQLException e) {
			logger.error("SQL Exception Message " + e.getLocalizedMessage());
		} catch (Exception e) {
			logger.error("Exception Message " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The connection is closed whether or not the drop works, so this instance can run no further
	 * statements.
	 */
	@Override
	public void dropDBandClose(String TableName) throws SQLException {
		try {
			try (Statement stmt = connection.createStatement()) {
				stmt.execute("DROP TABLE " + TableName);
			}
			connection.commit();
			logger.info("DB Table " + TableName + " dropped.");
		} catch (SQLException e) {
			logger.error("SQLException Message " + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			logger.error("Exception Message " + e.getMessage(), e);
		} finally {
			connection.close();
		}
	}

	/**
	 * dropTable logs its own failures, so one missing table does not stop the rest.
	 */
	@Override
	public void dropListOfTables(ArrayList<String> tables) throws Exception {
		logger.info("Deleting all table:");
		for (String TableName : tables) {
			dropTable(TableName);
		}
	}

	/**
	 * Removes every table and other object in the database; a failure only logs a warning.
	 */
	@Override
	public void dropAll() throws Exception {
		logger.info("H2: Dropping all objects");
		try {
			try (Statement stmt = connection.createStatement()) {
				stmt.execute("DROP ALL OBJECTS");
			}
			connection.commit();
		} catch (Exception e) {
			logger.warn(
				"H2: Could not drop all objects not found while trying to cleanup! {}",
				e.getMessage());
		}
	}

	@Override
	public void dropTable(String table) throws Exception {
		try {
			try (Statement stmt = connection.createStatement()) {
				stmt.execute("DROP TABLE " + table);
			}
			connection.commit();
			logger.info("DB Table " + table + " dropped.");
		} catch (Exception e) {
			logger.warn(table
				+ " was not found while trying to cleanup! {}", e.getMessage());
		}
	}

	/**
	 * A new Statement per query lets several result sets stay open at once.
	 */
	private ResultSet query(String query) throws SQLException {
		Statement stmt = connection.createStatement();
		return stmt.executeQuery(query);
	}

	/**
	 * Joins with commas, writing NULL for null entries: ['a', null, 'b'] gives 'a',NULL,'b'; an
	 * empty list gives "".
	 */
	private String stringJoinNull(List<String> strList) {
		String result = "";
		String tempStr = "";
		if (strList != null && strList.size() > 0) {
			result = strList.get(0);
			if (result == null) {
				result = "NULL";
			}
		}
		for (int i = 1; i < strList.size(); ++i) {
			tempStr = strList.get(i);
			if (tempStr == null) {
				result += ",NULL";
			}
			else {
				result += "," + tempStr;
			}
		}
		return result;
	}

	/**
	 * Driver loading and connecting both only log their failures, so the method returns null when
	 * no connection could be made.
	 */
	private Connection getDBConnection() {
		Connection dbConnection = null;
		try {
			Class.forName(DB_DRIVER);
		} catch (ClassNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		try {
			dbConnection = DriverManager.getConnection(DB_CONNECTION,
				DB_USER, DB_PASSWORD);
			logger.info("Creating new H2 connection {}", DB_CONNECTION);
			return dbConnection;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		}
		return dbConnection;
	}

	/**
	 * Wraps each value in single quotes; null stays null for stringJoinNull to render as NULL.
	 */
	private List<String> getValuesString(Map<String, String> values) {
		List<String> arr = new ArrayList<>();

		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (entry.getValue() == null) {
				arr.add(null);
			}
			else {
				// quotes inside the value are doubled so the SQL literal stays intact
				arr.add("'" + entry.getValue().replace("'", "''") + "'");
			}
		}
		return arr;
	}

	/**
	 * H2's CSVWRITE procedure writes the whole table to csvPath as UTF-8 comma-separated text,
	 * with the file written by the database engine itself.
	 */
	@Override
	public void exportDB2CSV(String csvPath, String tableName) throws
		SQLException {
		logger.debug("Exporting DB to: " + csvPath);
		try (PreparedStatement stmt = connection.prepareStatement(
			"CALL CSVWRITE(?, ?, 'charset=UTF-8 fieldSeparator=,')")) {
			stmt.setString(1, csvPath);
			stmt.setString(2, "SELECT * FROM " + tableName);
			stmt.executeQuery();
		}
	}

	/*============ Deprecated =============*/
	@Deprecated
	public void dropAllAndClose(ArrayList<String> tables) throws SQLException {
		// Drops each listed table, then closes the shared connection in every case.
		try {
			for (String TableName : tables) {
				dropTable(TableName);
			}
		} catch (SQLException e) {
			logger.error("SQLException Message " + e.getLocalizedMessage(), e);
		} catch (Exception e) {
			logger.error("Exception Message " + e.getMessage(), e);
		} finally {
			connection.close();
		}
	}

	/**
	 * Runs the queued inserts and closes the statement, ending the batchStartInsert and
	 * batchAddRow sequence.
	 */
	@Deprecated
	public void batchExecute(Statement statement) throws SQLException {
		statement.executeBatch();
		statement.close();
	}

	/**
	 * First step of the older insert sequence; the caller owns the returned statement.
	 */
	@Deprecated()
	public Statement batchStartInsert() throws SQLException {
		return connection.createStatement();
	}

	/**
	 * Builds the same INSERT text as executeBatch and queues it on the given statement.
	 */
	@Deprecated
	public void batchAddRow(Statement statement, Map<String, String> values,
		String tableName) throws SQLException {
		String joined = String.join(",", values.keySet());
		String qArray = stringJoinNull(getValuesString(values));
		String InsertQuery = "INSERT INTO " + tableName + "(" + joined
			+ ") values(" + qArray + ")";
		statement.addBatch(InsertQuery);
	}

	/**
	 * Creates every column as varchar of its size, ignoring datatype.
	 */
	@Deprecated
	public void CreateNewTable(String tableName, List<InMemoryColumn> columns)
		throws Exception {
		if (!columns.isEmpty()) {
			StringBuilder columnsSQL = new StringBuilder();
			for (InMemoryColumn column : columns) {
				columnsSQL.append(column.getName()).append(" varchar(").
					append(column.getSize()).append(")").append(", ");
			}
			columnsSQL = new StringBuilder(columnsSQL.substring(0, columnsSQL.length() - 2));
			String createTblQuery = "CREATE TABLE " + tableName + "("
				+ columnsSQL + ")";
			logger.debug("Query: " + createTblQuery);

			Statement stmt = connection.createStatement();
			stmt.execute(createTblQuery);
			connection.commit();
		}
		else {
			throw new Exception("You should add columns!");
		}
	}

	/**
	 * The index is named IDX followed by the column name.
	 */
	@Deprecated
	public void AddColumnIndex(InMemoryColumn column, String tableName) throws
		SQLException {
		Statement stmt = connection.createStatement();
		stmt.execute(
			"CREATE INDEX " + "IDX" + column.getName() + " ON " + tableName + "("
				+ column.getName() + ")");
		connection.commit();
	}

}

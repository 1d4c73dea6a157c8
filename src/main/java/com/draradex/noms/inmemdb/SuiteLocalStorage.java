/*
 * Holds the process-wide storage backend as a lazily built singleton, picking H2 or Spark from
 * AppConfig on the first instance() call. Each call records the time of use. cleanUp closes and
 * discards the instance after OPEN_CONNECTION_HOURS without use, while closeNow does so at once,
 * and the next instance() builds a fresh backend. Subclasses supply the table, batch insert,
 * query, drop and export operations.
 */
package com.draradex.noms.inmemdb;

import com.draradex.core.defines.LocalStorageType;
import com.draradex.core.helpers.AppConfig;

import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SuiteLocalStorage {

	private static final Logger log = LoggerFactory.
		getLogger(SuiteLocalStorage.class);

	/**
	 * Shared by all callers; set back to null after close so instance() builds a new one.
	 */
	private static SuiteLocalStorage _instance = null;
	private static Instant lastUsage = null;
	private static final int OPEN_CONNECTION_HOURS = 8;

	public static SuiteLocalStorage instance() throws Exception {

		// Stamped on every access, including the first, so the idle timer restarts each time.
		lastUsage = Instant.now();
		if (_instance == null) {
			log.info("Generating a new SuiteLocalStorage. " + lastUsage);
			if (AppConfig.localStorageType.equals(LocalStorageType.H2)) {
				_instance = new H2DB();
			}
			else if (AppConfig.localStorageType.equals(
				LocalStorageType.Spark)) {
				_instance = new SparkDB();
			}
		}

		// Reached when the configured type matches neither H2 nor Spark.
		if (_instance == null) {
			throw new Exception(
				"Local Storage is not defined or unknown: " + AppConfig.localStorageType);
		}

		return _instance;
	}

	public static void cleanUp() throws Exception {
		Instant now = Instant.now();
		log.trace("Cleaning up SuiteLocalStorage. Now: " + now);

		if (_instance != null && lastUsage != null) {
			// Example: last use at 01:00 and cleanup at 09:30 gives a cutoff of 01:30, so the
			// instance is closed; a cleanup at 08:30 keeps it.
			if (lastUsage.isBefore(now.minus(OPEN_CONNECTION_HOURS, ChronoUnit.HOURS))) {
				try {
					// Only SQLException is caught; other exceptions from close propagate and leave
					// _instance set.
					_instance.close();
				} catch (SQLException throwable) {
					throwable.printStackTrace();
				}
				_instance = null;
			}
		}
	}

	public static void closeNow() throws Exception {
		final Instant now = Instant.now();
		log.info("Cleaning up Now SuiteLocalStorage. Now: " + now);
		if (_instance != null) {
			try {
				_instance.close();
			} catch (SQLException throwables) {
				throwables.printStackTrace();
			}
			_instance = null;
		}
		else {
			log.info("Instance is null. Now: " + now);
		}
	}

	/**
	 * H2DB's constructor uses this to refuse a second instance.
	 */
	public static boolean isInstanceNull() {
		return _instance == null;
	}

	public abstract void close() throws Exception;

	public abstract void CreateTableWithDataType(String tableName,
		List<InMemoryColumn> columns) throws Exception;

	public abstract void AddColumn(int afterIndex, InMemoryColumn column,
		String tableName) throws Exception;

	public abstract void executeBatch(List<Map<String, String>> valuesList,
		String tableName) throws Exception;

	public abstract SuiteResultSet runQuery(String querySQL) throws Exception;

	public abstract void dropIfExistDB(String TableName) throws Exception;

	public abstract void dropDBandClose(String TableName) throws Exception;

	public abstract void dropListOfTables(ArrayList<String> tables) throws
		Exception;

	public abstract void dropAll() throws Exception;

	public abstract void dropTable(String table) throws Exception;

	public abstract void exportDB2CSV(String csvPath, String tableName) throws
		Exception;

}

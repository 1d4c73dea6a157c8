/*
 * Exports the results of SQL queries run on the shared local storage to UTF-8 files, as quoted
 * comma-separated text, as pipe-delimited text, or as a paged fixed-width report. The CSV and pipe
 * exports open a PrintWriter, write a header row from the metadata's header names, then stream
 * each result row through writeDataToFile. They close the writer in a finally block and return the
 * number of data rows. The text report instead right-aligns values to the metadata column widths
 * and repeats a title block on each page of pageLength lines. The metadata and logger must be set
 * before any export, since these methods dereference both.
 */
package com.draradex.noms.inmemdb;

import com.draradex.core.helpers.TextHelper;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class DBOutput {

	/**
	 * Default lines per page for the text report; the constructor overwrites it. The count
	 * includes title lines and the two blank lines added at each page end.
	 */
	private int pageLength = 60;
	private DBOutputMetaData dbOutputMetadate;
	private Logger logger;

	public DBOutput(DBOutputMetaData _dbOutputMetadate, Logger _logger,
		int _pageLength) {
		setLogger(_logger);
		setDbOutputMetadate(_dbOutputMetadate);
		setPageLength(_pageLength);
	}

	/**
	 * Builds a six-line title block: company with the description (line breaks stripped), date, a
	 * blank line, then the header line framed by dash lines of its own length. Example: headers A
	 * and B with widths 5 and 3 give "    A|  B", 9 characters, so each dash line is 9 dashes.
	 */
	private List<String> getTitle(List<String> headerData) {
		List<String> header = new ArrayList<>();
		String headerLine = generateHeaderLine(headerData,
			getDbOutputMetadate().getColsWidth());
		int headLength = headerLine.length();
		// Right-aligns one space in headLength characters, then turns every space into a dash.
		String DashLine = String.format("%" + (headLength) + "s", " ").
			replace(" ", "-");
		header.add(
			"Company: " + getDbOutputMetadate().getCompany() + "                                  "
				+ getDbOutputMetadate().getDescription().replace("\n", "").
				replace("\r", ""));
		header.add("Date   : " + getDbOutputMetadate().getDate());
		header.add("");
		header.add(DashLine);
		header.add(headerLine);
		header.add(DashLine);
		return header;
	}

	/**
	 * Right-aligns each header name to its column width and joins them with "|", dropping the last
	 * pipe; colsWidth must have at least as many entries as headerData. An empty header list gives
	 * "".
	 */
	private String generateHeaderLine(List<String> headerData,
		List<Integer> colsWidth) {
		String headLine = "";
		logger.debug("generateTitlesLine- H: " + headerData + " W: " + colsWidth);
		for (int col = 0; col < headerData.size(); col++) {
			headLine += String.format("%" + (colsWidth.get(col)) + "s",
				headerData.get(col))
				+ "|";
		}
		if (headLine.isEmpty()) {
			return "";
		}
		return headLine.substring(0, headLine.length() - 1);
	}

	/**
	 * Pipe-delimited export of every column of the table, with all header names.
	 */
	public int exportDB2new(String newPath, String tableName) throws Exception {
		String sqlStr = "select * from " + tableName;
		return writeSQLtoNewFile(newPath, sqlStr, null);
	}

	/**
	 * cols picks and orders the header names by index into headerData, while data rows come from
	 * sqlStr unchanged, so the query must select the matching columns.
	 */
	public int writeSQLtoCSV(String newPath, String sqlStr,
		List<Integer> cols) throws Exception {
		long startTime = TextHelper.startTime();
		int numOfRow = 0;
		// Creates or truncates the target file.
		PrintWriter writer = new PrintWriter(newPath, "UTF-8");
		try {
			writeHeadersToFile(writer, cols, ",");
			numOfRow = writeDataToFile(writer, newPath, sqlStr, ",");
		}
		finally {
			writer.close();
		}
		logger.debug(
			"Finished Exporting DB to CSV file: " + newPath + ". (Took: "
				+ TextHelper.endTime(startTime) + ").");
		return numOfRow;
	}

	/**
	 * With cols null every header name is written in order, otherwise only those at the given
	 * indexes, so a non-null cols needs at least one entry. Nothing is written when headerData is
	 * empty.
	 */
	private void writeHeadersToFile(PrintWriter writer, List<Integer> cols,
		String delim) {
		String wLine = "";
		List<String> headerData = getDbOutputMetadate().getHeaderData();
		if (headerData.size() > 0) {
			if (cols == null) {
				wLine = fixFieldCSV(headerData.get(0), delim);
				for (int i = 1; i < headerData.size(); i++) {
					wLine += (delim + fixFieldCSV(headerData.get(i), delim));
				}
				writer.println(wLine);
			}
			else {
				wLine = fixFieldCSV(headerData.get(cols.get(0)), delim);
				for (int i = 1; i < cols.size(); i++) {
					wLine += (delim + fixFieldCSV(headerData.get(cols.get(i)),
						delim));
				}
				writer.println(wLine);
			}
		}
	}

	/**
	 * Runs the query and writes one line per row; SQL NULL becomes an empty field, line breaks are
	 * removed from values, and every field passes through fixFieldCSV.
	 */
	private int writeDataToFile(PrintWriter writer, String newPath,
		String sqlStr, String delim) throws Exception {
		int columnCount = 0;
		int col = 0;
		String detLine = "";
		String resultValue = "";
		int numOfRow = 0;
		SuiteResultSet rs = getLocalStorageInstance().runQuery(sqlStr);
		columnCount = rs.getColumnCount();
		while (rs.next()) {
			// Columns 1 to columnCount-1 get a trailing delimiter; the loop leaves col at
			// columnCount, so the last column is read below without one, and a one-column result
			// skips the loop.
			for (col = 1; col < columnCount; col++) {
				resultValue = rs.getString(col);
				if (rs.wasNull()) {
					resultValue = "";
				}
				else {
					resultValue = resultValue.replace("\n", "").replace("\r",
						"");
				}
				detLine += fixFieldCSV(resultValue, delim) + delim;
			}
			resultValue = rs.getString(col);
			if (rs.wasNull()) {
				resultValue = "";
			}
			else {
				resultValue = resultValue.replace("\n", "").replace("\r", "");
			}
			detLine += fixFieldCSV(resultValue, delim);
			writer.println(detLine);
			detLine = "";
			numOfRow++;
		}
		return numOfRow;
	}

	/**
	 * Pipe output is written as is; otherwise the field is wrapped in double quotes and inner
	 * quotes doubled, so a"b becomes "a""b". field must be non-null, which the callers ensure by
	 * passing "" for NULL.
	 */
	private String fixFieldCSV(String field, String delim) {
		if (delim.equals("|")) {
			return field;
		}
		return "\"" + field.replace("\"", "\"\"") + "\"";
	}

	public int writeSQLtoNewFile(String newPath, String sqlStr,
		List<Integer> cols) throws Exception {
		long startTime = TextHelper.startTime();
		int numOfRow = 0;
		PrintWriter writer = new PrintWriter(newPath, "UTF-8");
		try {
			writeHeadersToFile(writer, cols, "|");
			numOfRow = writeDataToFile(writer, newPath, sqlStr, "|");
		}
		finally {
			writer.close();
		}
		logger.debug(
			"Finished Exporting DB to new file: " + newPath + ". (Took: "
				+ TextHelper.endTime(startTime) + ").");
		return numOfRow;
	}

	/**
	 * Paged report; with pageLength 60 the first row triggers the 6-line title (lineNum 6), 52
	 * rows bring lineNum to 58, then (58+2)%60 adds two blank lines to reach 60, and the next row
	 * starts a new page.
	 */
	public void writeSQLtoTextFile(String textPath, String sqlStr) throws
		Exception {
		int columnCount = 0;
		int col = 0;
		int lineNum = 0;
		String detLine = "";
		String resultValue = "";
		PrintWriter writer = new PrintWriter(textPath,
			StandardCharsets.UTF_8);
		try {
		List<String> reportTitle = getTitle(getDbOutputMetadate().
			getHeaderData());
		int titleSize = reportTitle.size();
		SuiteResultSet rs = getLocalStorageInstance().runQuery(sqlStr);
		columnCount = rs.getColumnCount();
		List<Integer> colsWidth = getDbOutputMetadate().getColsWidth();
		while (rs.next()) {
			// A page starts whenever the running count is a multiple of pageLength; the title
			// lines count toward the page.
			if (lineNum % pageLength == 0) { // New Page
				for (String headLine : reportTitle) {
					writer.println(headLine);
				}
				lineNum += titleSize;
			}
			for (col = 1; col <= columnCount; col++) {
				resultValue = rs.getString(col);
				if (rs.wasNull()) {
					resultValue = "";
				}
				else {
					resultValue = resultValue.replace("\n", "").replace("\r",
						"");
				}
				// colsWidth is zero-based while result columns are one-based, hence col - 1;
				// longer values are not cut to the width.
				detLine += String.format("%" + (colsWidth.get(col - 1)) + "s",
					resultValue) + "|";
			}
			// Needs at least one column, otherwise detLine is empty here.
			detLine = detLine.substring(0, detLine.length() - 1); // remove last pipe
			writer.println(detLine);
			detLine = "";
			lineNum++;
			// Two blank lines end a page so the count lands on a multiple of pageLength for the
			// next title.
			if ((lineNum + 2) % pageLength == 0) {
				writer.println("");
				writer.println("");
				lineNum += 2;
			}
		}
		}
		finally {
			writer.close();
		}
		logger.debug(
			"DBOutput - Finished Exporting DB to text file: " + textPath + ".");
	}

	/**
	 * Selects the given fields, or "*" when fields is null or empty, removing line breaks from the
	 * second field onward, then writes pipe-delimited output with the header names chosen by cols.
	 */
	public int exportSpecificDBColumns(String newPath, String tableName,
		List<String> fields, List<Integer> cols) throws Exception {
		String sqlStr = "";
		String selectFields = "*";
		String currField = "";
		if (fields != null && fields.size() > 0) {
			selectFields = fields.get(0);
			for (int i = 1; i < fields.size(); i++) {
				currField = fields.get(i);
				currField = currField.replace("\n", "").replace("\r", "");
				selectFields += ("," + currField);
			}
		}
		sqlStr = "select " + selectFields + " from " + tableName;
		return writeSQLtoNewFile(newPath, sqlStr, cols);
	}

	/**
	 * Every query goes through the process-wide storage singleton, built on first use.
	 */
	public SuiteLocalStorage getLocalStorageInstance() throws Exception {
		return SuiteLocalStorage.instance();
	}

	public DBOutputMetaData getDbOutputMetadate() {
		return dbOutputMetadate;
	}

	public void setDbOutputMetadate(DBOutputMetaData dbOutputMetadate) {
		this.dbOutputMetadate = dbOutputMetadate;
	}

	public void setLogger(Logger _logger) {
		logger = _logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public int getPageLength() {
		return pageLength;
	}

	public void setPageLength(int pageLength) {
		this.pageLength = pageLength;
	}

}

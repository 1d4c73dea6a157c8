/*
 * Maps one row of the reports_analytics table, which records a single report run, and supplies the
 * queries that page through those rows and build chart and summary data from them. Static finders
 * and report methods either go through Ebean's query builder or build native SQL, branching on
 * AppConfig for Oracle and MSSQL. Getters and setters route through the _ebean_get_/_ebean_set_
 * methods, which call the EntityBeanIntercept so that Ebean can lazy-load and track changes. The
 * index of each property in _ebean_props must match the indexes used by those methods and by the
 * switch-based field accessors. The JSON data column holds the values that pie() totals, and a
 * shared static map caches user names for the username JSON property.
 */
package models.reports.analytics;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draradex.core.helpers.AdminLog;
import com.draradex.core.helpers.AppConfig;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.SqlQuery;
import io.ebean.SqlRow;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.UpdatedTimestamp;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;
import io.ebeaninternal.server.query.DefaultSqlRow;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import models.reports.run.ReportRunSrc;
import models.users.User;

import play.Logger;

/**
 * Persisted by Ebean into reports_analytics; the class implements EntityBean itself, so every
 * property read and write below runs through the intercept instead of touching the fields
 * directly.
 */
@Entity
@Table(name = "reports_analytics")
public class Analytics extends Model implements EntityBean {

	private static final Logger.ALogger logger = Logger.of(Analytics.class);

	/**
	 * Accepts a letter or underscore followed by letters, digits or underscores, so "run_mode"
	 * passes but "run_mode, id" or "format;x" fails. UserPieReport uses it before splicing a
	 * column name into SQL.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * Shared by every instance and every thread for the life of the class, mapping a user id to
	 * that user's username so that getUserName hits the users table at most once per id. Entries
	 * are never removed.
	 */
	@JsonIgnore
	@Transient
	private static Map<Integer, String> userNames = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * Property index 0. Stays 0 until the row is saved, and _ebean_getIdentity treats 0 as "not
	 * yet persisted".
	 */
	@Id
	@Column(name = "id")
	private long id;
	
	/**
	 * The raw SQL in exportConvertSummary compares this column, as run_mode, against the literals
	 * 'b2win' and 'mm'.
	 */
	@Column(length = 8)
	private String runMode;
	
	/**
	 * Stored in a column named src, not source, and the raw SQL in exportConvertSummary filters on
	 * src = 'builder'.
	 */
	@Index
	@Column(name = "src", length = 8)
	private ReportRunSrc source;
	
	@Index
	@Column(name = "runid")
	private long runid;	
	
	/**
	 * In getPage and the chart queries a userid argument of -1 means all users, while getUserName
	 * treats any value of 0 or below as having no user.
	 */
	@Index
	private int userid;
	
	@Index
	@Column(length = 64)
	private String reportid;
	
	@Index
	@Column(length = 128)
	private String reportName;

	@Column(length = 64)
	private String reportValue;
	
	@Column(length = 64)
	private String reportType;	

	@Column(length = 64)
	private String keyId;
	
	@Column(length = 64)
	private String bpCode;	
	
	@Column(length = 64)
	private String contactCode;
	
	@Column(name = "bookid")
	private int bookId;
	
	@Column(length = 64)
	private String abName;
	
	@Column(length = 128)
	private String var1;

	@Column(length = 128)
	private String var2;

	@Column(length = 128)
	private String var3;
	
	private boolean actionLaunch;
	
	private boolean actionArchive;
	
	private boolean actionPrint;
	
	private boolean actionEmail;
	
	private boolean actionFax;
	
	private boolean actionDMS;
	
	private boolean actionDownload;
	
	@Column(length = 32)
	private String company;
	
	@Column(length = 32)
	private String inputServer;
	
	@Index
	@Column(length = 12)
	private String format;

	/**
	 * Every report query below counts only rows whose run_status matches 'completed'. Because the
	 * pattern has no wildcards, LIKE works here as an exact match.
	 */
	@Index
	@Column(length = 20)
	private String runStatus;

	/**
	 * Stored as JSONB. The shown code reads getBpName and getAmount from it in pie() and sets the
	 * admin log in CreateEditRow; it stays null for beans built with the no-arg constructor until
	 * something sets it.
	 */
	@DbJsonB
	@Column(name = "data")
	private AnalyticsData data;

	/**
	 * Filled in by Ebean on insert, and used for the date range and date grouping of every chart
	 * query.
	 */
	@Index
	@CreatedTimestamp
	private Timestamp created;

	/**
	 * Acts as the optimistic-lock version and is refreshed on every update. It is kept out of the
	 * JSON output.
	 */
	@JsonIgnore
	@Version
	@UpdatedTimestamp
	private Timestamp updated;	

	/**
	 * The position of each name is its property index. preGetter, preSetter, setLoadedProperty and
	 * the four switch methods all use the same numbers, so a property must be added or moved in
	 * every one of those places at once.
	 */
	public static String[] _ebean_props = {"id", "runMode", "source", "runid", "userid", "reportid", "reportName",
			"reportValue", "reportType", "keyId", "bpCode", "contactCode", "bookId", "abName", "var1", "var2", "var3",
			"actionLaunch", "actionArchive", "actionPrint", "actionEmail", "actionFax", "actionDMS", "actionDownload",
			"company", "inputServer", "format", "runStatus", "data", "created", "updated"};

	/**
	 * Created with the bean, so the intercept exists before the constructor body calls the
	 * setters.
	 */
	protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

	/**
	 * Transient and filled lazily by _ebean_getIdentity. Once set, it never changes for this
	 * instance.
	 */
	protected transient Object _ebean_identity;
	
	/**
	 * Unlike the no-arg constructor, which Ebean uses when loading rows, this one always attaches
	 * an empty AnalyticsData. That is why CreateEditRow can call getData() without a null check.
	 */
	public Analytics(ReportRunSrc source, String runMode, long runid) {
		this.setSource(source);
		this.setRunMode(runMode);
		this.setRunid(runid);
		this.setData(new AnalyticsData());		
	}	
	
	/**
	 * Looks the row up by primary key through Ebean; when no row has that id the result is null.
	 */
	public static Analytics getbyid(long analyticsId) {
		return DB.find(Analytics.class, analyticsId);
	}	
	
	/**
	 * sortBy is passed to Ebean as an order-by clause such as "created DESC". Pages are 1-based.
	 */
	public static PagedList<Analytics> getPage(int page, int pagelimit, String sortBy) {
		// For page 3 with pagelimit 20, (3 - 1) * 20 = 40, so the result starts at row 40 and
		// holds at most 20 rows. Page 0 would give a negative first row.
		PagedList<Analytics> query = DB.find(Analytics.class)
												.order(sortBy)
												.setFirstRow((page - 1) * pagelimit)
												.setMaxRows(pagelimit)
												.findPagedList();
		
		return query;
	}
	
	public static PagedList<Analytics> getPage(int page, int pagelimit, int userid) {
		PagedList<Analytics> query;
		// -1 selects every user's rows; any other value filters on that userid. Both branches sort
		// newest first and page the same way as the overload above.
		if (userid == -1) {
			query = DB.find(Analytics.class)
					.order("created DESC")
					.setFirstRow((page - 1) * pagelimit)
					.setMaxRows(pagelimit)
					.findPagedList();
		} else {
			query = DB.find(Analytics.class)
					.where()
					.eq("userid", userid)
					.order("created DESC")
					.setFirstRow((page - 1) * pagelimit)
					.setMaxRows(pagelimit)
					.findPagedList();
		}
		
		return query;
	}	
	
	/**
	 * Builds a new row for one run, fills in the report id, name and value, attaches the admin log
	 * to the JSON data, and inserts the row at once.
	 */
	public static Analytics CreateEditRow(ReportRunSrc source, String runMode, long runid, 
			  String report, String reportName, String reportValue, AdminLog adminLog) {
        Analytics aRow = new Analytics(source, runMode, runid);
        aRow.setReportid(report);
        aRow.setReportName(reportName);
        aRow.setReportValue(reportValue);
        // This data object was created by the constructor, so it cannot be null here, and the
        // admin log is saved inside the JSON column along with the row.
        var data = aRow.getData();
		data.setAdminLog(adminLog);

        // The bean is new, so save() inserts it, and the generated id is set on the bean by the
        // time the log line below reads getId().
        aRow.save();
        
        logger.info("Created for run #" + runid + " finished, row #" + aRow.getId() + ".");        
        
        return aRow;
    }
	
	/**
	 * Counts every row in the table with no filter, so the total includes runs of any status.
	 */
	public static int getTotalAnalytics() {
		return DB.find(Analytics.class)
				.where()
				.findCount();
	}
	
	/**
	 * Sums amount per bp_name for completed runs created between the two timestamps, bounds
	 * inclusive. Both live in the JSON data column, so the rows are summed here: each result row
	 * is the first row of its bp_name, with its created time.
	 */
	public static List<SqlRow> pie(Timestamp from, Timestamp to ) {
		// Keyed by bp_name and kept in insertion order. Rows arrive in ascending id order, so the
		// result lists each bp_name in the order of its lowest-id row, and a null bp_name is a
		// valid key of its own.
		Map<String, SqlRow> byBp = new LinkedHashMap<>();
		// Loads every matching entity in full and groups them in memory. Work and memory therefore
		// grow with the number of completed rows in the range.
		for (Analytics row : DB.find(Analytics.class).where().like("runStatus", "completed")
				.between("created", from, to).orderBy("id").findList()) {
			AnalyticsData data = row.getData();
			// A row with no JSON data is grouped under a null bp_name and adds 0 to its amount.
			String bpName = data != null ? data.getBpName() : null;
			SqlRow bpRow = byBp.get(bpName);
			if (bpRow == null) {
				// The row type that DB.sqlQuery gives.
				bpRow = new DefaultSqlRow(3, 0.75f, "true", false);
				bpRow.put("created", row.getCreated());
				bpRow.put("bp_name", bpName);
				bpRow.put("amount", 0.0);
				byBp.put(bpName, bpRow);
			}
			// Adds each row's amount to its group's running total. For example, rows with amounts
			// 10 and 5 under the same bp_name end with amount 15.0, and created keeps the
			// timestamp of the first of those rows.
			bpRow.put("amount", bpRow.getDouble("amount") + (data != null ? data.getAmount() : 0));
		}
		// Copies the map's values into a list in the map's order. An empty range gives an empty
		// list.
		return new ArrayList<>(byBp.values());
	}

	/**
	 * Returns one row per calendar day, with columns date and number, counting completed runs for
	 * one user or, with userid -1, for all users. Both from and to are inclusive as whole days.
	 */
	public static List<SqlRow> UserBar(int userid, Date from, Date to) {
		// 1000 * 60 * 60 * 24 = 86,400,000 ms. This fits in an int, so the multiplication cannot
		// overflow before it is widened to long.
		final long oneDay = 1000 * 60 * 60 * 24;

		// Moves the upper bound forward one day. A BETWEEN on date-only literals then takes in
		// rows from any time on the original last day: a to of day D becomes the literal for D+1,
		// which covers everything up to D+1 at midnight.
		to = new Date(to.getTime() + oneDay);

		String sql = "";
		// Each call makes its own SimpleDateFormat, so no formatter is shared between threads. The
		// result is a quoted literal in the JVM's default time zone.
		String fromstr = "'" + new SimpleDateFormat("yyyy-MM-dd").format(from) + "'";
		String tostr = "'" + new SimpleDateFormat("yyyy-MM-dd").format(to) + "'";

		// For Oracle the quoted strings are wrapped in TO_DATE with the same pattern, so the
		// database compares dates rather than strings.
		if (AppConfig.isOracle()) {
			fromstr = "TO_DATE(" + fromstr + ", 'yyyy-MM-dd')";
			tostr = "TO_DATE(" + tostr + ", 'yyyy-MM-dd')";
		}

		String where;
		// The userid is an int, so it is placed straight into the SQL as a number.
		if (userid == -1) {
			where = "created between " + fromstr + " AND " + tostr;
		} else {
			where = "userid = " + userid + " AND created between " + fromstr + " AND " + tostr;
		}


		// Oracle formats each created value as text to group by day and quotes the aliases "date"
		// and "number" to keep them in lower case.
		if (AppConfig.isOracle()) {
			sql = "SELECT to_char(created, 'yyyy-MM-dd') AS \"date\", count(id) as \"number\" " +
					"FROM reports_analytics " +
					"WHERE run_status like 'completed' AND " + where + " " +
					"GROUP BY to_char(created, 'yyyy-MM-dd')";
		} else if (AppConfig.isMSSQL()) {
			// MSSQL cannot group by a select alias, so it repeats the CAST expression in GROUP BY.
			sql = "SELECT CAST(created AS DATE) as date, count(id) as number " +
					"FROM reports_analytics " +
					"WHERE run_status like 'completed' AND " + where + " " +
					"GROUP BY CAST(created AS DATE)";
		} else {
			// Other databases group by the alias date, which depends on the database accepting
			// select aliases in GROUP BY.
			sql = "SELECT CAST(created AS DATE) as date, count(id) as number " +
					"FROM reports_analytics " +
					"WHERE run_status like 'completed' AND " + where + " " +
					"GROUP BY date";
		}
		// Returns raw rows, with column names taken from the aliases above.
		return DB.sqlQuery(sql).findList();
	}

	/**
	 * Counts completed runs grouped by the column named in groupby, returning that column and
	 * number for each distinct value. Unlike UserBar, the to bound is not moved forward, so the
	 * range ends at the start of the to day.
	 */
	public static List<SqlRow> UserPieReport(int userid, Date from, Date to, String groupby) {

		// A null or non-identifier groupby is rejected before any SQL is built, with an
		// IllegalArgumentException naming the bad value.
		if (groupby == null || !COLUMN_NAME.matcher(groupby).matches()) {
			throw new IllegalArgumentException("Invalid group by column: " + groupby);
		}

		String sql = "";
		// The date literals are built exactly as in UserBar, including the TO_DATE wrapping for
		// Oracle.
		String fromstr = "'" + new SimpleDateFormat("yyyy-MM-dd").format(from) + "'";
		String tostr = "'" + new SimpleDateFormat("yyyy-MM-dd").format(to) + "'";

		if (AppConfig.isOracle()) {
			fromstr = "TO_DATE(" + fromstr + ", 'yyyy-MM-dd')";
			tostr = "TO_DATE(" + tostr + ", 'yyyy-MM-dd')";
		}

		String where;
		if (userid == -1) {
			where = "created between " + fromstr + " AND " + tostr;
		} else {
			where = "userid = " + userid + " AND created between " + fromstr + " AND " + tostr;
		}

		// groupby appears both as a selected column and as the GROUP BY key, so the column name it
		// gives must exist in reports_analytics.
		sql = "SELECT " + groupby + " , count(id) as \"number\" " +
				"FROM reports_analytics " +
				"WHERE run_status like 'completed' AND " + where + " " +
				"GROUP BY " + groupby;
		return DB.sqlQuery(sql).findList();
	}

	/**
	 * Returns one row per month, labelled by the DATE_FORMAT pattern "%m-%Y", with counts of runs
	 * per run_mode and format plus runs whose src is 'builder'. It counts every row whatever its
	 * run_status and takes no date range.
	 */
	public static List<SqlRow> exportConvertSummary() {

		// Each SUM(CASE ... THEN 1 ELSE 0 END) counts the rows in that month that match its
		// condition. One row can count in several columns: a 'b2win' pdf run whose src is
		// 'builder' adds 1 to both B2WinPDF and Builder.
		String sql = "SELECT\r\n" +
				"\tDATE_FORMAT(created, \"%m-%Y\") AS Month,\r\n" +
				"    SUM(CASE WHEN run_mode = 'b2win' AND format = 'pdf' THEN 1 ELSE 0 END) AS B2WinPDF,\r\n" +
				"\tSUM(CASE WHEN run_mode = 'b2win' AND format = 'excel' THEN 1 ELSE 0 END) AS B2WinExcel,\r\n" +
				"\tSUM(CASE WHEN run_mode = 'b2win' AND format = 'word' THEN 1 ELSE 0 END) AS B2WinWord,\r\n" +
				"\tSUM(CASE WHEN run_mode = 'b2win' AND format = 'text' THEN 1 ELSE 0 END) AS B2WinText,\r\n" +
				"\tSUM(CASE WHEN run_mode = 'b2win' AND format = 'xml' THEN 1 ELSE 0 END) AS B2WinXML,\r\n" +
				"    SUM(CASE WHEN run_mode = 'mm' THEN 1 ELSE 0 END) AS MMRuns,\r\n" +
				"    SUM(CASE WHEN src = 'builder' THEN 1 ELSE 0 END) AS Builder\r\n" +
				"FROM reports_analytics\r\n" +
				"GROUP BY DATE_FORMAT(created, \"%m-%Y\")";
		SqlQuery query = DB.sqlQuery(sql);
		return query.findList();
	}

	
	/**
	 * Serialised as "username". It returns "" for a userid of 0 or below; otherwise it reads the
	 * name from the shared cache, loading it from the users table the first time an id is seen.
	 */
	@JsonProperty("username")
	public String getUserName(){		
		int userid = this.getUserid();
		if (userid > 0) {
			// containsKey and put are separate calls on the synchronized map, so two threads may
			// both load the same user; the later put simply stores the same name again.
			if (!userNames.containsKey(userid)) {
				User user = User.getuserbyid(userid);
				userNames.put(userid, user.getUsername());
			}
			return userNames.get(userid);
		} else {
			return "";
		}
	}
	
    /**
     * Reads through the intercept's preGetId rather than preGetter, as Ebean requires for the id
     * property.
     */
    public long getId() {
		return _ebean_get_id();
	}

	public void setId(long id) {
		this._ebean_set_id(id);
	}
	
    public int getUserid() {
		return _ebean_get_userid();
	}

	public void setUserid(int userid) {
		this._ebean_set_userid(userid);
	}
	
	public String getReportid() {
		return _ebean_get_reportid();
	}

	public void setReportid(String reportid) {
		this._ebean_set_reportid(reportid);
	}
	
	public String getReportName() {
		return _ebean_get_reportName();
	}

	public void setReportName(String reportName) {
		this._ebean_set_reportName(reportName);
	}
	
	public String getReportValue() {
		return _ebean_get_reportValue();
	}

	public void setReportValue(String reportValue) {
		this._ebean_set_reportValue(reportValue);
	}
	
	public String getRunMode() {
		return _ebean_get_runMode();
	}

	public void setRunMode(String runMode) {
		this._ebean_set_runMode(runMode);
	}

	public long getRunid() {
		return _ebean_get_runid();
	}

	public void setRunid(long runid) {
		this._ebean_set_runid(runid);
	}
	
	public String getKeyId() {
		return _ebean_get_keyId();
	}

	public void setKeyId(String keyId) {
		this._ebean_set_keyId(keyId);
	}
	
	public String getBpCode() {
		return _ebean_get_bpCode();
	}

	public void setBpCode(String bpCode) {
		this._ebean_set_bpCode(bpCode);
	}
	
	public int getBookId() {
		return _ebean_get_bookId();
	}

	public void setBookId(int bookId) {
		this._ebean_set_bookId(bookId);
	}
	
	public String getAbName() {
		return _ebean_get_abName();
	}

	public void setAbName(String abName) {
		this._ebean_set_abName(abName);
	}
	
	public String getVar1() {
		return _ebean_get_var1();
	}

	public void setVar1(String var1) {
		this._ebean_set_var1(var1);
	}

	public String getVar2() {
		return _ebean_get_var2();
	}

	public void setVar2(String var2) {
		this._ebean_set_var2(var2);
	}

	public String getVar3() {
		return _ebean_get_var3();
	}

	public void setVar3(String var3) {
		this._ebean_set_var3(var3);
	}
	
	public boolean isActionArchive() {
		return _ebean_get_actionArchive();
	}

	public void setActionArchive(boolean actionArchive) {
		this._ebean_set_actionArchive(actionArchive);
	}
	
	public boolean isActionPrint() {
		return _ebean_get_actionPrint();
	}

	public void setActionPrint(boolean actionPrint) {
		this._ebean_set_actionPrint(actionPrint);
	}
	
	public boolean isActionEmail() {
		return _ebean_get_actionEmail();
	}

	public void setActionEmail(boolean actionEmail) {
		this._ebean_set_actionEmail(actionEmail);
	}
	
	public boolean isActionFax() {
		return _ebean_get_actionFax();
	}

	public void setActionFax(boolean actionFax) {
		this._ebean_set_actionFax(actionFax);
	}
	
	public boolean isActionLaunch() {
		return _ebean_get_actionLaunch();
	}

	public void setActionLaunch(boolean actionLaunch) {
		this._ebean_set_actionLaunch(actionLaunch);
	}
	
	public String getCompany() {
		return _ebean_get_company();
	}

	public void setCompany(String company) {
		this._ebean_set_company(company);
	}
	
	public String getFormat() {
		return _ebean_get_format();
	}

	public void setFormat(String format) {
		this._ebean_set_format(format);
	}
	
	public String getRunStatus() {
		return _ebean_get_runStatus();
	}

	public void setRunStatus(String runStatus) {
		this._ebean_set_runStatus(runStatus);
	}
	
	public Timestamp getCreated() {
		return _ebean_get_created();
	}

	public void setCreated(Timestamp created) {
		this._ebean_set_created(created);
	}

	public Timestamp getUpdated() {
		return _ebean_get_updated();
	}

	public void setUpdated(Timestamp updated) {
		this._ebean_set_updated(updated);
	}

	/**
	 * @return the actionDMS
	 */
	public boolean isActionDMS() {
		return _ebean_get_actionDMS();
	}

	/**
	 * @param actionDMS the actionDMS to set
	 */
	public void setActionDMS(boolean actionDMS) {
		this._ebean_set_actionDMS(actionDMS);
	}

	/**
	 * @return the actionDownload
	 */
	public boolean isActionDownload() {
		return _ebean_get_actionDownload();
	}

	/**
	 * @param actionDownload the actionDownload to set
	 */
	public void setActionDownload(boolean actionDownload) {
		this._ebean_set_actionDownload(actionDownload);
	}

	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return _ebean_get_reportType();
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		this._ebean_set_reportType(reportType);
	}

	/**
	 * @return the contactCode
	 */
	public String getContactCode() {
		return _ebean_get_contactCode();
	}

	/**
	 * @param contactCode the contactCode to set
	 */
	public void setContactCode(String contactCode) {
		this._ebean_set_contactCode(contactCode);
	}

	/**
	 * @return the inputServer
	 */
	public String getInputServer() {
		return _ebean_get_inputServer();
	}

	/**
	 * @param inputServer the inputServer to set
	 */
	public void setInputServer(String inputServer) {
		this._ebean_set_inputServer(inputServer);
	}	

	/**
	 * @return the data
	 */
	public AnalyticsData getData() {
		return _ebean_get_data();
	}

	/**
	 * @param data the data to set
	 */
	public void setData(AnalyticsData data) {
		this._ebean_set_data(data);
	}

	/**
	 * @return the source
	 */
	public ReportRunSrc getSource() {
		return _ebean_get_source();
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(ReportRunSrc source) {
		this._ebean_set_source(source);
	}

	/**
	 * Used by Ebean and by _ebean_newInstance when building beans from query results. Unlike the
	 * three-argument constructor, it leaves data null.
	 */
	public Analytics() {
	}

	// Ebean entity bean support: intercepted property access and field access by index

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}

	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	public EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}

	/**
	 * Unlike _ebean_getIntercept, this recreates the intercept if the field is null, for example
	 * on an instance whose field was never set.
	 */
	public EntityBeanIntercept _ebean_intercept() {
		if (_ebean_intercept == null) {
			_ebean_intercept = new EntityBeanIntercept(this);
		}
		return _ebean_intercept;
	}

	/**
	 * Id read. preGetId lets Ebean handle the id, which it keeps even on a bean that is only
	 * partly loaded.
	 */
	protected long _ebean_get_id() {
		_ebean_intercept.preGetId();
		return id;
	}

	/**
	 * Passes false as the first argument where every other setter passes true, and passes the raw
	 * id field as the old value without a preGetter call.
	 */
	protected void _ebean_set_id(long newValue) {
		_ebean_intercept.preSetter(false, 0, id, newValue);
		id = newValue;
	}

	/**
	 * The getni methods read the field with no intercept call, so they never trigger a load and
	 * never change tracked state.
	 */
	protected long _ebean_getni_id() {
		return id;
	}

	/**
	 * The setni methods write the field and only mark the property as loaded, without recording a
	 * change. _ebean_setField uses them when Ebean fills a bean from a query.
	 */
	protected void _ebean_setni_id(long newValue) {
		id = newValue;
		_ebean_intercept.setLoadedProperty(0);
	}

	/**
	 * The preGetter call with index 1 comes first, so Ebean can load the property before its value
	 * is read. Every other _ebean_get_ method follows this pattern with its own index.
	 */
	protected String _ebean_get_runMode() {
		_ebean_intercept.preGetter(1);
		return runMode;
	}

	/**
	 * The old value is read through _ebean_get_runMode, which can trigger a load, so preSetter
	 * compares against the stored value rather than a never-loaded default. Every other
	 * _ebean_set_ method does the same.
	 */
	protected void _ebean_set_runMode(String newValue) {
		_ebean_intercept.preSetter(true, 1, _ebean_get_runMode(), newValue);
		runMode = newValue;
	}

	protected String _ebean_getni_runMode() {
		return runMode;
	}

	protected void _ebean_setni_runMode(String newValue) {
		runMode = newValue;
		_ebean_intercept.setLoadedProperty(1);
	}

	protected ReportRunSrc _ebean_get_source() {
		_ebean_intercept.preGetter(2);
		return source;
	}

	protected void _ebean_set_source(ReportRunSrc newValue) {
		_ebean_intercept.preSetter(true, 2, _ebean_get_source(), newValue);
		source = newValue;
	}

	protected ReportRunSrc _ebean_getni_source() {
		return source;
	}

	protected void _ebean_setni_source(ReportRunSrc newValue) {
		source = newValue;
		_ebean_intercept.setLoadedProperty(2);
	}

	protected long _ebean_get_runid() {
		_ebean_intercept.preGetter(3);
		return runid;
	}

	protected void _ebean_set_runid(long newValue) {
		_ebean_intercept.preSetter(true, 3, _ebean_get_runid(), newValue);
		runid = newValue;
	}

	protected long _ebean_getni_runid() {
		return runid;
	}

	protected void _ebean_setni_runid(long newValue) {
		runid = newValue;
		_ebean_intercept.setLoadedProperty(3);
	}

	/**
	 * Index 4. getUserName reads this through getUserid, so calling it on a partly loaded bean may
	 * load the row.
	 */
	protected int _ebean_get_userid() {
		_ebean_intercept.preGetter(4);
		return userid;
	}

	protected void _ebean_set_userid(int newValue) {
		_ebean_intercept.preSetter(true, 4, _ebean_get_userid(), newValue);
		userid = newValue;
	}

	protected int _ebean_getni_userid() {
		return userid;
	}

	protected void _ebean_setni_userid(int newValue) {
		userid = newValue;
		_ebean_intercept.setLoadedProperty(4);
	}

	protected String _ebean_get_reportid() {
		_ebean_intercept.preGetter(5);
		return reportid;
	}

	protected void _ebean_set_reportid(String newValue) {
		_ebean_intercept.preSetter(true, 5, _ebean_get_reportid(), newValue);
		reportid = newValue;
	}

	protected String _ebean_getni_reportid() {
		return reportid;
	}

	protected void _ebean_setni_reportid(String newValue) {
		reportid = newValue;
		_ebean_intercept.setLoadedProperty(5);
	}

	protected String _ebean_get_reportName() {
		_ebean_intercept.preGetter(6);
		return reportName;
	}

	protected void _ebean_set_reportName(String newValue) {
		_ebean_intercept.preSetter(true, 6, _ebean_get_reportName(), newValue);
		reportName = newValue;
	}

	protected String _ebean_getni_reportName() {
		return reportName;
	}

	protected void _ebean_setni_reportName(String newValue) {
		reportName = newValue;
		_ebean_intercept.setLoadedProperty(6);
	}

	protected String _ebean_get_reportValue() {
		_ebean_intercept.preGetter(7);
		return reportValue;
	}

	protected void _ebean_set_reportValue(String newValue) {
		_ebean_intercept.preSetter(true, 7, _ebean_get_reportValue(), newValue);
		reportValue = newValue;
	}

	protected String _ebean_getni_reportValue() {
		return reportValue;
	}

	protected void _ebean_setni_reportValue(String newValue) {
		reportValue = newValue;
		_ebean_intercept.setLoadedProperty(7);
	}

	protected String _ebean_get_reportType() {
		_ebean_intercept.preGetter(8);
		return reportType;
	}

	protected void _ebean_set_reportType(String newValue) {
		_ebean_intercept.preSetter(true, 8, _ebean_get_reportType(), newValue);
		reportType = newValue;
	}

	protected String _ebean_getni_reportType() {
		return reportType;
	}

	protected void _ebean_setni_reportType(String newValue) {
		reportType = newValue;
		_ebean_intercept.setLoadedProperty(8);
	}

	protected String _ebean_get_keyId() {
		_ebean_intercept.preGetter(9);
		return keyId;
	}

	protected void _ebean_set_keyId(String newValue) {
		_ebean_intercept.preSetter(true, 9, _ebean_get_keyId(), newValue);
		keyId = newValue;
	}

	protected String _ebean_getni_keyId() {
		return keyId;
	}

	protected void _ebean_setni_keyId(String newValue) {
		keyId = newValue;
		_ebean_intercept.setLoadedProperty(9);
	}

	protected String _ebean_get_bpCode() {
		_ebean_intercept.preGetter(10);
		return bpCode;
	}

	protected void _ebean_set_bpCode(String newValue) {
		_ebean_intercept.preSetter(true, 10, _ebean_get_bpCode(), newValue);
		bpCode = newValue;
	}

	protected String _ebean_getni_bpCode() {
		return bpCode;
	}

	protected void _ebean_setni_bpCode(String newValue) {
		bpCode = newValue;
		_ebean_intercept.setLoadedProperty(10);
	}

	protected String _ebean_get_contactCode() {
		_ebean_intercept.preGetter(11);
		return contactCode;
	}

	protected void _ebean_set_contactCode(String newValue) {
		_ebean_intercept.preSetter(true, 11, _ebean_get_contactCode(), newValue);
		contactCode = newValue;
	}

	protected String _ebean_getni_contactCode() {
		return contactCode;
	}

	protected void _ebean_setni_contactCode(String newValue) {
		contactCode = newValue;
		_ebean_intercept.setLoadedProperty(11);
	}

	protected int _ebean_get_bookId() {
		_ebean_intercept.preGetter(12);
		return bookId;
	}

	protected void _ebean_set_bookId(int newValue) {
		_ebean_intercept.preSetter(true, 12, _ebean_get_bookId(), newValue);
		bookId = newValue;
	}

	protected int _ebean_getni_bookId() {
		return bookId;
	}

	protected void _ebean_setni_bookId(int newValue) {
		bookId = newValue;
		_ebean_intercept.setLoadedProperty(12);
	}

	protected String _ebean_get_abName() {
		_ebean_intercept.preGetter(13);
		return abName;
	}

	protected void _ebean_set_abName(String newValue) {
		_ebean_intercept.preSetter(true, 13, _ebean_get_abName(), newValue);
		abName = newValue;
	}

	protected String _ebean_getni_abName() {
		return abName;
	}

	protected void _ebean_setni_abName(String newValue) {
		abName = newValue;
		_ebean_intercept.setLoadedProperty(13);
	}

	protected String _ebean_get_var1() {
		_ebean_intercept.preGetter(14);
		return var1;
	}

	protected void _ebean_set_var1(String newValue) {
		_ebean_intercept.preSetter(true, 14, _ebean_get_var1(), newValue);
		var1 = newValue;
	}

	protected String _ebean_getni_var1() {
		return var1;
	}

	protected void _ebean_setni_var1(String newValue) {
		var1 = newValue;
		_ebean_intercept.setLoadedProperty(14);
	}

	protected String _ebean_get_var2() {
		_ebean_intercept.preGetter(15);
		return var2;
	}

	protected void _ebean_set_var2(String newValue) {
		_ebean_intercept.preSetter(true, 15, _ebean_get_var2(), newValue);
		var2 = newValue;
	}

	protected String _ebean_getni_var2() {
		return var2;
	}

	protected void _ebean_setni_var2(String newValue) {
		var2 = newValue;
		_ebean_intercept.setLoadedProperty(15);
	}

	protected String _ebean_get_var3() {
		_ebean_intercept.preGetter(16);
		return var3;
	}

	protected void _ebean_set_var3(String newValue) {
		_ebean_intercept.preSetter(true, 16, _ebean_get_var3(), newValue);
		var3 = newValue;
	}

	protected String _ebean_getni_var3() {
		return var3;
	}

	protected void _ebean_setni_var3(String newValue) {
		var3 = newValue;
		_ebean_intercept.setLoadedProperty(16);
	}

	protected boolean _ebean_get_actionLaunch() {
		_ebean_intercept.preGetter(17);
		return actionLaunch;
	}

	protected void _ebean_set_actionLaunch(boolean newValue) {
		_ebean_intercept.preSetter(true, 17, _ebean_get_actionLaunch(), newValue);
		actionLaunch = newValue;
	}

	protected boolean _ebean_getni_actionLaunch() {
		return actionLaunch;
	}

	protected void _ebean_setni_actionLaunch(boolean newValue) {
		actionLaunch = newValue;
		_ebean_intercept.setLoadedProperty(17);
	}

	protected boolean _ebean_get_actionArchive() {
		_ebean_intercept.preGetter(18);
		return actionArchive;
	}

	protected void _ebean_set_actionArchive(boolean newValue) {
		_ebean_intercept.preSetter(true, 18, _ebean_get_actionArchive(), newValue);
		actionArchive = newValue;
	}

	protected boolean _ebean_getni_actionArchive() {
		return actionArchive;
	}

	protected void _ebean_setni_actionArchive(boolean newValue) {
		actionArchive = newValue;
		_ebean_intercept.setLoadedProperty(18);
	}

	protected boolean _ebean_get_actionPrint() {
		_ebean_intercept.preGetter(19);
		return actionPrint;
	}

	protected void _ebean_set_actionPrint(boolean newValue) {
		_ebean_intercept.preSetter(true, 19, _ebean_get_actionPrint(), newValue);
		actionPrint = newValue;
	}

	protected boolean _ebean_getni_actionPrint() {
		return actionPrint;
	}

	protected void _ebean_setni_actionPrint(boolean newValue) {
		actionPrint = newValue;
		_ebean_intercept.setLoadedProperty(19);
	}

	protected boolean _ebean_get_actionEmail() {
		_ebean_intercept.preGetter(20);
		return actionEmail;
	}

	protected void _ebean_set_actionEmail(boolean newValue) {
		_ebean_intercept.preSetter(true, 20, _ebean_get_actionEmail(), newValue);
		actionEmail = newValue;
	}

	protected boolean _ebean_getni_actionEmail() {
		return actionEmail;
	}

	protected void _ebean_setni_actionEmail(boolean newValue) {
		actionEmail = newValue;
		_ebean_intercept.setLoadedProperty(20);
	}

	protected boolean _ebean_get_actionFax() {
		_ebean_intercept.preGetter(21);
		return actionFax;
	}

	protected void _ebean_set_actionFax(boolean newValue) {
		_ebean_intercept.preSetter(true, 21, _ebean_get_actionFax(), newValue);
		actionFax = newValue;
	}

	protected boolean _ebean_getni_actionFax() {
		return actionFax;
	}

	protected void _ebean_setni_actionFax(boolean newValue) {
		actionFax = newValue;
		_ebean_intercept.setLoadedProperty(21);
	}

	protected boolean _ebean_get_actionDMS() {
		_ebean_intercept.preGetter(22);
		return actionDMS;
	}

	protected void _ebean_set_actionDMS(boolean newValue) {
		_ebean_intercept.preSetter(true, 22, _ebean_get_actionDMS(), newValue);
		actionDMS = newValue;
	}

	protected boolean _ebean_getni_actionDMS() {
		return actionDMS;
	}

	protected void _ebean_setni_actionDMS(boolean newValue) {
		actionDMS = newValue;
		_ebean_intercept.setLoadedProperty(22);
	}

	protected boolean _ebean_get_actionDownload() {
		_ebean_intercept.preGetter(23);
		return actionDownload;
	}

	protected void _ebean_set_actionDownload(boolean newValue) {
		_ebean_intercept.preSetter(true, 23, _ebean_get_actionDownload(), newValue);
		actionDownload = newValue;
	}

	protected boolean _ebean_getni_actionDownload() {
		return actionDownload;
	}

	protected void _ebean_setni_actionDownload(boolean newValue) {
		actionDownload = newValue;
		_ebean_intercept.setLoadedProperty(23);
	}

	protected String _ebean_get_company() {
		_ebean_intercept.preGetter(24);
		return company;
	}

	protected void _ebean_set_company(String newValue) {
		_ebean_intercept.preSetter(true, 24, _ebean_get_company(), newValue);
		company = newValue;
	}

	protected String _ebean_getni_company() {
		return company;
	}

	protected void _ebean_setni_company(String newValue) {
		company = newValue;
		_ebean_intercept.setLoadedProperty(24);
	}

	protected String _ebean_get_inputServer() {
		_ebean_intercept.preGetter(25);
		return inputServer;
	}

	protected void _ebean_set_inputServer(String newValue) {
		_ebean_intercept.preSetter(true, 25, _ebean_get_inputServer(), newValue);
		inputServer = newValue;
	}

	protected String _ebean_getni_inputServer() {
		return inputServer;
	}

	protected void _ebean_setni_inputServer(String newValue) {
		inputServer = newValue;
		_ebean_intercept.setLoadedProperty(25);
	}

	protected String _ebean_get_format() {
		_ebean_intercept.preGetter(26);
		return format;
	}

	protected void _ebean_set_format(String newValue) {
		_ebean_intercept.preSetter(true, 26, _ebean_get_format(), newValue);
		format = newValue;
	}

	protected String _ebean_getni_format() {
		return format;
	}

	protected void _ebean_setni_format(String newValue) {
		format = newValue;
		_ebean_intercept.setLoadedProperty(26);
	}

	protected String _ebean_get_runStatus() {
		_ebean_intercept.preGetter(27);
		return runStatus;
	}

	protected void _ebean_set_runStatus(String newValue) {
		_ebean_intercept.preSetter(true, 27, _ebean_get_runStatus(), newValue);
		runStatus = newValue;
	}

	protected String _ebean_getni_runStatus() {
		return runStatus;
	}

	protected void _ebean_setni_runStatus(String newValue) {
		runStatus = newValue;
		_ebean_intercept.setLoadedProperty(27);
	}

	/**
	 * Index 28. A JSON column, so the whole AnalyticsData object is read and written as one
	 * property.
	 */
	protected AnalyticsData _ebean_get_data() {
		_ebean_intercept.preGetter(28);
		return data;
	}

	protected void _ebean_set_data(AnalyticsData newValue) {
		_ebean_intercept.preSetter(true, 28, _ebean_get_data(), newValue);
		data = newValue;
	}

	protected AnalyticsData _ebean_getni_data() {
		return data;
	}

	protected void _ebean_setni_data(AnalyticsData newValue) {
		data = newValue;
		_ebean_intercept.setLoadedProperty(28);
	}

	/**
	 * Index 29. Normally set by Ebean on insert rather than by callers.
	 */
	protected Timestamp _ebean_get_created() {
		_ebean_intercept.preGetter(29);
		return created;
	}

	protected void _ebean_set_created(Timestamp newValue) {
		_ebean_intercept.preSetter(true, 29, _ebean_get_created(), newValue);
		created = newValue;
	}

	protected Timestamp _ebean_getni_created() {
		return created;
	}

	protected void _ebean_setni_created(Timestamp newValue) {
		created = newValue;
		_ebean_intercept.setLoadedProperty(29);
	}

	protected Timestamp _ebean_get_updated() {
		_ebean_intercept.preGetter(30);
		return updated;
	}

	/**
	 * Index 30, the version property. Setting it by hand changes the value Ebean compares on the
	 * next update.
	 */
	protected void _ebean_set_updated(Timestamp newValue) {
		_ebean_intercept.preSetter(true, 30, _ebean_get_updated(), newValue);
		updated = newValue;
	}

	protected Timestamp _ebean_getni_updated() {
		return updated;
	}

	protected void _ebean_setni_updated(Timestamp newValue) {
		updated = newValue;
		_ebean_intercept.setLoadedProperty(30);
	}

	/**
	 * Returns the raw field for an index without calling the intercept. Primitive fields such as
	 * id, runid, userid, bookId and the action flags come back boxed, and any index outside 0 to
	 * 30 throws.
	 */
	public Object _ebean_getField(int index) {
		switch (index) {
			case 0:
				return id;
			case 1:
				return runMode;
			case 2:
				return source;
			case 3:
				return runid;
			case 4:
				return userid;
			case 5:
				return reportid;
			case 6:
				return reportName;
			case 7:
				return reportValue;
			case 8:
				return reportType;
			case 9:
				return keyId;
			case 10:
				return bpCode;
			case 11:
				return contactCode;
			case 12:
				return bookId;
			case 13:
				return abName;
			case 14:
				return var1;
			case 15:
				return var2;
			case 16:
				return var3;
			case 17:
				return actionLaunch;
			case 18:
				return actionArchive;
			case 19:
				return actionPrint;
			case 20:
				return actionEmail;
			case 21:
				return actionFax;
			case 22:
				return actionDMS;
			case 23:
				return actionDownload;
			case 24:
				return company;
			case 25:
				return inputServer;
			case 26:
				return format;
			case 27:
				return runStatus;
			case 28:
				return data;
			case 29:
				return created;
			case 30:
				return updated;
			default:
				throw new RuntimeException("Invalid index " + index);
		}
	}

	/**
	 * Same mapping as _ebean_getField, but each read goes through the intercepted getter, so it
	 * may trigger a lazy load first.
	 */
	public Object _ebean_getFieldIntercept(int index) {
		switch (index) {
			case 0:
				return _ebean_get_id();
			case 1:
				return _ebean_get_runMode();
			case 2:
				return _ebean_get_source();
			case 3:
				return _ebean_get_runid();
			case 4:
				return _ebean_get_userid();
			case 5:
				return _ebean_get_reportid();
			case 6:
				return _ebean_get_reportName();
			case 7:
				return _ebean_get_reportValue();
			case 8:
				return _ebean_get_reportType();
			case 9:
				return _ebean_get_keyId();
			case 10:
				return _ebean_get_bpCode();
			case 11:
				return _ebean_get_contactCode();
			case 12:
				return _ebean_get_bookId();
			case 13:
				return _ebean_get_abName();
			case 14:
				return _ebean_get_var1();
			case 15:
				return _ebean_get_var2();
			case 16:
				return _ebean_get_var3();
			case 17:
				return _ebean_get_actionLaunch();
			case 18:
				return _ebean_get_actionArchive();
			case 19:
				return _ebean_get_actionPrint();
			case 20:
				return _ebean_get_actionEmail();
			case 21:
				return _ebean_get_actionFax();
			case 22:
				return _ebean_get_actionDMS();
			case 23:
				return _ebean_get_actionDownload();
			case 24:
				return _ebean_get_company();
			case 25:
				return _ebean_get_inputServer();
			case 26:
				return _ebean_get_format();
			case 27:
				return _ebean_get_runStatus();
			case 28:
				return _ebean_get_data();
			case 29:
				return _ebean_get_created();
			case 30:
				return _ebean_get_updated();
			default:
				throw new RuntimeException("Invalid index " + index);
		}
	}

	/**
	 * Writes without change tracking and marks the property loaded. The value must already have
	 * the field's boxed type: a null for a primitive index such as 0, 3, 4, 12 or 17 to 23 throws
	 * NullPointerException when unboxed, and an Integer passed for the long id throws
	 * ClassCastException.
	 */
	public void _ebean_setField(int index, Object o) {
		switch (index) {
			case 0:
				_ebean_setni_id((Long) o);
				return;
			case 1:
				_ebean_setni_runMode((String) o);
				return;
			case 2:
				_ebean_setni_source((ReportRunSrc) o);
				return;
			case 3:
				_ebean_setni_runid((Long) o);
				return;
			case 4:
				_ebean_setni_userid((Integer) o);
				return;
			case 5:
				_ebean_setni_reportid((String) o);
				return;
			case 6:
				_ebean_setni_reportName((String) o);
				return;
			case 7:
				_ebean_setni_reportValue((String) o);
				return;
			case 8:
				_ebean_setni_reportType((String) o);
				return;
			case 9:
				_ebean_setni_keyId((String) o);
				return;
			case 10:
				_ebean_setni_bpCode((String) o);
				return;
			case 11:
				_ebean_setni_contactCode((String) o);
				return;
			case 12:
				_ebean_setni_bookId((Integer) o);
				return;
			case 13:
				_ebean_setni_abName((String) o);
				return;
			case 14:
				_ebean_setni_var1((String) o);
				return;
			case 15:
				_ebean_setni_var2((String) o);
				return;
			case 16:
				_ebean_setni_var3((String) o);
				return;
			case 17:
				_ebean_setni_actionLaunch((Boolean) o);
				return;
			case 18:
				_ebean_setni_actionArchive((Boolean) o);
				return;
			case 19:
				_ebean_setni_actionPrint((Boolean) o);
				return;
			case 20:
				_ebean_setni_actionEmail((Boolean) o);
				return;
			case 21:
				_ebean_setni_actionFax((Boolean) o);
				return;
			case 22:
				_ebean_setni_actionDMS((Boolean) o);
				return;
			case 23:
				_ebean_setni_actionDownload((Boolean) o);
				return;
			case 24:
				_ebean_setni_company((String) o);
				return;
			case 25:
				_ebean_setni_inputServer((String) o);
				return;
			case 26:
				_ebean_setni_format((String) o);
				return;
			case 27:
				_ebean_setni_runStatus((String) o);
				return;
			case 28:
				_ebean_setni_data((AnalyticsData) o);
				return;
			case 29:
				_ebean_setni_created((Timestamp) o);
				return;
			case 30:
				_ebean_setni_updated((Timestamp) o);
				return;
			default:
				throw new RuntimeException("Invalid index " + index);
		}
	}

	/**
	 * Same casts and index mapping as _ebean_setField, but it goes through the tracking setters,
	 * so the write counts as a change to be saved.
	 */
	public void _ebean_setFieldIntercept(int index, Object o) {
		switch (index) {
			case 0:
				_ebean_set_id((Long) o);
				return;
			case 1:
				_ebean_set_runMode((String) o);
				return;
			case 2:
				_ebean_set_source((ReportRunSrc) o);
				return;
			case 3:
				_ebean_set_runid((Long) o);
				return;
			case 4:
				_ebean_set_userid((Integer) o);
				return;
			case 5:
				_ebean_set_reportid((String) o);
				return;
			case 6:
				_ebean_set_reportName((String) o);
				return;
			case 7:
				_ebean_set_reportValue((String) o);
				return;
			case 8:
				_ebean_set_reportType((String) o);
				return;
			case 9:
				_ebean_set_keyId((String) o);
				return;
			case 10:
				_ebean_set_bpCode((String) o);
				return;
			case 11:
				_ebean_set_contactCode((String) o);
				return;
			case 12:
				_ebean_set_bookId((Integer) o);
				return;
			case 13:
				_ebean_set_abName((String) o);
				return;
			case 14:
				_ebean_set_var1((String) o);
				return;
			case 15:
				_ebean_set_var2((String) o);
				return;
			case 16:
				_ebean_set_var3((String) o);
				return;
			case 17:
				_ebean_set_actionLaunch((Boolean) o);
				return;
			case 18:
				_ebean_set_actionArchive((Boolean) o);
				return;
			case 19:
				_ebean_set_actionPrint((Boolean) o);
				return;
			case 20:
				_ebean_set_actionEmail((Boolean) o);
				return;
			case 21:
				_ebean_set_actionFax((Boolean) o);
				return;
			case 22:
				_ebean_set_actionDMS((Boolean) o);
				return;
			case 23:
				_ebean_set_actionDownload((Boolean) o);
				return;
			case 24:
				_ebean_set_company((String) o);
				return;
			case 25:
				_ebean_set_inputServer((String) o);
				return;
			case 26:
				_ebean_set_format((String) o);
				return;
			case 27:
				_ebean_set_runStatus((String) o);
				return;
			case 28:
				_ebean_set_data((AnalyticsData) o);
				return;
			case 29:
				_ebean_set_created((Timestamp) o);
				return;
			case 30:
				_ebean_set_updated((Timestamp) o);
				return;
			default:
				throw new RuntimeException("Invalid index " + index);
		}
	}

	/**
	 * Computed once under the bean's own lock and then fixed. A saved bean uses its boxed id; a
	 * bean with id 0 gets a fresh Object that equals only itself. Because the value is kept, a
	 * bean first hashed before save keeps that object identity after it gets an id, which keeps
	 * its hashCode stable in hash-based collections.
	 */
	private Object _ebean_getIdentity() {
		synchronized (this) {
			if (_ebean_identity != null) {
				return _ebean_identity;
			}
			// For id 42, the identity is the boxed Long 42, so two separate instances loaded with
			// id 42 compare equal.
			if (_ebean_get_id() != 0L) {
				_ebean_identity = _ebean_get_id();
			} else {
				_ebean_identity = new Object();
			}
			return _ebean_identity;
		}
	}

	/**
	 * Equality holds only between instances of exactly the same runtime class, so a subclass
	 * instance never equals an Analytics.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// The class check runs before the cast on the last line, so that cast cannot fail.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Compares the cached identities. Two unsaved beans are never equal, since each holds its
		// own Object.
		return _ebean_getIdentity().equals(((Analytics) obj)._ebean_getIdentity());
	}

	/**
	 * Uses the same cached identity as equals, so objects that are equal always have the same
	 * hash.
	 */
	@Override
	public int hashCode() {
		return _ebean_getIdentity().hashCode();
	}

	/**
	 * Does nothing, since this entity has no embedded beans whose loaded state would need setting.
	 */
	public void _ebean_setEmbeddedLoaded() {
	}

	/**
	 * Always false for the same reason: there are no embedded beans that could be new or dirty.
	 */
	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}

	/**
	 * Uses the no-arg constructor, so the new instance has a fresh intercept, data left null and
	 * id 0.
	 */
	public Object _ebean_newInstance() {
		return new Analytics();
	}

}

/*
 * Runs SQL against Oracle, MySQL or SQL Server and reads their catalogs over JDBC connections. A
 * connection comes either from the shared DBConnectionPool, looked up by data-source id, or
 * straight from the caller. Queries are wrapped in a vendor-specific paging form, bound and
 * executed, and each row becomes a map from lowercased column label to string, with binary columns
 * as Base64 and dates formatted. Update helpers run statements one by one, or inside a single
 * commit with rollback on failure. Metadata helpers build vendor catalog queries to list tables
 * and views and to fill Table and Column objects. The vendor is detected from the connection on
 * each call, SQL Server with major version 8 gets its own system-table queries, and most methods
 * close the connection they used before returning.
 */
package com.ralvalor.basecode.db;

import static com.ralvalor.basecode.util.HelpFunction.getSimpleDateFormat;
import static com.ralvalor.basecode.util.HelpFunction.isEmpty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库操作类
 *
 */
public class DBUtil {
	/**
	 * 日志对象
	 */
	private static final Logger log4j = LoggerFactory.getLogger(DBUtil.class);
	/**
	 * BASE64编码器
	 */
	private static final Base64.Encoder encoder = Base64.getEncoder();
	/**
	 * Process-wide pool shared by every instance; instance methods borrow a connection from it by
	 * dsID and hand it back through pool.closeAll.
	 */
	private static DBConnectionPool pool = DBConnectionPool.getInstance();
	/**
	 * Cache holding one DBUtil per lowercased data-source id; it is only read and written inside
	 * the synchronized getInstance, so lookups and inserts cannot interleave.
	 */
	private static HashMap<String, DBUtil> dbMap = new HashMap<String, DBUtil>();

	/**
	 * Selects which catalog objects the listing queries return; any value other than table or
	 * view, including null, makes them return both.
	 */
	public static enum ObjectTypes {
		table, view, all
	}

	/**
	 * Vendors this class can tell apart; getDbType maps a connection's product name to one of
	 * these or to null, and a null makes most methods stop early.
	 */
	public static enum DatabaseTypes {
		Oracle, MySql, SqlServer
	}

	/**
	 * 数据源ID
	 */
	private String dsID = null;

	/**
	 * Private, so instances come only from getInstance, which has already lowercased the id.
	 */
	private DBUtil(String dataSourceID) {
		this.dsID = dataSourceID;
	}

	/**
	 * 得到指定了数据源ID的DBUtil实例对象，在使用数据库连接池时用于 指定目标数据源
	 *
	 * @param dataSourceID
	 *            数据源标识
	 * @return DBUtil
	 */
	public static synchronized DBUtil getInstance(String dataSourceID) {
		// An empty id is logged and answered with null rather than an exception, so callers must
		// check the result.
		if (isEmpty(dataSourceID)) {
			log4j.warn("提供的数据源ID不能为空！");
			return null;
		}

		// Lowercasing makes ids case-insensitive: "DS1" and "ds1" share one cached instance, and
		// that instance asks the pool for "ds1".
		String id = dataSourceID.toLowerCase();
		DBUtil db = dbMap.get(id);
		if (db == null) {
			db = new DBUtil(id);
			dbMap.put(id, db);
		}
		return db;
	}

	/**
	 * 执行查询语句，最多返回1000行记录
	 *
	 * @param sql
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql)
			throws Exception {
		// Runs with no parameters and the default date format on page 1 of size 1000, so this
		// shortcut never returns more than 1000 rows.
		return this.query(sql, null, null, 1, 1000);
	}

	/**
	 * 最多返回1000行记录，执行后关闭Connection对象
	 *
	 * @param conn
	 * @param sql
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, String>> query(Connection conn,
			String sql) throws Exception {
		// Passes true for auto-close, so the caller's connection is closed once the first 1000
		// rows are read.
		return query(conn, true, sql, null, null, 1, 1000);
	}

	/**
	 * 指定行数
	 *
	 * @param conn
	 * @param sql
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, String>> query(Connection conn,
			String sql, int pageNum, int pageSize) throws Exception {
		// Also auto-closes the caller's connection after the requested page is read.
		return query(conn, true, sql, null, null, pageNum, pageSize);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 *            查询语句
	 * @param pageNum
	 *            当前页
	 * @param pageSize
	 *            每页记录数
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql, int pageNum,
			int pageSize) throws Exception {
		// No bound parameters and the default date format; paging rules are those of the
		// five-argument query.
		return this.query(sql, null, null, pageNum, pageSize);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 *            查询语句
	 * @param dateFormat
	 *            结果集日期型字段全部取同一格式
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql, String dateFormat)
			throws Exception {
		// Every date, time and timestamp column in the first 1000 rows is formatted with this one
		// pattern.
		return this.query(sql, null, dateFormat, 1, 1000);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param params
	 *            参数
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql, Object[] params)
			throws Exception {
		// Values in params fill the statement's ? markers in order, starting at index 1.
		return this.query(sql, params, null, 1, 1000);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param params
	 *            参数
	 * @param pageNum
	 *            当前页
	 * @param pageSize
	 *            每页记录数
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql,
			Object[] params, int pageNum, int pageSize) throws Exception {
		// Bound parameters plus an explicit page; the paging values are bound after the caller's
		// parameters.
		return this.query(sql, params, null, pageNum, pageSize);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param params
	 *            参数
	 * @param dateFormat
	 *            结果集日期型字段全部取同一格式
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql,
			Object[] params, String dateFormat) throws Exception {
		// Bound parameters and one date pattern for all date columns, limited to the first 1000
		// rows.
		return this.query(sql, params, dateFormat, 1, 1000);
	}

	/**
	 * 执行查询语句
	 *
	 * @param sql
	 * @param params
	 *            参数
	 * @param dateFormat
	 *            结果集日期型字段全部取同一格式
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> query(String sql,
			Object[] params, String dateFormat, int pageNum, int pageSize)
			throws Exception {
		log4j.debug("...待执行 sql= " + sql);
		if (isEmpty(sql)) {
			log4j.warn("...查询语句不能为空！");
			throw new Exception("查询语句不能为空");
		}

		// Non-positive paging values are clamped to 1, so page 0 means the first page and a page
		// size of 0 returns a single row.
		if (pageNum <= 0) {
			pageNum = 1;
		}
		if (pageSize <= 0) {
			pageSize = 1;
		}

		StringBuffer querySql = new StringBuffer();
		// p1 and p2 change meaning by vendor: the end and start row numbers for Oracle and SQL
		// Server, but the offset and the row count for MySQL.
		int p1 = 1;
		int p2 = 1;
		// The vendor comes from the pool's record for dsID and is checked before a connection is
		// borrowed, so an unsupported source throws without taking one.
		DatabaseTypes dbType = pool.getDBType(dsID);
		if (dbType == null) {
			throw new Exception("不支持的数据库");
		}
		Connection con = pool.getConnection(dsID);
		if (dbType == DatabaseTypes.Oracle) {
			// Example for page 3 with size 10: p1 = 30 and p2 = 20, so the wrapper keeps ROWNUM up
			// to 30 and then rows whose r exceeds 20, which are rows 21 to 30. The outer select *
			// also returns the added r column, which appears as key "r" in each row map.
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			querySql.append("select * from(select a.*,rownum r from(");
			querySql.append(sql);
			querySql.append(") a where rownum <=?)b where r >?");
		} else if (dbType == DatabaseTypes.MySql) {
			// Example for page 3 with size 10: LIMIT 20,10 skips 20 rows and takes 10. The two
			// markers go at the very end of the caller's SQL, so they follow all of its own ?
			// markers.
			p1 = pageNum * pageSize - pageSize; // 起始记录数
			p2 = pageSize; // 取多少条记录
			querySql.append(sql);
			querySql.append(" limit ?,?");
		} else if (dbType == DatabaseTypes.SqlServer) {
			// For SQL Server the row bounds are written into the SQL text rather than bound, which
			// is why the binding step below skips setInt for this vendor.
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			// A major version of 8 runs the caller's statement unchanged, so every matching row
			// comes back whatever page was asked for.
			if (isSqlServer2000(con)) {
				querySql.append(sql); // Sql Server 2000不分页，直接执行原语句
			} else {
				// Passes the start row p2 and then the end row p1; page 2 with size 10 yields TOP
				// 20 and row numbers greater than 10.
				querySql.append(getNoSql2KQuerySql(sql, p2, p1));
			}
		}

		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			pst = con.prepareStatement(querySql.toString());

			// Caller parameters take indexes 1 to n, and for Oracle and MySQL the paging values
			// take n+1 and n+2. This lines up because neither wrapper puts a marker before the
			// caller's SQL; with two parameters on MySQL, the offset goes to index 3 and the count
			// to index 4.
			if (params != null && params.length > 0) {
				for (int x = 0; x < params.length; x++) {
					log4j.debug("...参数 " + (x + 1) + " =[" + params[x] + "]");
					pst.setObject(x + 1, params[x]);
				}
				if (dbType != DatabaseTypes.SqlServer) {
					pst.setInt(params.length + 1, p1);
					pst.setInt(params.length + 2, p2);
				}
			} else {
				// With no caller parameters, the two paging values take indexes 1 and 2.
				if (dbType != DatabaseTypes.SqlServer) {
					pst.setInt(1, p1);
					pst.setInt(2, p2);
				}
			}

			rs = pst.executeQuery();
			while (rs.next()) {
				// Each row is converted by the single-pattern getRow, which decides how nulls,
				// binaries and dates become strings.
				HashMap<String, String> row = getRow(rs, dateFormat);
				rows.add(row);
				row = null;
			}
		} catch (Exception e) {
			// The failing SQL is logged and the same exception rethrown, so callers still see the
			// driver's error.
			log4j.error("...执行查询语句失败[" + sql + "]:" + e.getMessage());
			throw e;
		} finally {
			// The result set, the statement and the pooled connection are released on success and
			// on failure alike.
			pool.closeAll(rs, pst, con);
		}
		return rows;
	}

	/**
	 * 执行查询语句
	 *
	 * @param con
	 *            已分配的Connection对象
	 * @param usedAutoClose
	 *            是否在执行后关闭数据库连接
	 * @param sql
	 * @param params
	 *            参数
	 * @param dateFormat
	 *            结果集日期型字段全部取同一格式
	 * @param pageNum
	 *            当前页
	 * @param pageSize
	 *            每页记录数
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, String>> query(Connection con,
			boolean usedAutoClose, String sql, Object[] params,
			String dateFormat, int pageNum, int pageSize) throws Exception {
		log4j.debug("...待执行 sql= " + sql);
		// The connection is supplied by the caller, so a null one is rejected before anything
		// else.
		if (con == null) {
			log4j.error("数据库连接为空");
			throw new Exception("数据库连接为空");
		}

		if (isEmpty(sql)) {
			log4j.warn("...查询语句不能为空！");
			throw new Exception("查询语句不能为空");
		}

		if (pageNum <= 0) {
			pageNum = 1;
		}
		if (pageSize <= 0) {
			pageSize = 1;
		}

		StringBuffer querySql = new StringBuffer();
		int p1 = 1;
		int p2 = 1;
		DatabaseTypes type = null;
		try {
			// The vendor is read from the connection's own metadata rather than from the pool, so
			// any JDBC connection to a supported vendor works here.
			type = getDbType(con);
		} catch (Exception e) {
			throw e;
		}

		// A product name that matches no supported vendor ends the call with an exception.
		if (type == null)
			throw new Exception("不支持的数据库");


		// The paging arithmetic and wrappers are the same as in the instance query: end and start
		// rows for Oracle, offset and count for MySQL.
		if (type == DatabaseTypes.Oracle) {
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			querySql.append("select * from(select a.*,rownum r from(");
			querySql.append(sql);
			querySql.append(") a where rownum <=?)b where r >?");
		} else if (type == DatabaseTypes.MySql) {
			p1 = pageNum * pageSize - pageSize; // 起始记录数
			p2 = pageSize; // 取多少条记录
			querySql.append(sql);
			querySql.append(" limit ?,?");
		} else if (type == DatabaseTypes.SqlServer) {
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			// The SQL Server version is read from this connection, and version 8 runs the
			// statement without paging.
			if (isSqlServer2000(con)) {
				querySql.append(sql); // Sql Server 2000不分页，直接执行原语句
			} else {
				querySql.append(getNoSql2KQuerySql(sql, p2, p1));
			}
		}

		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			pst = con.prepareStatement(querySql.toString());

			// The binding order is the same as in the instance query: caller values first, then
			// the two paging values except on SQL Server.
			if (params != null && params.length > 0) {
				for (int x = 0; x < params.length; x++) {
					log4j.debug("...参数 " + (x + 1) + " =[" + params[x] + "]");
					pst.setObject(x + 1, params[x]);
				}
				if (type != DatabaseTypes.SqlServer) {
					pst.setInt(params.length + 1, p1);
					pst.setInt(params.length + 2, p2);
				}
			} else {
				if (type != DatabaseTypes.SqlServer) {
					pst.setInt(1, p1);
					pst.setInt(2, p2);
				}
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				HashMap<String, String> row = getRow(rs, dateFormat);
				rows.add(row);
				row = null;
			}
		} catch (Exception e) {
			log4j.error("...执行查询语句失败[" + sql + "]:" + e.getMessage());
			throw e;
		} finally {
			// With usedAutoClose false the caller's connection stays open for more work; the
			// result set and statement are closed either way.
			if (usedAutoClose)
				pool.closeAll(rs, pst, con);
			else
				pool.closeAll(rs, pst, null);
		}
		return rows;
	}

	/**
	 *
	 * @param con 数据库连接
	 * @param sql sql语句
	 * @param params sql中?的参数值
	 * @param dateFormat 日期格式（每个日期字段一个）
	 * @param pageNum 页号
	 * @param pageSize 页大小
	 * @param usedAutoClose 是否自动关闭链接
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, String>> query(Connection con,
			String sql, Object[] params, HashMap<String, String> dateFormat,
			int pageNum, int pageSize, boolean usedAutoClose) throws Exception {
		// Follows the same flow as the other static query, but the flag comes last and dateFormat
		// maps each date column to its own pattern.
		log4j.debug("...待执行 sql= " + sql);
		if (con == null) {
			log4j.error("数据库连接为空");
			throw new Exception("数据库连接为空");
		}

		if (isEmpty(sql)) {
			log4j.warn("...查询语句不能为空！");
			throw new Exception("查询语句不能为空");
		}

		if (pageNum <= 0) {
			pageNum = 1;
		}
		if (pageSize <= 0) {
			pageSize = 1;
		}

		StringBuffer querySql = new StringBuffer();
		int p1 = 1;
		int p2 = 1;
		DatabaseTypes type = null;
		try {
			type = getDbType(con);
		} catch (Exception e) {
			throw e;
		}

		if (type == null)
			throw new Exception("不支持的数据库");


		if (type == DatabaseTypes.Oracle) {
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			querySql.append("select * from(select a.*,rownum r from(");
			querySql.append(sql);
			querySql.append(") a where rownum <=?)b where r >?");
		} else if (type == DatabaseTypes.MySql) {
			p1 = pageNum * pageSize - pageSize; // 起始记录数
			p2 = pageSize; // 取多少条记录
			querySql.append(sql);
			querySql.append(" limit ?,?");
		} else if (type == DatabaseTypes.SqlServer) {
			p1 = pageNum * pageSize; // 结束行
			p2 = p1 - pageSize; // 开始行
			if (isSqlServer2000(con)) {
				querySql.append(sql); // Sql Server 2000不分页，直接执行原语句
			} else {
				querySql.append(getNoSql2KQuerySql(sql, p2, p1));
			}
		}

		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			pst = con.prepareStatement(querySql.toString());

			if (params != null && params.length > 0) {
				for (int x = 0; x < params.length; x++) {
					log4j.debug("...参数 " + (x + 1) + " =[" + params[x] + "]");
					pst.setObject(x + 1, params[x]);
				}
				if (type != DatabaseTypes.SqlServer) {
					pst.setInt(params.length + 1, p1);
					pst.setInt(params.length + 2, p2);
				}
			} else {
				if (type != DatabaseTypes.SqlServer) {
					pst.setInt(1, p1);
					pst.setInt(2, p2);
				}
			}

			rs = pst.executeQuery();
			while (rs.next()) {
				// Uses the map-based getRow, so the keys in dateFormat must be the lowercased
				// column labels.
				HashMap<String, String> row = getRow(rs, dateFormat);

				rows.add(row);
				row = null;
			}
		} catch (Exception e) {
			log4j.error("...执行查询语句失败[" + sql + "]:" + e.getMessage());
			throw e;
		} finally {
			// Same closing rule: the connection is closed only when usedAutoClose is true.
			if (usedAutoClose)
				pool.closeAll(rs, pst, con);
			else
				pool.closeAll(rs, pst, null);
		}
		return rows;
	}

	/**
	 * 执行查询语句
	 *
	 * @param querySql
	 *            select语句
	 * @param startRowIndex
	 *            起始行号
	 * @param pageSize
	 * @return ArrayList<HashMap<String, String>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> queryData(String querySql,
			int startRowIndex, int pageSize) throws Exception {
		// Non-positive values are clamped to 1 before the page number is derived.
		if (startRowIndex <= 0) {
			startRowIndex = 1;
		}
		if (pageSize <= 0) {
			pageSize = 1;
		}
		int pageNum = 1;
		if (startRowIndex > 1) {
			// Rounds the start row down to its page: a start of 25 with size 10 gives (24 / 10) +
			// 1 = 3, so rows 21 to 30 come back, including rows before the requested start.
			pageNum = ((startRowIndex - 1) / pageSize) + 1;
		}
		// Runs through the instance query with no parameters and the default date format.
		return this.query(querySql, null, null, pageNum, pageSize);
	}

	/**
	 * 执行create或drop语句
	 *
	 * @param sql
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeSql(String sql) throws SQLException {
		// An empty statement returns false without touching the pool.
		if (isEmpty(sql)) {
			log4j.warn("语句不能为空！");
			return false;
		}
		Connection con = pool.getConnection(dsID);
		// A null connection from the pool also yields false rather than an exception.
		if (con == null) {
			return false;
		}
		Statement st = null;
		try {
			st = con.createStatement();
			// Statement.execute accepts DDL or any other statement; its result kind is ignored,
			// and true only means no SQLException was raised.
			st.execute(sql);
			return true;
		} catch (SQLException e) {
			throw e;
		} finally {
			// The connection goes back to the pool even when the exception propagates.
			pool.closeAll(null, st, con);
		}
	}

	/**
	 * 执行create或drop语句
	 *
	 * @param con
	 * @param sql
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeSql(Connection con, String sql)
			throws SQLException {
		// An empty statement returns false and leaves the caller's connection open.
		if (isEmpty(sql)) {
			log4j.warn("语句不能为空！");
			return false;
		}
		ArrayList<String> sqls = new ArrayList<String>();
		sqls.add(sql);

		// Goes through the list-based executeUpdate, which prepares the statement without
		// parameters and closes the caller's connection when done.
		return executeUpdate(con, sqls);
	}

	/**
	 * 执行insert、update, delete语句
	 *
	 * @param sql
	 * @return boolean
	 */
	public boolean executeUpdate(String sql) {
		// Runs a single statement on a pooled connection.
		if (isEmpty(sql)) {
			log4j.warn("语句不能为空！");
			return false;
		}
		Connection con = pool.getConnection(dsID);
		if (con == null) {
			return false;
		}
		PreparedStatement pst = null;
		try {
			// No parameters are bound, so the SQL must be complete text with no ? markers.
			pst = con.prepareStatement(sql);
			pst.executeUpdate();
			return true;
		} catch (SQLException e) {
			// Unlike the other update methods, this one logs the failure and returns false instead
			// of rethrowing.
			log4j.error("...执行语句失败[" + sql + "]：" + e.getMessage());
			return false;
		} finally {
			// The statement and the pooled connection are released on every path.
			pool.closeAll(null, pst, con);
		}
	}

	/**
	 * 执行带参数的insert、update, delete语句
	 *
	 * @param sql
	 * @param parameters
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeUpdate(String sql, Object[] parameters)
			throws SQLException {
		if (isEmpty(sql))
			return false;
		// An empty parameter array returns false without running anything, so statements without
		// markers must use executeUpdate(String).
		if (isEmpty(parameters))
			return false;

		ArrayList<String> sqls = new ArrayList<String>(1);
		sqls.add(sql);
		ArrayList<Object[]> params = new ArrayList<Object[]>(1);
		params.add(parameters);
		// Wrapped into one-element lists so the list-based executeUpdate does the work and closes
		// the pooled connection.
		return executeUpdate(pool.getConnection(dsID), sqls, params);
	}

	/**
	 * 执行insert、update, delete语句（该操作是非原子性的，需要事务时使用executeBatchUpdate操作）
	 *
	 * 按顺序执行sql语句组，当其中有执行失败的，则抛出异常。
	 *
	 * @param sqls
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeUpdate(ArrayList<String> sqls) throws SQLException {
		// Runs with no shared transaction; the auto-commit setting is left as the pool supplied
		// it, so after a failure part-way the earlier statements stay applied.
		return executeUpdate(pool.getConnection(dsID), sqls);
	}

	/**
	 * 执行insert、update, delete语句
	 *
	 * @param con
	 * @param sqls
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeUpdate(Connection con, ArrayList<String> sqls)
			throws SQLException {
		return executeUpdate(con, sqls, null);
	}

	/**
	 * 执行insert、update, delete语句
	 *
	 * @param con
	 * @param sqls
	 * @param parameters
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeUpdate(Connection con, ArrayList<String> sqls,
			ArrayList<Object[]> parameters) throws SQLException {
		log4j.debug("进入executeUpdate()");
		// A null or empty list returns false before the connection is checked, so a connection
		// passed in stays open in that case.
		if (sqls == null || sqls.size() == 0) {
			log4j.warn("...语句列表不能为空！");
			return false;
		}
		// A null connection, whether from the caller or the pool, gives false rather than an
		// exception.
		if (con == null)
			return false;

		PreparedStatement pst = null;
		try {
			String sql = null;
			// Each statement is prepared, given at most one batch entry and run at once, so
			// statements execute strictly in list order and the first failure stops the rest.
			for (int x = 0; x < sqls.size(); x++) {
				sql = sqls.get(x);
				pst = con.prepareStatement(sql);
				// When given, parameters is indexed in step with sqls, so entry x binds statement
				// x; a shorter list throws IndexOutOfBoundsException once x passes its end.
				if (isEmpty(parameters)) {
					pst.addBatch();
				} else {
					Object[] pms = parameters.get(x);
					// A null or empty entry runs its statement with nothing bound.
					if (isEmpty(pms)) {
						pst.addBatch();
					} else {
						log4j.debug("参数不为空");
						int pidx;
						for (int y = 0; y < pms.length; y++) {
							pidx = y + 1;
							// Null values are bound through setNull with Types.NULL rather than
							// setObject.
							if (pms[y] == null) {
								pst.setNull(pidx, Types.NULL);
							} else {
								pst.setObject(pidx, pms[y]);
							}
						}
						pst.addBatch();
					}
				}
				// The one-entry batch performs the update, and the statement is closed before the
				// next one is prepared.
				pst.executeBatch();
				pst.close();
			}

			return true;
		} catch (SQLException e) {
			log4j.error("...执行语句组时异常：" + e.getErrorCode() + "," + e.getMessage());
			// The vendor error code and message are logged, then the exception is rethrown.
			throw e;
		} finally {
			// Closes the last statement again, which JDBC treats as no effect on a closed
			// statement, and closes the connection whether it came from the caller or the pool.
			pool.closeAll(null, pst, con);
		}
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param sqls
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeBatchUpdate(ArrayList<String> sqls)
			throws SQLException {
		// A null or empty list returns false before any connection is borrowed.
		if (sqls == null || sqls.size() == 0) {
			log4j.warn("...语句列表不能为空！");
			return false;
		}

		// Runs on a pooled connection inside one transaction, with no parameters.
		return executeBatchUpdate(pool.getConnection(dsID), sqls, null);
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param sql
	 * @param parameters
	 *            sql语句中的?对应的参数值对，每一对里面为一组?对应的参数值，因为sql中?的个数是已知的。
	 *            所以在外面保证parameters第二维度的数据个数和sql的?个数对应。
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeBatchUpdate(String sql, Object[][] parameters)
			throws SQLException {
		// One statement with many parameter rows, all committed together through
		// executeBatchUpdateWithOneToMore.
		return executeBatchUpdate(pool.getConnection(dsID), sql, parameters);
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param sqls
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeBatchUpdate(ArrayList<String> sqls,
			ArrayList<Object[]> params) throws SQLException {
		// Each statement gets one parameter row from params at the same index, and all of them
		// share one transaction.
		return executeBatchUpdate(pool.getConnection(dsID), sqls, params);
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param con
	 * @param sqls
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeBatchUpdate(Connection con,
			ArrayList<String> sqls) throws SQLException {
		// The transactional variant with no parameters; the caller's connection is closed
		// afterwards.
		return executeBatchUpdate(con, sqls, null);
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param con
	 * @param sql
	 * @param parameters
	 *            sql语句中的?对应的参数值对，每一对里面为一组?对应的参数值，因为sql中?的个数是已知的。
	 *            所以在外面保证parameters第二维度的数据个数和sql的?个数对应。
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeBatchUpdate(Connection con, String sql,
			Object[][] parameters) throws SQLException {
		ArrayList<String> sqls = new ArrayList<String>(1);
		sqls.add(sql);
		ArrayList<Object[][]> params = new ArrayList<Object[][]>();
		params.add(parameters);
		// Each inner array of parameters becomes one batch entry of the single statement, so for
		// example three rows give three entries and a single commit.
		return executeBatchUpdateWithOneToMore(con, sqls, params);
	}

	/**
	 * 执行insert、update, delete语句（批量执行）
	 *
	 * @param con
	 * @param sqls
	 * @param params
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeBatchUpdate(Connection con,
			ArrayList<String> sqls, ArrayList<Object[]> params)
			throws SQLException {
		// A null or empty statement list returns false and leaves the connection untouched.
		if (isEmpty(sqls)) {
			log4j.warn("...语句不能为空！");
			return false;
		}

		PreparedStatement pst = null;
		try {
			// A null connection returns false inside the try, so the finally block runs with
			// nothing to close.
			if (con == null)
				return false;
			// With auto-commit off, every statement below belongs to one transaction that is
			// committed only at the end.
			con.setAutoCommit(false);
			for (int x = 0; x < sqls.size(); x++) {
				pst = con.prepareStatement(sqls.get(x));
				// A null or empty params list runs every statement once with nothing bound;
				// otherwise params.get(x) belongs to statement x.
				if (isEmpty(params)) {
					// 没有参数，直接加入批处理
					pst.addBatch();
				} else {
					// 有参数，按语句取对应的参数
					Object[] pms = params.get(x);
					if (isEmpty(pms)) {
						pst.addBatch();
					} else {
						int pidx;
						for (int y = 0; y < pms.length; y++) {
							pidx = y + 1;
							if (pms[y] == null) {
								pst.setNull(pidx, Types.NULL);
							} else {
								pst.setObject(pidx, pms[y]);
							}
						}
						pst.addBatch();
					}
				}
				// Each statement's batch runs before the next is prepared, but none of the changes
				// is final until the commit.
				pst.executeBatch();
				pst.close();
			}
			// Reached only after every statement has succeeded.
			con.commit();
			return true;
		} catch (SQLException e) {
			log4j.error("...批量执行语句失败：" + e.getMessage());
			// On SQLException everything run so far is rolled back; a failing rollback is ignored,
			// so the original exception is the one rethrown.
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e1) {

				}
			}
			throw e;
		} finally {
			// Releases the last statement and the connection after the commit or the rollback.
			pool.closeAll(null, pst, con);
		}
	}

	/**
	 * 执行insert、update, delete语句（批量执行，1-M）
	 *
	 * @param sqls
	 *            语句列表
	 * @param params
	 *            每个语句对应的参数列表，里面的一维就是普遍意义上的对应参数值。
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeBatchUpdateWithOneToMore(ArrayList<String> sqls,
			ArrayList<Object[][]> params) throws SQLException {
		// An empty list returns false before a pooled connection is borrowed.
		if (isEmpty(sqls)) {
			log4j.warn("...语句不能为空！");
			return false;
		}

		return executeBatchUpdateWithOneToMore(pool.getConnection(dsID), sqls,
				params);
	}

	/**
	 *
	 * 执行insert、update, delete语句（批量执行）
	 * （比如：一条业务数据新增的时候，被插入的数据表它只有一个，但是其他的一些表确有关联数据的一对多的情况）
	 *
	 * @param con
	 * @param sqls
	 *            sql语句列表，在这个列表里面只可能有一个表是1，其他所有的表相对于这个表来说都是多
	 * @param params
	 *            每个语句对应的参数列表，里面的一维就是普遍意义上的对应参数值。
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean executeBatchUpdateWithOneToMore(Connection con,
			ArrayList<String> sqls, ArrayList<Object[][]> params)
			throws SQLException {
		// Each statement gets a whole array of parameter rows instead of just one.
		if (isEmpty(sqls)) {
			log4j.warn("...语句不能为空！");
			return false;
		}

		PreparedStatement pst = null;
		try {
			// The connection must be non-null here, and auto-commit goes off so all statements
			// share one transaction.
			con.setAutoCommit(false);

			for (int x = 0; x < sqls.size(); x++) {
				pst = con.prepareStatement(sqls.get(x));
				// A null or empty params list runs every statement once with nothing bound.
				if (isEmpty(params)) {
					// 没有参数，直接加入批处理
					pst.addBatch();
				} else {
					// 有参数，每个语句对应多组参数
					Object[][] parr = params.get(x);
					// params.get(x) holds every row for statement x. For one parent insert and one
					// child insert with three children, params is [[parentRow], [child1, child2,
					// child3]], giving one batch entry and then three.
					if (isEmpty(parr)) {
						pst.addBatch();
					} else {
						int pidx;
						for (Object[] pms : parr) {
							// An empty row adds a batch entry without binding; under JDBC, values
							// set for an earlier row stay in force, so that entry repeats the
							// previous row's values.
							if (isEmpty(pms)) {
								pst.addBatch();
							} else {
								for (int y = 0; y < pms.length; y++) {
									pidx = y + 1;
									if (pms[y] == null) {
										pst.setNull(pidx, Types.NULL);
									} else {

										pst.setObject(pidx, pms[y]);
									}
								}
								pst.addBatch();
							}
						}
					}
				}
				// All entries of this statement run in one executeBatch before the next statement
				// is prepared.
				pst.executeBatch();
				pst.close();
			}

			// The commit happens only after every statement's batch has succeeded.
			con.commit();
			return true;
		} catch (SQLException e) {
			log4j.error("...批量执行语句失败：" + e.getMessage());
			// On failure all earlier batches are rolled back and the rollback's own error is
			// ignored, so the original SQLException propagates.
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e1) {

				}
			}
			throw e;
		} finally {
			// The connection is released after either the commit or the rollback.
			pool.closeAll(null, pst, con);
		}
	}

	/**
	 * 测试连接数据库
	 *
	 * @param dbType
	 * @param ip
	 * @param port
	 * @param dbName
	 * @param userName
	 * @param password
	 * @return boolean 连接成功，返回true，否则不成功。
	 */
	public boolean testDBConnection(int dbType, String ip, int port,
			String dbName, String userName, String password) {
		Connection con = null;
		try {
			// Loads the driver class DBConnectionPool names for this numeric type so DriverManager
			// can find it; an unknown class ends in the catch and returns false.
			Class.forName(DBConnectionPool.getDriverClass(dbType));
			// This overload always builds the URL with Unicode on and the utf8 charset.
			String url = DBConnectionPool.getDBLinkUrl(dbType, ip, port, dbName,
					true, "utf8");
			// One particular sentinel password value is swapped for the JVM system property named
			// password before connecting.
			if ("systest".equals(password)) {
				password = System.getProperty("password");
			}
			// Connects directly through DriverManager, bypassing the pool entirely.
			con = DriverManager.getConnection(url, userName, password);
			if (con != null) {
				log4j.debug("...参数正确，可以正常连接。");
				return true;
			}
		} catch (Exception e) {
			// Any exception, from loading the driver to a refused login, is logged and reported as
			// false.
			log4j.error("...连接数据库时出现错误：" + e.getMessage());
			return false;
		} finally {
			// The probe connection is closed before the method returns, even when true is being
			// returned; close errors are ignored.
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
			}
		}
		// Reached only when getConnection returns null without throwing.
		return false;
	}

	/**
	 * 测试连接数据库
	 *
	 * @param dbType
	 * @param ip
	 * @param port
	 * @param dbName
	 * @param userName
	 * @param password
	 * @param useUnicode
	 *            是否使用Unicode字符集
	 * @param charset
	 *            使用Unicode字符集，具体字符集
	 * @return boolean 连接成功，返回true，否则不成功。
	 */
	public boolean testDBConnection(int dbType, String ip, int port,
			String dbName, String userName, String password,
			boolean useUnicode, String charset) {
		Connection con = null;
		try {
			Class.forName(DBConnectionPool.getDriverClass(dbType));
			// Unicode and the charset come from the caller here, and no password substitution
			// takes place.
			String url = DBConnectionPool.getDBLinkUrl(dbType, ip, port, dbName,
					useUnicode, charset);
			// A direct connection used only to prove the settings work; the finally block closes
			// it.
			con = DriverManager.getConnection(url, userName, password);
			if (con != null) {
				log4j.debug("...参数正确，可以正常连接。");
				return true;
			}
		} catch (Exception e) {
			log4j.error("...连接数据库时出现错误：" + e.getMessage());
			return false;
		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 获取某数据库连接下的全部表名
	 *
	 * @return String 返回全部表名的XML字符串
	 */
	public String getDBTables() {
		// The listing SQL is built on its own pooled connection, which getQueryAllTablesSql
		// closes, and a second connection is borrowed below to run it.
		String sql = getQueryAllTablesSql();
		Connection con = null;
		Statement smt = null;
		ResultSet rs = null;
		// The XML header and root element are written first, so even a failed listing returns a
		// document shell.
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		xml.append("<root>");
		try {
			con = pool.getConnection(dsID);
			smt = con.createStatement();
			rs = smt.executeQuery(sql);
			while (rs.next()) {
				// Each row becomes one empty table element; the table name is written into the
				// attribute without escaping.
				xml.append("<table name='" + rs.getString("table_name"));
				xml.append("' desc='");
				// A missing comment makes desc fall back to the table name.
				if (isEmpty(rs.getString("comments"))) {
					xml.append(rs.getString("table_name"));
				} else {
					// Escapes &, ' and < so comment text cannot end the single-quoted attribute; &
					// goes first so the entities added afterwards are not escaped again.
					xml.append(rs.getString("comments").replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;"));
				}
				xml.append("'/>");
			}
		} catch (Exception e) {
			// A failure is logged and the method still returns the rows built so far with the
			// closing root tag appended.
			log4j.error("获取全部表名时异常：" + e.getMessage());
		} finally {
			pool.closeAll(rs, smt, con);
		}
		xml.append("</root>");
		return xml.toString();
	}

	/**
	 * 获取指定表结构
	 * @param name 表名
	 * @return Table
	 * @throws SQLException
	 */
	public Table getTableStructure(String name) throws SQLException {
		log4j.debug("进入 getTableStructure()...name=" + name);
		// The pooled connection is handed over and then closed by getTableOrViewStructure.
		return getTableOrViewStructure(pool.getConnection(dsID), name);
	}

	/**
	 * 获取会话用户下的指定的表或视图结构
	 *
	 * @param conn
	 * @param name
	 * @return Table
	 * @throws SQLException
	 */
	public static Table getTableOrViewStructure(Connection conn, String name)
			throws SQLException {
		log4j.debug("获取 " + name + " 数据结构");
		// A null connection or an empty name returns null before any query runs.
		if (conn == null) {
			log4j.error("数据库连接为空");
			return null;
		}

		if (isEmpty(name)) {
			log4j.error("表或视图名为空");
			return null;
		}

		// 判断表或视图是否存在
		Table table = checkTableOrViewExist(conn, name, false);
		// The existence check was told not to close the connection so it can be reused; when
		// nothing matches, the connection is closed here before null is returned.
		if (table == null) {
			log4j.error("表或视图【" + name + "】不存在");
			closeAll(null, null, conn);
			return null;
		}

		// The type is known to be non-null here, because the existence check returns null for an
		// unknown vendor.
		DatabaseTypes type = getDbType(conn);

		// The name goes into the SQL text as given; the 1=2 condition returns no rows, only the
		// result-set metadata that lists the columns.
		String sql = "select * from " + name + " where 1=2";
		StringBuilder getDefaultComment = new StringBuilder();
		boolean sqlServer2000Great = false;
		if (DatabaseTypes.Oracle == type) {
			// Oracle reads each column's comment and default from the session user's dictionary
			// views, matching upper-cased names; its two markers are the table and then the
			// column.
			getDefaultComment.append("select a.column_name,b.comments column_comment,a.DATA_DEFAULT column_default ");
			getDefaultComment.append(" from user_tab_columns a,user_col_comments b ");
			getDefaultComment
					.append(" where a.TABLE_NAME=b.table_name and a.COLUMN_NAME=b.column_name ");
			getDefaultComment
					.append(" and a.TABLE_NAME=upper(?) and a.COLUMN_NAME=upper(?)");
		} else if (DatabaseTypes.MySql == type) {
			try {
				// MySQL takes the schema from the connection's catalog, written into the text, and
				// compares table and column names lowercased.
				getDefaultComment.append("select column_name,column_comment,column_default ");
				getDefaultComment
						.append(" from information_schema.columns where lower(table_schema)=lower('"
								+ conn.getCatalog() + "') ");
				getDefaultComment
						.append(" and lower(table_name)=lower(?) and lower(column_name)=lower(?)");
			} catch (Exception e) {
				// A failure to read the catalog is logged and returns null with no structure.
				log4j.error("获取 MySql 数据库名时错误：" + e.getMessage());
				return null;
			}
		} else if (DatabaseTypes.SqlServer == type) {
			// SQL Server 2000 takes comments from sysproperties and always reports an empty
			// default.
			if (isSqlServer2000(conn)) {
				getDefaultComment
						.append("select c.name column_name,p.value column_comment,'' column_default ");
				getDefaultComment
						.append(" from syscolumns c left join sysobjects s on c.id=s.id ");
				getDefaultComment
						.append(" left join sysproperties p on c.colid=p.smallid ");
				getDefaultComment
						.append(" where lower(s.name)=lower(?) and lower(c.name)=lower(?)");
			} else {
				// This flag later strips the parentheses SQL Server wraps around default
				// definitions.
				sqlServer2000Great = true;
				// Newer SQL Server versions join sys.columns with extended properties and default
				// constraints; the two markers are the table name and then the column name.
				getDefaultComment
						.append("select b.name column_name,c.value column_comment,d.definition column_default from ( ");
				getDefaultComment
						.append("select a.object_id,a.name,a.column_id from sys.columns a ");
				getDefaultComment
						.append(" where a.object_id=( select object_id from sys.objects ");
				getDefaultComment
						.append(" where (type_desc='USER_TABLE' or type_desc='VIEW') and LOWER(name)=LOWER(?))) b ");
				getDefaultComment
						.append(" left join sys.extended_properties c on c.major_id=b.object_id and c.minor_id=b.column_id ");
				getDefaultComment
						.append(" left join sys.default_constraints d on b.object_id=d.parent_object_id and b.column_id=d.parent_column_id ");
				getDefaultComment
						.append(" where lower(b.name)=lower(?)");
				getDefaultComment
						.append(" order by b.name");
			}
		}

		PreparedStatement psmt = null;
		ResultSet rs = null;
		PreparedStatement psmt2 = null;
		ResultSet rs2 = null;
		try {
			psmt = conn.prepareStatement(sql);
			// The lookup statement is prepared once and re-run for each column with new bindings.
			psmt2 = conn.prepareStatement(getDefaultComment.toString());

			rs = psmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			Column col;

			int cols = rsmd.getColumnCount();
			log4j.debug("总列数：" + cols);
			for (int x = 1; x <= cols; x++) {
				col = new Column();
				col.setAutoIncrement(rsmd.isAutoIncrement(x));
				col.setName(rsmd.getColumnName(x));
				col.setType(rsmd.getColumnType(x));
				col.setTypeName(rsmd.getColumnTypeName(x));
				col.setPrecision(rsmd.getPrecision(x));
				col.setScale(rsmd.getScale(x));
				// The column length is copied from the reported precision.
				col.setLength(col.getPrecision());
				// Only columnNullable counts as nullable, so an unknown nullability is recorded as
				// not null.
				col.setNull(rsmd.isNullable(x) == ResultSetMetaData.columnNullable);

				// Binds the table name exactly as the caller gave it, and the column name as the
				// metadata reports it.
				psmt2.setString(1, name);
				psmt2.setString(2, col.getName());
				rs2 = psmt2.executeQuery();
				// Only the first matching row is used; with no row, desc and default stay unset.
				if (rs2.next()) {
					col.setDesc(rs2.getString("column_comment"));
					col.setDefValue(rs2.getString("column_default"));
				}
				// Closed on each pass, so only one lookup result set is open at a time.
				rs2.close();
				rs2 = null;

				// An empty comment makes the description fall back to the column name.
				if (isEmpty(col.getDesc())) {
					col.setDesc(col.getName());
				}
				if (!isEmpty(col.getDefValue())) {
					// 针对Sql Sever 2000以上数据库的默认值进行转换
					if (sqlServer2000Great) {
						// Example: "((0))" becomes "0" by dropping two characters from each end,
						// and "('abc')" becomes "'abc'" by dropping one, which keeps the quotes;
						// other shapes are left as they are.
						if (col.getDefValue().startsWith("((")) {
							col.setDefValue(col.getDefValue().substring(2,
									col.getDefValue().length() - 2));
						} else if (col.getDefValue().startsWith("('")) {
							col.setDefValue(col.getDefValue().substring(1,
									col.getDefValue().length() - 1));
						}
					}
				}
				log4j.debug("name=" + col.getName() + ",desc="
						+ col.getDesc() + ",default=" + col.getDefValue());
				// Columns are appended to the Table from the existence check, which already
				// carries the name, description and type.
				table.getColumns().add(col);
			}
			return table;
		} catch (SQLException e) {
			log4j.error("获取表或视图[" + name + "]结构时异常：" + e.getMessage());
			throw e;
		} finally {
			// The lookup statement is closed first, then the main result set, its statement and
			// the connection, so the connection is spent on success or failure.
			closeAll(rs2, psmt2, null);
			closeAll(rs, psmt, conn);
		}
	}

	/**
	 * 获取指定表或试图结构（针对数据库全用户范围）
	 *
	 * @param conn
	 * @param owner
	 *            所有者
	 * @param name
	 *            表或视图名
	 * @return Table
	 * @throws SQLException
	 */
	public static Table getTableOrViewStructure(Connection conn, String owner,
			String name) throws SQLException {
		log4j.debug("获取 " + name + " 数据结构");
		if (conn == null) {
			log4j.error("数据库连接为空");
			return null;
		}

		if (isEmpty(name)) {
			log4j.error("表或视图名为空");
			return null;
		}

		// 判断表或视图是否存在
		Table table = checkTableOrViewExist(conn, owner, name, false);
		// The owner-aware existence check runs without closing the connection; on a miss the
		// connection is closed here.
		if (table == null) {
			log4j.error("表或视图【" + name + "】不存在");
			closeAll(null, null, conn);
			return null;
		}

		DatabaseTypes type = getDbType(conn);
		// Computed for every vendor: for Oracle or MySQL it is also true unless the major version
		// is 8, so fillTableFields may trim parentheses from their defaults too.
		boolean sqlServer2000Great = !isSqlServer2000(conn);

		// Builds the per-column comment and default SQL whose markers fillTableFields binds.
		String getFieldsInfo = getFieldsCommentSql(type, owner, sqlServer2000Great);
		// fillTableFields closes the connection, so none is left open when the Table is returned.
		fillTableFields(conn, owner, table, sqlServer2000Great, getFieldsInfo);
		return table;
	}

	/**
	 * 填充表字段
	 * @param conn
	 * @param owner
	 * @param table
	 * @param sqlServer2000Great
	 * @param getFieldsInfo
	 * @throws SQLException
	 */
	private static void fillTableFields(Connection conn, String owner,
			Table table, boolean sqlServer2000Great, String getFieldsInfo)
			throws SQLException {
		// Qualifies the table with its owner; owner "hr" and table EMP give "select * from hr.EMP
		// where 1=2", which yields metadata only.
		String sql = "select * from " + owner + "." + table.getName() + " where 1=2";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		PreparedStatement psmt2 = null;
		ResultSet rs2 = null;
		try {
			psmt = conn.prepareStatement(sql);
			psmt2 = conn.prepareStatement(getFieldsInfo);

			rs = psmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			Column col;

			int cols = rsmd.getColumnCount();
			log4j.debug("总列数：" + cols);
			// Sql Server 的字段信息语句不按所有者过滤，只有表名、字段名两个参数
			boolean byOwner = getDbType(conn) != DatabaseTypes.SqlServer;
			// Walks the metadata columns in order, building one Column each and running one
			// comment lookup per column.
			for (int x = 1; x <= cols; x++) {
				col = new Column();
				col.setAutoIncrement(rsmd.isAutoIncrement(x));
				col.setName(rsmd.getColumnName(x));
				col.setType(rsmd.getColumnType(x));
				col.setTypeName(rsmd.getColumnTypeName(x));
				col.setPrecision(rsmd.getPrecision(x));
				col.setScale(rsmd.getScale(x));
				col.setLength(col.getPrecision());
				col.setNull(rsmd.isNullable(x) == ResultSetMetaData.columnNullable);

				// pidx tracks the next marker: Oracle and MySQL bind owner, table and column at 1
				// to 3, and SQL Server binds table and column at 1 and 2, matching
				// getFieldsCommentSql.
				int pidx = 1;
				if (byOwner) {
					psmt2.setString(pidx++, owner);
				}
				psmt2.setString(pidx++, table.getName());
				psmt2.setString(pidx, col.getName());

				rs2 = psmt2.executeQuery();
				if (rs2.next()) {
					col.setDesc(rs2.getString("column_comment"));
					col.setDefValue(rs2.getString("column_default"));
				}
				rs2.close();
				rs2 = null;

				if (isEmpty(col.getDesc())) {
					col.setDesc(col.getName());
				}
				if (!isEmpty(col.getDefValue())) {
					// 针对Sql Sever 2000以上数据库的默认值进行转换
					if (sqlServer2000Great) {
						// The same parenthesis trimming as in the single-owner structure lookup.
						if (col.getDefValue().startsWith("((")) {
							col.setDefValue(col.getDefValue().substring(2,
									col.getDefValue().length() - 2));
						} else if (col.getDefValue().startsWith("('")) {
							col.setDefValue(col.getDefValue().substring(1,
									col.getDefValue().length() - 1));
						}
					}
				}
				log4j.debug("name=" + col.getName() + ",desc="
						+ col.getDesc() + ",default=" + col.getDefValue());
				// Appended in metadata order, which is the order of the select * result.
				table.getColumns().add(col);
			}
		} catch (SQLException e) {
			log4j.error("获取表或视图[" + table.getName() + "]结构时异常："
					+ e.getMessage());
			throw e;
		} finally {
			closeAll(rs2, psmt2, null);
			// The connection is closed here whether filling succeeded or threw.
			closeAll(rs, psmt, conn);
		}
	}

	/**
	 * Returns the per-column lookup SQL with three markers for Oracle and MySQL and two for SQL
	 * Server; the owner is bound later, not written in, and an unknown type gives an empty string.
	 */
	private static String getFieldsCommentSql(DatabaseTypes type, String owner, boolean sqlServer2000Great) {
		StringBuilder getDefaultComment = new StringBuilder();
		if (DatabaseTypes.Oracle == type) {
			// Oracle uses nvl to fill a missing comment with the column name and reads the all_
			// dictionary views filtered by owner, table and column.
			getDefaultComment
					.append("select "
							+ "a.column_name,nvl(b.comments,a.column_name) column_comment,a.data_default column_default");
			getDefaultComment.append(" from all_tab_columns a,all_col_comments b ");
			getDefaultComment
					.append(" where a.owner=b.owner and a.table_name=b.table_name and a.column_name=b.column_name ");
			getDefaultComment
					.append(" and a.owner=upper(?) and a.TABLE_NAME=upper(?) and a.COLUMN_NAME=upper(?)");
		} else if (DatabaseTypes.MySql == type) {
			getDefaultComment
					.append("select column_name,column_comment,column_default ");
			// For MySQL the owner is the schema name, compared lowercased like the table and
			// column.
			getDefaultComment.append(" from information_schema.columns where lower(table_schema)=lower(?) ");
			getDefaultComment
					.append(" and lower(table_name)=lower(?) and lower(column_name)=lower(?)");
		} else if (DatabaseTypes.SqlServer == type) {
			// Newer SQL Server reads sys.columns, extended properties and default constraints;
			// version 8 uses syscolumns and sysproperties.
			if (sqlServer2000Great) {
				getDefaultComment
						.append("select b.name column_name,c.value column_comment,d.definition column_default from ( ");
				getDefaultComment
						.append("select a.object_id,a.name,a.column_id from sys.columns a ");
				getDefaultComment
						.append(" where a.object_id=( select object_id from sys.objects ");
				getDefaultComment
						.append(" where (type_desc='USER_TABLE' or type_desc='VIEW') and LOWER(name)=LOWER(?))) b ");
				getDefaultComment
						.append(" left join sys.extended_properties c on c.major_id=b.object_id and c.minor_id=b.column_id ");
				getDefaultComment
						.append(" left join sys.default_constraints d on b.object_id=d.parent_object_id and b.column_id=d.parent_column_id ");
				getDefaultComment
						.append(" where lower(b.name)=lower(?)");
				getDefaultComment
						.append(" order by b.name");
			} else {
				getDefaultComment
						.append("select c.name column_name,p.value column_comment,'' column_default ");
				getDefaultComment
						.append(" from syscolumns c left join sysobjects s on c.id=s.id ");
				getDefaultComment
						.append(" left join sysproperties p on c.colid=p.smallid ");
				getDefaultComment
						.append(" where lower(s.name)=lower(?) and lower(c.name)=lower(?)");
			}
		}
		// Returns the SQL text; an empty builder means the vendor was not recognised.
		return getDefaultComment.toString();
	}

	/**
	 * 获取表结构及视图列表（针对会话用户的表）
	 *
	 * @param conn
	 *            数据库连接
	 * @return List<Table>
	 * @throws SQLException
	 */
	public static List<Table> getTablesAndViews(Connection conn, ObjectTypes type)
			throws SQLException {
		if (conn == null) {
			log4j.error("数据库连接为 null");
			return null;
		}

		List<Table> list = new ArrayList<Table>();
		// Passing false keeps the connection open for the query that follows.
		String sql = getQueryAllTablesSql(conn, type, false);
		// A null SQL, from an unknown vendor or a failure while building it, gives an empty list.
		if (sql == null) {
			return list;
		}
		PreparedStatement pst = null;
		ResultSet rs = null;
		Table table;

		try {
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				table = new Table();
				// Every listing query aliases its columns as table_name, comments and table_type,
				// so one reader serves all vendors.
				table.setName(rs.getString("table_name"));
				table.setDesc(rs.getString("comments"));
				table.setType(getTableType(rs.getString("table_type")));
				if (isEmpty(table.getDesc())) {
					table.setDesc(table.getName());
				}
				list.add(table);
			}
		} catch (SQLException e) {
			log4j.error("查询表或视图错误：" + e.getErrorCode() + "," + e.getMessage());
			throw e;
		} finally {
			// The connection is closed after the rows are read or the error is rethrown.
			closeAll(rs, pst, conn);
		}

		return list;
	}

	/**
	 * 获取表结构及视图列表（针对用户授权的表）
	 *
	 * @param conn
	 * @param type
	 * @param owner
	 *            所有者
	 * @return
	 * @throws SQLException
	 */
	public static List<Table> getTablesAndViews(Connection conn, ObjectTypes type,
			String owner) throws SQLException {
		if (conn == null) {
			log4j.error("数据库连接为 null");
			return null;
		}

		List<Table> list = new ArrayList<Table>();
		// Builds the owner-filtered listing SQL and keeps the connection open for the query below.
		String sql = getQueryAllTablesSql(conn, type, owner, false);
		if (sql == null) {
			return list;
		}
		PreparedStatement pst = null;
		ResultSet rs = null;
		Table table;

		try {
			pst = conn.prepareStatement(sql);
			// Sql Server 的查询语句不按所有者过滤，没有参数
			if (getDbType(conn) != DatabaseTypes.SqlServer) {
				// The Oracle and MySQL listing queries each have exactly one marker, the owner;
				// the SQL Server query has none.
				pst.setString(1, owner);
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				table = new Table();
				table.setName(rs.getString("table_name"));
				table.setDesc(rs.getString("comments"));
				table.setType(getTableType(rs.getString("table_type")));
				if (isEmpty(table.getDesc())) {
					table.setDesc(table.getName());
				}
				list.add(table);
			}
		} catch (SQLException e) {
			log4j.error("查询表或视图错误：" + e.getErrorCode() + "," + e.getMessage());
			throw e;
		} finally {
			// The connection is closed whether the listing succeeded or threw.
			closeAll(rs, pst, conn);
		}

		return list;
	}

	/**
	 * 检查表或视图是否存在，如果存在，则返回表的实例固定属性数据
	 *
	 * @param conn
	 *            数据库连接
	 * @param name
	 *            表名
	 * @param closeConn
	 *            是否需要关闭数据库连接
	 * @return Table
	 * @throws SQLException
	 */
	public static Table checkTableOrViewExist(Connection conn, String name,
			boolean closeConn) throws SQLException {
		log4j.debug("进入 checkTableOrViewExist()...表名=" + name);
		if (conn == null) {
			log4j.error("连接为空");
			return null;
		}

		// An unknown vendor returns null, just as a name that is not found does.
		DatabaseTypes type = getDbType(conn);
		if (type == null)
			return null;

		StringBuilder sql = new StringBuilder();
		if (type == DatabaseTypes.Oracle) {
			sql.append("select table_name,");
			// When Oracle has no comment, one is built from a table or view label followed by the
			// name.
			sql.append("nvl(comments,case table_type when 'TABLE' then '表'"
					+ "||table_name when 'VIEW' then '视图'||table_name else "
					+ "table_name end) comments,");
			// Oracle looks only at the session user's own objects, with the name upper-cased.
			sql.append("table_type from user_tab_comments where table_name=upper(?)");
		} else if (type == DatabaseTypes.MySql) {
			sql.append("select table_name,table_comment as comments,table_type ");
			sql.append(" from information_schema.tables ");
			sql.append(" where upper(table_name)=upper(?) ");
			// MySQL takes the schema from the connection's catalog and compares names upper-cased.
			sql.append(" and table_schema='" + conn.getCatalog() + "'");
		} else if (type == DatabaseTypes.SqlServer) {
			// Version 8 searches sysobjects by name alone, with no filter on object type.
			if (isSqlServer2000(conn)) {// SQL2000
				sql.append("select s.name table_name,p.value comments,s.type table_type from sysobjects s ");
				sql.append(" left join sysproperties p on s.id=p.id and p.smallid=0 ");
				sql.append(" where upper(s.name)=upper(?)");
			} else {
				// Newer SQL Server unions tables, with their description property, and views,
				// which use their own name as comment; the type literals are lowercase.
				sql.append("select * from (");
				sql.append("select a.name table_name,b.value comments,'table' table_type");
				sql.append(" from sys.tables a left join sys.extended_properties b ");
				sql.append(" on b.minor_id=0 and a.object_id=b.major_id ");
				sql.append(" union ");
				sql.append(" select name table_name,name comments,'view' table_type ");
				sql.append(" from sys.views");
				sql.append(")c where lower(table_name)=lower(?)");
			}
		}

		log4j.debug("sql=" + sql);

		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(sql.toString());
			// Every branch has exactly one marker, the name.
			pst.setString(1, name);
			rs = pst.executeQuery();

			// Only the first matching row is turned into a Table.
			if (rs.next()) {
				Table table = new Table();
				table.setName(rs.getString("table_name"));
				table.setDesc(rs.getString("comments"));
				table.setType(getTableType(rs.getString("table_type")));
				if (isEmpty(table.getDesc())) {
					table.setDesc(table.getName());
				}
				return table;
			}
		} catch (SQLException e) {
			log4j.error("检索表或视图失败：" + e.getErrorCode() + "," + e.getMessage());
			throw e;
		} finally {
			// closeConn decides whether the connection is closed; the result set and statement
			// always are.
			closeAll(rs, pst, closeConn ? conn : null);
		}
		// Reached when no row matched.
		return null;
	}

	/**
	 * 检查表或视图是否存在，如果存在，则返回表的实例固定属性数据
	 *
	 * @param conn
	 * @param owner
	 *            所有者
	 * @param name
	 *            表名
	 * @param closeConn
	 *            是否需要关闭数据库连接
	 * @return Table
	 * @throws SQLException
	 */
	public static Table checkTableOrViewExist(Connection conn, String owner,
			String name, boolean closeConn) throws SQLException {
		log4j.debug("进入 checkTableOrViewExist()...表名=" + name);
		if (conn == null) {
			log4j.error("连接为空");
			return null;
		}

		// An empty owner returns null for every vendor, even SQL Server, whose query does not use
		// it.
		if (isEmpty(owner)) {
			log4j.error("所有者为空");
			return null;
		}

		DatabaseTypes type = getDbType(conn);
		if (type == null)
			return null;

		StringBuilder sql = new StringBuilder();
		if (type == DatabaseTypes.Oracle) {
			sql.append("select a.table_name,");
			sql.append("nvl(a.comments,case a.table_type when 'TABLE' then '表'"
					+ "||a.table_name when 'VIEW' then '视图'||a.table_name else "
					+ "a.table_name end) comments,");
			sql.append("a.table_type");
			// Oracle joins user_tab_privs, so an object is found only when the session user holds
			// a privilege on it from that owner.
			sql.append(" from all_tab_comments a,user_tab_privs b ");
			sql.append(" where a.owner=b.owner and a.table_name=b.table_name ");
			sql.append(" and b.owner=upper(?) and a.table_name=upper(?)");
		} else if (type == DatabaseTypes.MySql) {
			sql.append("select table_name,table_comment as comments,table_type ");
			sql.append(" from information_schema.tables ");
			// MySQL treats the owner as the schema, matched exactly, with the table name compared
			// lowercased.
			sql.append(" where table_schema=? and ");
			sql.append(" lower(table_name)=lower(?)");
		} else if (type == DatabaseTypes.SqlServer) {
			if (isSqlServer2000(conn)) {// SQL2000
				sql.append("select s.name table_name,p.value comments,s.type table_type from sysobjects s ");
				sql.append(" left join sysproperties p on s.id=p.id and p.smallid=0 ");
				sql.append(" where upper(s.name)=upper(?)");
			} else {
				sql.append("select * from (");
				sql.append("select a.name table_name,b.value comments,'table' table_type");
				sql.append(" from sys.tables a left join sys.extended_properties b ");
				sql.append(" on b.minor_id=0 and a.object_id=b.major_id ");
				sql.append(" union ");
				sql.append(" select name table_name,name comments,'view' table_type ");
				sql.append(" from sys.views");
				sql.append(")c where lower(table_name)=lower(?)");
			}
		}

		log4j.debug("sql=" + sql);

		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement(sql.toString());
			// SQL Server binds only the name; the others bind the owner first and the name second.
			if (type == DatabaseTypes.SqlServer) {
				pst.setString(1, name); // Sql Server 的查询语句不按所有者过滤，只有表名一个参数
			} else {
				pst.setString(1, owner);
				pst.setString(2, name);
			}
			rs = pst.executeQuery();

			if (rs.next()) {
				Table table = new Table();
				table.setName(rs.getString("table_name"));
				table.setDesc(rs.getString("comments"));
				table.setType(getTableType(rs.getString("table_type")));
				if (isEmpty(table.getDesc())) {
					table.setDesc(table.getName());
				}
				return table;
			}
		} catch (SQLException e) {
			log4j.error("检索表或视图失败：" + e.getErrorCode() + "," + e.getMessage());
			throw e;
		} finally {
			closeAll(rs, pst, closeConn ? conn : null);
		}
		return null;
	}

	/**
	 * 获取查询指定类型表或视图的查询语句（针对用户权限内的表或视图）
	 *
	 * @param con
	 *            数据库连接
	 * @param type
	 *            表或视图类型 table：表，view：视图，其他：表和视图
	 * @param usedAutoClose
	 *            是否自动关闭连接
	 * @return String
	 */
	public static String getQueryAllTablesSql(Connection con, ObjectTypes type,
			boolean usedAutoClose) {
		StringBuilder query = new StringBuilder();
		try {
			// A SQLException while detecting the vendor or reading the catalog makes the method
			// return null.
			DatabaseTypes dbType = getDbType(con);

			if (DatabaseTypes.Oracle == dbType) {
				log4j.debug("== 获取 Oracle 数据库表 ");
				query.append("select table_name,comments,table_type from user_tab_comments where ");
				// Leaves out names starting with BIN$, which is how Oracle names objects in its
				// recycle bin.
				query.append("table_name not like 'BIN$%'");
				if (type == ObjectTypes.table) {
					query.append(" and upper(table_type)='TABLE'");
					query.append(" ORDER BY table_name");
				} else if (type == ObjectTypes.view) {
					query.append(" and upper(table_type)='VIEW'");
					query.append(" ORDER BY table_name");
				} else {
					// The all value, or null, lists both kinds, ordered by type and then by name.
					query.append(" ORDER BY table_type,table_name");
				}
			} else if (DatabaseTypes.MySql == dbType) {
				log4j.debug("== 获取 MySql 数据库表 ");
				query.append("select table_name,table_comment as comments,table_type from information_schema.tables where ");
				// The schema is the connection's current catalog, written into the text.
				query.append(" table_schema='" + con.getCatalog() + "'");
				if (type == ObjectTypes.table) {
					// MySQL reports ordinary tables with the type BASE TABLE.
					query.append(" and table_type='BASE TABLE' order by table_name ");
				} else if (type == ObjectTypes.view) {
					query.append(" and table_type='VIEW' order by table_name");
				} else {
					query.append(" order by table_type,table_name");
				}
			} else if (DatabaseTypes.SqlServer == dbType) {
				log4j.debug("== 获取 Sql Server 数据库表 ");
				if (isSqlServer2000(con)) {// SQL2000
					query.append("select s.name table_name,p.value comments,s.type table_type from sysobjects s ");
					query.append(" left join sysproperties p on s.id=p.id and p.smallid=0 ");
					// Leaves out dtproperties and any name starting with sys.
					query.append(" where s.name<>'dtproperties' and s.name not like 'sys%' and ");
					if (type == ObjectTypes.table) {
						// In sysobjects, U marks user tables and V marks views.
						query.append(" s.type='U' order by s.name");
					} else if (type == ObjectTypes.view) {
						query.append(" s.type='V' order by s.name");
					} else {
						query.append("(s.type='U' or s.type='V') order by s.type,s.name");
					}
				} else {
					if (type == ObjectTypes.table) {
						query.append("select a.name table_name,b.value comments,'table' table_type ");
						query.append(" from sys.tables a left join sys.extended_properties b ");
						query.append(" on b.minor_id=0 and a.object_id=b.major_id order by a.name");
					} else if (type == ObjectTypes.view) {
						// Views have no comment source here, so their name is used as the comment.
						query.append("select name table_name,name comments,'view' table_type from sys.views");
					} else {
						// The union is ordered by the literal type, so all tables sort before all
						// views.
						query.append("select * from (");
						query.append("select a.name table_name,'table' table_type,b.value comments");
						query.append(" from sys.tables a left join sys.extended_properties b ");
						query.append(" on b.minor_id=0 and a.object_id=b.major_id ");
						query.append(" union ");
						query.append(" select name table_name,'view' table_type,name comments ");
						query.append(" from sys.views");
						query.append(")c order by table_type,table_name");
					}
				}
			} else {
				// An unknown vendor gets no SQL.
				return null;
			}
		} catch (SQLException e) {
			return null;
		} finally {
			// Because this runs in finally, usedAutoClose closes the connection even on the early
			// null returns.
			if (usedAutoClose)
				closeAll(null, null, con);
		}

		return query.toString();
	}

	/**
	 * 获取查询指定类型表或视图的查询语句（针对数据库全用户范围）
	 *
	 * @param con
	 *            数据库连接
	 * @param type
	 *            表或视图类型 table：表，view：视图，其他：表和视图
	 * @param owner
	 *            所有者
	 * @param usedAutoClose
	 *            是否自动关闭连接
	 * @return String
	 */
	private static String getQueryAllTablesSql(Connection con, ObjectTypes type,
			String owner, boolean usedAutoClose) {
		StringBuilder query = new StringBuilder();
		try {
			DatabaseTypes dbType = getDbType(con);

			if (DatabaseTypes.Oracle == dbType) {
				log4j.debug("== 获取 Oracle 数据库用户 " + owner + " 授权表和视图 ");
				query.append("select a.table_name,a.table_type,nvl(comments,a.table_name) comments");
				query.append(" from all_tab_comments a,user_tab_privs b ");
				// Oracle binds the owner upper-cased and lists only objects the session user holds
				// privileges on.
				query.append(" where a.owner=b.owner and b.owner=upper(?) and a.table_name=b.table_name");
				if (type == ObjectTypes.table) {
					query.append(" and upper(a.table_type)='TABLE'");
					query.append(" ORDER BY a.table_name");
				} else if (type == ObjectTypes.view) {
					query.append(" and upper(a.table_type)='VIEW'");
					query.append(" ORDER BY a.table_name");
				} else {
					query.append(" ORDER BY a.table_type,a.table_name");
				}
			} else if (DatabaseTypes.MySql == dbType) {
				log4j.debug("== 获取 MySql 数据库 " + owner + " 授权表和视图 ");
				query.append("select table_name,table_comment as comments,table_type from information_schema.tables where ");
				// MySQL binds the owner as the schema, lowercased.
				query.append(" table_schema=lower(?)");
				if (type == ObjectTypes.table) {
					query.append(" and table_type='BASE TABLE' order by table_name ");
				} else if (type == ObjectTypes.view) {
					query.append(" and table_type='VIEW' order by table_name");
				} else {
					query.append(" order by table_type,table_name");
				}
			} else if (DatabaseTypes.SqlServer == dbType) {
				log4j.debug("== 获取 Sql Server 数据库表 ");
				// The SQL Server branches ignore the owner and match the session-level listing.
				if (isSqlServer2000(con)) {// SQL2000
					query.append("select s.name table_name,p.value comments,s.type table_type from sysobjects s ");
					query.append(" left join sysproperties p on s.id=p.id and p.smallid=0 ");
					query.append(" where s.name<>'dtproperties' and s.name not like 'sys%' and ");
					if (type == ObjectTypes.table) {
						query.append(" s.type='U' order by s.name");
					} else if (type == ObjectTypes.view) {
						query.append(" s.type='V' order by s.name");
					} else {
						query.append("(s.type='U' or s.type='V') order by s.type,s.name");
					}
				} else {
					if (type == ObjectTypes.table) {
						query.append("select a.name table_name,b.value comments,'table' table_type ");
						query.append(" from sys.tables a left join sys.extended_properties b ");
						query.append(" on b.minor_id=0 and a.object_id=b.major_id order by a.name");
					} else if (type == ObjectTypes.view) {
						query.append("select name table_name,name comments,'view' table_type from sys.views");
					} else {
						query.append("select * from (");
						query.append("select a.name table_name,'table' table_type,b.value comments");
						query.append(" from sys.tables a left join sys.extended_properties b ");
						query.append(" on b.minor_id=0 and a.object_id=b.major_id ");
						query.append(" union ");
						query.append(" select name table_name,'view' table_type,name comments ");
						query.append(" from sys.views");
						query.append(")c order by table_type,table_name");
					}
				}
			} else {
				return null;
			}
		} catch (SQLException e) {
			return null;
		} finally {
			// With usedAutoClose the connection is closed on every path.
			if (usedAutoClose)
				closeAll(null, null, con);
		}

		return query.toString();
	}

	/**
	 * 获取查询当前数据源全部表的查询语句
	 *
	 * @return String
	 */
	public String getQueryAllTablesSql() {
		// Lists tables only and closes the pooled connection it borrowed to inspect the vendor.
		return getQueryAllTablesSql(pool.getConnection(dsID),
				ObjectTypes.table, true);
	}

	/**
	 * 关闭连接、语句、结果集
	 *
	 * @param rs
	 *            结果集
	 * @param smt
	 *            语句
	 * @param con
	 *            连接
	 */
	public static void closeAll(ResultSet rs, Statement smt, Connection con) {
		// Each close has its own try, so a failure closing one resource does not skip the rest;
		// nulling the parameters only clears local copies. The connection is closed directly, not
		// through the pool.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
		}
		try {
			if (smt != null) {
				smt.close();
				smt = null;
			}
		} catch (Exception e) {
		}
		try {
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 是否为SqlServer 2000数据库
	 *
	 * @param conn
	 * @return boolean
	 */
	private static boolean isSqlServer2000(Connection conn) {
		if (conn == null)
			return false;
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			// Major version 8 is read as SQL Server 2000; some callers run this without checking
			// the vendor, so any database reporting 8 gives true, and a metadata error gives
			// false.
			return (dbmd.getDatabaseMajorVersion() == 8);
		} catch (SQLException e) {
			log4j.error("判断SqlServer版本时异常：" + e.getErrorCode() + ","+ e.getMessage());
			return false;
		}
	}

	/**
	 * 获取Sql Server 2000以上版本数据库的分页查询语句
	 *
	 * @param srcSql
	 *            源sql语句
	 * @param startRowIndex
	 *            起始行号
	 * @param endRowIndex
	 *            结束行号
	 * @return String
	 */
	private static String getNoSql2KQuerySql(String srcSql, int startRowIndex,
			int endRowIndex) {
		// A template whose markers are filled by plain string replacement: TOP keeps the first
		// end-row rows, and ROW_NUMBER over a constant column numbers them so rows up to the start
		// row can be dropped.
		String sql = "select * from (select row_number()over(order by tempcolumn) temprownumber,* "
				+ "from (select top #END_ROW_IDX tempcolumn=0,#QUERY_COLUMNS from #AFTER_FROM_SQL "
				+ ")t)tt where temprownumber > #START_ROW_IDX";
		int selectIdx = -1;
		int fromIdx = -1;
		// selectIdx becomes the end of the first case-insensitive select followed by a word
		// boundary.
		Matcher m = Pattern.compile("select\\b", Pattern.CASE_INSENSITIVE)
				.matcher(srcSql);
		if (m.find()) {
			selectIdx = m.end();
		}
		// fromIdx becomes the end of the first from, and fromIdx - 4 is where that keyword starts,
		// so the column list lies between the two. If either keyword is missing, an index stays -1
		// and substring throws StringIndexOutOfBoundsException.
		m = Pattern.compile("from\\b", Pattern.CASE_INSENSITIVE).matcher(
				srcSql);
		if (m.find()) {
			fromIdx = m.end();
		}
		// 去掉from关键字的4个字符
		String columns = srcSql.substring(selectIdx, fromIdx - 4);
		log4j.debug("columns=" + columns);
		// Example: "select id,name from t where x=1" yields columns " id,name " and this tail " t
		// where x=1".
		String afterFromSql = srcSql.substring(fromIdx);
		log4j.debug("afterFromSql=" + afterFromSql);
		// With page 2 of size 10, the result is the template with TOP 20 and temprownumber > 10;
		// rows also carry the extra keys tempcolumn and temprownumber.
		sql = sql.replace("#QUERY_COLUMNS", columns);
		sql = sql.replace("#AFTER_FROM_SQL", afterFromSql);
		sql = sql.replace("#END_ROW_IDX", String.valueOf(endRowIndex));
		sql = sql.replace("#START_ROW_IDX", String.valueOf(startRowIndex));
		log4j.debug(sql);
		return sql;
	}

	/**
	 * 获取表的类型
	 *
	 * @param tableType
	 * @return Types
	 */
	private static Table.Types getTableType(String tableType) {
		// Defaults to view; "TABLE" in any case from Oracle or newer SQL Server, "BASE TABLE" from
		// MySQL and "U" from SQL Server 2000 map to table, and anything else, including null, maps
		// to view.
		String type = "view";
		if ("TABLE".equalsIgnoreCase(tableType) || "BASE TABLE".equals(tableType)
				|| "U".equals(tableType)) {
			type = "table";
		}
		// valueOf needs Table.Types to have constants named exactly table and view.
		return Table.Types.valueOf(type);
	}

	/**
	 * 获取数据库连接的类型
	 *
	 * @param conn
	 * @return DatabaseTypes
	 * @throws SQLException
	 */
	private static DatabaseTypes getDbType(Connection conn) throws SQLException {
		if (conn == null)
			return null;

		try {
			// The driver's product name decides the vendor by substring.
			String name = conn.getMetaData().getDatabaseProductName();
			log4j.debug("ProductName=" + name);
			name = name.toLowerCase();
			// Matching is on lowercase substrings, so "Microsoft SQL Server" becomes SqlServer
			// through "microsoft".
			if (name.indexOf("oracle") > -1) {
				return DatabaseTypes.Oracle;
			} else if (name.indexOf("mysql") > -1) {
				return DatabaseTypes.MySql;
			} else if (name.indexOf("microsoft") > -1) {
				return DatabaseTypes.SqlServer;
			}
		} catch (SQLException e) {
			log4j.error("分析数据库类型失败：" + e.getErrorCode() + "," + e.getMessage());
			throw e;
		}

		// A product name matching none of the three gives null.
		return null;
	}

	/**
	 * 二进制数据转为Base64编码字符串
	 *
	 * @param bytes
	 * @return String
	 */
	private static String binaryToBase64(byte[] bytes) {
		String base64 = "";
		// A null array becomes an empty string, the same as SQL NULL elsewhere in getRow.
		if (bytes != null) {
			base64 = encoder.encodeToString(bytes);
		}
		return base64;
	}

	/**
	 * BLOB类型字段转程Base64编码字符串
	 *
	 * @param blob
	 * @return String
	 * @throws SQLException
	 */
	private static String blobToBase64(Blob blob) throws SQLException {
		log4j.debug("...发现BLOB字段");
		String base64 = "";
		if (blob != null) {
			// JDBC Blob positions start at 1, and the whole blob is read into memory with its
			// length cast to int.
			byte[] bts = blob.getBytes(1, (int) blob.length());
			log4j.debug("...BLOB长度：" + bts.length);
			base64 = encoder.encodeToString(bts);
		}
		return base64;
	}

	/**
	 *
	 * @param rs
	 * @param dateFormat
	 * @return HashMap<String, String>
	 * @throws SQLException
	 */
	private static HashMap<String, String> getRow(ResultSet rs, String dateFormat)
			throws SQLException {
		// Builds one row map: keys are lowercased column labels and every value is a string, never
		// null.
		HashMap<String, String> row = new HashMap<String, String>();
		// 日期字段全部采用一个日期格式
		SimpleDateFormat sdf = getSimpleDateFormat(dateFormat);

		// Column metadata is fetched again for every row.
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		log4j.debug("查询的字段数：" + cols);
		for (int x = 0; x < cols; x++) {
			int colIdx = x + 1;
			// Keys come from getColumnLabel, so an alias wins over the column name, and a
			// duplicate label overwrites the earlier value in the map.
			int colType = rsmd.getColumnType(colIdx);
			//换成以字段对应的名称作为标签，如果有AS关键字，则就是AS后面的别名
			//否则就是原始的字段名
			String colName = rsmd.getColumnLabel(colIdx).toLowerCase();
			log4j.debug(colName + " 字段的 java.sql.Types 类型：" + colType);
			// A BLOB becomes Base64 text, and a SQL NULL becomes an empty string.
			if (colType == Types.BLOB) {
				log4j.debug("处理 blob 字段");
				if (rs.getBlob(colIdx) == null) {
					row.put(colName, "");
				} else {
					row.put(colName, blobToBase64(rs.getBlob(colIdx)));
				}
			} else if (colType == Types.LONGVARBINARY) {
				log4j.debug("处理 long raw 字段");
				// A null result, from SQL NULL or a read error, is stored as an empty string.
				byte[] data = getBinaryColumnValue(rs, colName);
				if (data == null) {
					row.put(colName, "");
				} else {
					row.put(colName, binaryToBase64(data));
				}
			} else if (colType == Types.TIMESTAMP || colType == Types.DATE
					|| colType == Types.TIME) {
				// DATE, TIME and TIMESTAMP are all read through getTimestamp and formatted with
				// the one pattern built above.
				if (rs.getTimestamp(colIdx) == null) {
					row.put(colName, "");
				} else {
					row.put(colName, sdf.format(rs.getTimestamp(colIdx)));
				}
			} else {
				// Everything else comes from getString, with SQL NULL stored as an empty string,
				// so callers cannot tell NULL from an empty value.
				if (rs.getString(colIdx) == null) {
					row.put(colName, "");
				} else {
					row.put(colName, rs.getString(colIdx));
				}
			}
		}
		return row;
	}

	/**
	 *
	 * @param rs
	 * @param dateFormat
	 *            每个日期字段一个
	 * @return HashMap<String, String>
	 * @throws SQLException
	 */
	private static HashMap<String, String> getRow(ResultSet rs,
			HashMap<String, String> dateFormat) throws SQLException {
		HashMap<String, String> row = new HashMap<String, String>();
		// 未指定日期格式时，日期字段全部采用默认格式
		SimpleDateFormat sdf = null;
		Timestamp dt;
		boolean dfIsNull = false;
		// With no map, every date column uses the fixed yyyy-MM-dd HH:mm:ss pattern.
		if (isEmpty(dateFormat)) {
			dfIsNull = true;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}

		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		log4j.debug("查询的字段数：" + cols);
		for (int x = 0; x < cols; x++) {
			int colIdx = x + 1;
			int colType = rsmd.getColumnType(colIdx);
			String colName = rsmd.getColumnLabel(colIdx).toLowerCase();
			//如果有AS关键字，则就是AS后面的别名
			//否则就是原始的字段名
			log4j.debug(colName + " 字段的 java.sql.Types 类型：" + colType);
			if (colType == Types.BLOB) {
				log4j.debug("处理 blob 字段");
				if (rs.getBlob(colIdx) == null) {
					row.put(colName, "");
				} else {
					row.put(colName, blobToBase64(rs.getBlob(colIdx)));
				}
			} else if (colType == Types.LONGVARBINARY) {
				log4j.debug("处理 long raw 字段");
				byte[] data = getBinaryColumnValue(rs, colName);
				if (data == null) {
					row.put(colName, "");
				} else {
					row.put(colName, binaryToBase64(data));
				}
			} else if (colType == Types.TIMESTAMP || colType == Types.DATE
					|| colType == Types.TIME) {
				// Read once and reused, rather than calling getTimestamp twice as the
				// single-pattern getRow does.
				dt = rs.getTimestamp(colIdx);
				if (dt == null) {
					row.put(colName, "");
				} else {
					if (dfIsNull) {
						row.put(colName, sdf.format(dt));
					} else {
						// The pattern is looked up by lowercased label, so a date column missing
						// from the map passes null to getSimpleDateFormat.
						row.put(colName, getSimpleDateFormat(
								dateFormat.get(colName)).format(dt));
					}
				}
			} else {
				if (rs.getString(colIdx) == null) {
					row.put(colName, "");
				} else {
					row.put(colName, rs.getString(colIdx));
				}
			}
		}
		return row;
	}

	/**
	 * 返回流中的可以被Base64编码的字节数组
	 *
	 * @param rs
	 * @param colName
	 *            字段名
	 * @return byte[]
	 */
	private static byte[] getBinaryColumnValue(ResultSet rs, String colName) {
		InputStream is = null;
		ByteArrayOutputStream bout = null;
		try {
			is = rs.getBinaryStream(colName);
			// A null stream means SQL NULL, and null is returned for it.
			if (is == null) {
				return null;
			}
			bout = new ByteArrayOutputStream();
			// The stream is copied in 2048-byte chunks until read returns -1.
			byte[] arr = new byte[2048]; // 字节数组，每次缓冲的字节数
			int len = 0;// 一次读取的字节数
			while ((len = is.read(arr)) != -1) {
				bout.write(arr, 0, len);
			}
			return bout.toByteArray();
		} catch (Exception e) {
			// A read error is logged and the method falls through to return null, which getRow
			// stores as an empty string.
			log4j.error("读取流字段异常：" + e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			try {
				if (bout != null) {
					bout.close();
				}
			} catch (Exception e) {
			}
			is = null;
			bout = null;
		}
		// Reached only after an exception, because a successful read returns inside the try.
		return null;
	}
}
